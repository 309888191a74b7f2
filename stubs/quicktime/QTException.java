package quicktime;

/**
 * Stand-in for QuickTime for Java's QTException (QuickTime itself is not available).
 * The stand-in never throws it.
 */
public class QTException extends Exception {
}
