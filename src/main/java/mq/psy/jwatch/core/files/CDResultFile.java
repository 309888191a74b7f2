package mq.psy.jwatch.core.files;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents of a codes down result file (*.cd.res): the names of the files
 * it came from, the answers, the column names and the rows of cells.
 */
public class CDResultFile extends JWatchFile {

	private String focalDataFile = "";
	private String focalAnalysisMasterFile = "";
	private String[] answers = new String[6];
	private List columnNames = new ArrayList();
	private List rows = new ArrayList();

	public void setFocalDataFile(String name) { focalDataFile = name; }

	public void setFocalAnalysisMasterFile(String name) { focalAnalysisMasterFile = name; }

	public void setAnswers(String[] answers) { this.answers = answers; }

	/**
	 * @return List of column name Strings.
	 */
	public List getColumnNames() { return columnNames; }

	public void setColumnNames(List columnNames) { this.columnNames = columnNames; }

	/**
	 * @return List of rows, each a List of cell Strings.
	 */
	public List getRows() { return rows; }

	public void setRows(List rows) { this.rows = rows; }

	public String getTypeName() { return "Codes Down Results File"; }

	public String getAbbreviatedTypeName() { return "CDRES"; }
}
