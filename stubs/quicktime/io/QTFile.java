package quicktime.io;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import quicktime.QTException;

/**
 * Stand-in for QuickTime for Java's QTFile (QuickTime itself is not available):
 * a plain <code>File</code> with a movie file chooser.
 */
public class QTFile extends File {

	/**
	 * Movie types offered by the chooser.
	 */
	public static final int[] kStandardQTFileTypes = new int[0];

	private static final String[] MOVIE_EXTENSIONS = { "mov", "mp4", "m4v", "avi", "mpg", "mpeg", "qt" };

	public QTFile(String path) {
		super(path);
	}

	public QTFile(File file) {
		super(file.getPath());
	}

	/**
	 * Shows a modal chooser for a movie file.
	 * @return The chosen file, or null when cancelled.
	 */
	public static QTFile standardGetFilePreview(int[] types) throws QTException {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new FileNameExtensionFilter("Movies", MOVIE_EXTENSIONS));
		if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
			return null;
		}
		return new QTFile(fc.getSelectedFile());
	}
}
