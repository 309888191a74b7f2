/*
 * Maps a GlobalDefinitionFile's definitions to and from a java.util.Properties file. Loading
 * merges the read properties into the existing definitions with putAll, so keys absent from the
 * file keep their values. Saving stores them with a FileFormat comment line.
 */
package mq.psy.jwatch.core.loadsavers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import mq.psy.jwatch.core.files.GlobalDefinitionFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.util.FileFormat;

/**
 * Loads and saves global definition files (*.gdf) as name=value properties.
 */
public class GDFLoadSaver extends JWatchFileLoadSaver {

	private static final FileFormat myFormat = new FileFormat(".gdf", "GDF1.0", "Global Definition File", "1.0");

	public static FileFormat getFileFormat() {
		return myFormat;
	}

	public void loadFromFile(LoadSaveOption o) throws LoadSaveException {
		((GlobalDefinitionFile) o.getSubject()).getDefinitions().putAll(loadPropertiesFromFile(o));
	}

	public void saveToFile(LoadSaveOption o) throws LoadSaveException {
		// Try-with-resources closes the stream even when store fails; the IOException becomes a
		// LoadSaveException.
		try (OutputStream out = new FileOutputStream(o.getFilePath())) {
			((GlobalDefinitionFile) o.getSubject()).getDefinitions().store(out, LABEL_FORMAT + "=" + myFormat.getFormatString());
		} catch (IOException e) {
			throw new LoadSaveException("Unable to write " + o.getFilePath() + ". " + e.getMessage());
		}
	}
}
