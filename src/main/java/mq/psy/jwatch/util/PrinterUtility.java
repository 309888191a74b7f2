package mq.psy.jwatch.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Formats numbers and matrices for the comma separated result files. The
 * decimal point is always a '.', so that a number is never split into cells.
 */
public class PrinterUtility {

    public static String toTwoPlaces(double value) {
        return format("0.00", value);
    }

    public static String toFourPlaces(double value) {
        return format("0.0000", value);
    }

    public static String toSciNotation(double value) {
        return format("0.0000E0", value);
    }

    /**
     * @param matrix a list of rows, each a list of cells; may be null
     * @return one line per row, its cells joined by ", "
     */
    public static List stringifyMatrix(List matrix) {
        List result = new ArrayList();
        if (matrix == null) {
            return result;
        }
        for (Iterator i = matrix.iterator(); i.hasNext();) {
            StringBuffer line = new StringBuffer();
            for (Iterator j = ((List) i.next()).iterator(); j.hasNext();) {
                line.append(String.valueOf(j.next()));
                if (j.hasNext()) {
                    line.append(", ");
                }
            }
            result.add(line.toString());
        }
        return result;
    }

    private static String format(String pattern, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(value);
    }
}
