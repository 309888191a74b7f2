package mq.psy.jwatch.core.loaders;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import mq.psy.jwatch.core.files.CDResultFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.JWatchFileLoadSaver;
import mq.psy.jwatch.util.FileFormat;

/**
 * JWatch File Loader for Codes Down Result File.
 * Handles loading from given <code>LoadSaveOption</code> to
 * <code>CDResultFile</code>. Does not handle save.
 *
 */

public class CDResultLoader extends JWatchFileLoadSaver {

	/**
	 * File format handled by this loader.
	 */
	private static final FileFormat myFormat =
		new FileFormat(
			".cd.res", // Extension name for this file
			"CDRES1.0", // String represented (and accepted) as file format data
			"Codes Down Results File", // Common name for the type
			"1.0" // version of the data format this loader accepts
		);

	// Properties
	public static final String LABEL_FIRST_ROW_OF_DATA = "FirstLineOfResults";
	public static final String LABEL_DAT = "FocalDataFile";
	public static final String LABEL_FAF = "FocalAnalysisMasterFile";
	public static final String LABEL_ANSWER = "Answer.";
	public static final String PROPERTY_SEPARATOR = "=";


	/**
	 * @return File format handled (accepted and written) by this loader.
	 */
	public static FileFormat getFileFormat() {
		return myFormat;
	}

	/**
	 * Loads the <code>CDResultFile</code> that is the subject of the given
	 * option from the file specified.
	 *
	 * @param o
	 *         the LoadSaveOption that specifies the file, the format of
	 *         the file and the subject to load into.
	 */
	public void loadFromFile(LoadSaveOption o) throws LoadSaveException {

		//
		// Variable declaration
		//

		int firstLineOfResults			= 0;
		CDResultFile cdres				= null;
		ArrayList rows					= new ArrayList();
		String answers[]				= new String[6];

		//
		// Load property
		//

		try {
			Properties cdresProperties = loadPropertiesFromFile(o);
			String key = new String();
			String value = new String();

			cdres = (CDResultFile) o.getSubject();
			cdres.setFileHandle(o.getSubject().getFileHandle());

			Enumeration enumeration = cdresProperties.propertyNames();

			// Set property based on key
			while (enumeration.hasMoreElements()) {
				key = (String) enumeration.nextElement();
				value = cdresProperties.getProperty(key);

				if (LABEL_DAT.equals(key)) cdres.setFocalDataFile(value);
				if (LABEL_FAF.equals(key)) cdres.setFocalAnalysisMasterFile(value);
				else if (LABEL_FIRST_ROW_OF_DATA.equals(key)) firstLineOfResults = Integer.parseInt(value);
				else if (key.startsWith(LABEL_ANSWER)) {
					if (key.indexOf("1") > 0)
						answers[0] = value;
					else if (key.indexOf("2") > 0)
						answers[1] = value;
					else if (key.indexOf("3") > 0)
						answers[2] = value;
					else if (key.indexOf("4") > 0)
						answers[3] = value;
					else if (key.indexOf("5") > 0)
						answers[4] = value;
					else if (key.indexOf("6") > 0)
						answers[5] = value;
				}
			}
			cdres.setAnswers(answers);
		}
		catch (LoadSaveException e) {
			throw e;
		}

		//
		// Read the rest of the data
		//

		try (LineNumberReader lnr = new LineNumberReader(new FileReader(o.getFilePath()))) {

			String line = null;
			while ((line = lnr.readLine()) != null) {

				if (lnr.getLineNumber() < firstLineOfResults) continue;
				else if (lnr.getLineNumber() == firstLineOfResults) { // Special case for columnNames
					StringTokenizer tok = new StringTokenizer(line, ",");
					ArrayList columns = new ArrayList();
					while (tok.hasMoreTokens()) columns.add(tok.nextToken().trim());
					cdres.setColumnNames(columns);
				}
				else {
					// Load rows.
					StringTokenizer tok = new StringTokenizer(line, ",");
					ArrayList columns = new ArrayList();
					while (tok.hasMoreTokens()) columns.add(tok.nextToken().trim());
					rows.add(columns);
				}
			}
			cdres.setRows(rows);
		}
		catch(IOException e) {
			throw new LoadSaveException(e.getMessage());
		}
	}

	/**
	 * Save is not supported at the moment.
	 */
	public void saveToFile(LoadSaveOption o) throws LoadSaveException {
	 	throw (new LoadSaveException("CDResultLoader class does not support saveToFile operation. "));
	}

}
