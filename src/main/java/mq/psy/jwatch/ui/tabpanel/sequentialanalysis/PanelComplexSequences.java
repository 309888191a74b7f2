/*
 * Builds the form for a complex sequences analysis and, on Analyze, checks it and hands the
 * settings to SequentialAnalysisComplexSequencesAnalyzer. Three button groups make the choices
 * exclusive: basic or given/target sequences, overlapped or not, and a range by positions or by
 * codes. setDefaults fills the number fields both when the panel is built and on reset, and
 * loadFromSubject fills both code combo boxes from the same behavior keys. doAnalyze checks only
 * the fields the chosen mode uses, then asks for the data files and the result folder, stopping if
 * either comes back null, before it starts the analysis.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisComplexSequencesAnalyzer;
import mq.psy.jwatch.ui.swing.textfield.PositiveIntegerTextField;

/**
 * A TabletPanel for the complex sequences analysis of focal data files: either the basic
 * sequences of a length, overlapped or not, or given sequences followed at a lag by target
 * sequences, taken every interval codes within a range of positions or codes; it writes
 * one <code>.com.res</code> file per data file. Lengths, the interval and the begin
 * position must be at least 1.
 *
 * @see mq.psy.jwatch.core.processor.sequentialanalysis.SequentialAnalysisComplexSequencesAnalyzer
 */
public class PanelComplexSequences extends SequentialAnalysisPanelProcessor
{
	private JLabel _complexLA = new JLabel();
	/**
	 * Starts selected, as do _overlappedRB and _positionRB, so each button group has a choice
	 * before any click; doReset restores the same three.
	 */
	private JRadioButton _basicRB = new JRadioButton("Basic sequences of length", true);
	private JTextField _basicLengthTF = new PositiveIntegerTextField(3);
	private JRadioButton _overlappedRB = new JRadioButton("overlapped", true);
	private JRadioButton _nonOverlappedRB = new JRadioButton("non-overlapped");
	JRadioButton _givenTargetRB = new JRadioButton("Given sequences of length");
	private JTextField _givenLengthTF = new PositiveIntegerTextField(3);
	private JTextField _targetLengthTF = new PositiveIntegerTextField(3);
	private JTextField _lagTF = new PositiveIntegerTextField(3);
	JTextField _intervalTF = new PositiveIntegerTextField(3);
	private JRadioButton _positionRB = new JRadioButton("Positions from", true);
	private JTextField _beginPositionTF = new PositiveIntegerTextField(4);
	private JTextField _endPositionTF = new PositiveIntegerTextField(4);
	private JRadioButton _codeRB = new JRadioButton("Codes from");
	/**
	 * Both code combo boxes stay empty until loadFromSubject fills them; doAnalyze rejects a code
	 * range while either of them has no selection.
	 */
	private JComboBox _beginCodeCB = new JComboBox();
	private JComboBox _endCodeCB = new JComboBox();
	private JCheckBox _observedCB = new JCheckBox("Observed frequency table", true);
	private JCheckBox _exportCB = new JCheckBox("Export sequences");
	private JCheckBox _reportAllCB = new JCheckBox("Report sequences not found");

	public PanelComplexSequences()
	{
		// setToolTips runs only if jbInit finishes; any exception is printed and leaves the panel
		// as far as it got.
		try
		{
			jbInit();
			setToolTips();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Each tool tip is looked up under a key of the form PanelComplexSequences.<part>;
	 * Properties.getProperty gives null for a missing key, which leaves that component without a
	 * tip.
	 */
	protected void setToolTips()
	{
		super.setToolTips();
		_basicRB.setToolTipText(tooltips.getProperty("PanelComplexSequences.Basic"));
		_basicLengthTF.setToolTipText(tooltips.getProperty("PanelComplexSequences.BasicLength"));
		_overlappedRB.setToolTipText(tooltips.getProperty("PanelComplexSequences.Overlapped"));
		_nonOverlappedRB.setToolTipText(tooltips.getProperty("PanelComplexSequences.NonOverlapped"));
		_givenTargetRB.setToolTipText(tooltips.getProperty("PanelComplexSequences.GivenTarget"));
		_givenLengthTF.setToolTipText(tooltips.getProperty("PanelComplexSequences.GivenLength"));
		_targetLengthTF.setToolTipText(tooltips.getProperty("PanelComplexSequences.TargetLength"));
		_lagTF.setToolTipText(tooltips.getProperty("PanelComplexSequences.Lag"));
		_intervalTF.setToolTipText(tooltips.getProperty("PanelComplexSequences.Interval"));
		_positionRB.setToolTipText(tooltips.getProperty("PanelComplexSequences.Position"));
		_beginPositionTF.setToolTipText(tooltips.getProperty("PanelComplexSequences.BeginPosition"));
		_endPositionTF.setToolTipText(tooltips.getProperty("PanelComplexSequences.EndPosition"));
		_codeRB.setToolTipText(tooltips.getProperty("PanelComplexSequences.Code"));
		_beginCodeCB.setToolTipText(tooltips.getProperty("PanelComplexSequences.BeginCode"));
		_endCodeCB.setToolTipText(tooltips.getProperty("PanelComplexSequences.EndCode"));
		_observedCB.setToolTipText(tooltips.getProperty("PanelComplexSequences.Observed"));
		_exportCB.setToolTipText(tooltips.getProperty("PanelComplexSequences.Export"));
		_reportAllCB.setToolTipText(tooltips.getProperty("PanelComplexSequences.ReportAll"));
	}

	protected void jbInit() throws Exception
	{
		// super.jbInit runs first, so the heading and rows added below come after whatever it
		// places.
		super.jbInit();
		_complexLA.setText("Complex sequences analysis of the sequences of behaviors: ");
		// Defaults go in before the rows are built, so the fields show their values from the
		// start.
		setDefaults();

		// Each group lets only one of its two buttons be selected; selecting one clears the other.
		ButtonGroup kind = new ButtonGroup();
		kind.add(_basicRB);
		kind.add(_givenTargetRB);
		ButtonGroup overlap = new ButtonGroup();
		overlap.add(_overlappedRB);
		overlap.add(_nonOverlappedRB);
		ButtonGroup range = new ButtonGroup();
		range.add(_positionRB);
		range.add(_codeRB);

		JPanel basicPA = row(new JComponent[] { _basicRB, _basicLengthTF, _overlappedRB, _nonOverlappedRB });
		JPanel givenPA = row(new JComponent[] { _givenTargetRB, _givenLengthTF, new JLabel("target length"),
				_targetLengthTF, new JLabel("lag"), _lagTF, new JLabel("interval"), _intervalTF });
		JPanel positionPA = row(new JComponent[] { new JLabel("Range of given and target:"), _positionRB,
				_beginPositionTF, new JLabel("to"), _endPositionTF, new JLabel("(0 = last)") });
		JPanel codePA = row(new JComponent[] { new JLabel(), _codeRB, _beginCodeCB, new JLabel("to"), _endCodeCB });
		JPanel reportPA = row(new JComponent[] { _observedCB, _exportCB, _reportAllCB });

		// The heading sits at grid row 0, spanning four columns.
		this.add(_complexLA, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 4, 4, 2), 0, 0));
		JPanel[] rows = { basicPA, givenPA, positionPA, codePA, reportPA };
		// Rows go to grid rows 3 to 7 in this order; only the last, reportPA, gets weighty 1.0, so
		// it takes all the spare height and the rows above stay packed at the top.
		for (int i = 0; i < rows.length; i++)
			this.add(rows[i], new GridBagConstraints(0, 3 + i, 4, 1, 0.0, i == rows.length - 1 ? 1.0 : 0.0
					,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
	}

	/** @return a panel holding the components side by side */
	private JPanel row(JComponent[] components)
	{
		// Each component goes in column i of a single grid row, left-aligned at its preferred
		// size, with 4 pixels of inset on its right.
		JPanel result = new JPanel(new GridBagLayout());
		for (int i = 0; i < components.length; i++)
			result.add(components[i], new GridBagConstraints(i, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 4), 0, 0));
		return result;
	}

	private void setDefaults()
	{
		_basicLengthTF.setText("2");
		_givenLengthTF.setText("1");
		_targetLengthTF.setText("1");
		_lagTF.setText("1");
		_intervalTF.setText("1");
		// Begin 1 and end 0, which the position row's label says stands for the last, so by
		// default the range runs from position 1 to the last.
		_beginPositionTF.setText("1");
		_endPositionTF.setText("0");
	}

	/**
	 * Shows the behaviors of the General tab's focal master file as range codes.
	 */
	public void loadFromSubject()
	{
		loadBehaviorKeys(_beginCodeCB);
		loadBehaviorKeys(_endCodeCB);
	}

	/**
	 * Puts back the number defaults from setDefaults and the default radio and check box choices,
	 * as they were when the panel was built.
	 */
	protected void doReset()
	{
		super.doReset();
		setDefaults();
		_basicRB.setSelected(true);
		_overlappedRB.setSelected(true);
		_positionRB.setSelected(true);
		_observedCB.setSelected(true);
		_exportCB.setSelected(false);
		_reportAllCB.setSelected(false);
	}

	/** @return the number in the field, or -1 if it is empty */
	private int valueOf(JTextField field)
	{
		// An empty field gives -1, which fails every at-least-1 and at-least-0 check in doAnalyze;
		// any other text goes to Integer.parseInt, which throws NumberFormatException on text that
		// is not a whole number.
		return field.getText().length() == 0 ? -1 : Integer.parseInt(field.getText());
	}

	public void doAnalyze()
	{
		boolean basic = _basicRB.isSelected();
		boolean position = _positionRB.isSelected();
		JTextField wrong = null;
		// In basic mode only the basic length is checked; the given/target and range fields are
		// not looked at.
		if (basic && valueOf(_basicLengthTF) < 1)
			wrong = _basicLengthTF;
		else if (!basic)
		{
			JTextField[] atLeastOne = { _givenLengthTF, _targetLengthTF, _intervalTF, _beginPositionTF };
			// The loop covers the first four fields when the range is by positions and only the
			// first three otherwise, so the begin position is checked only for a position range;
			// it stops at the first failing field. Example: given length 2 and an empty target
			// length (-1) make wrong _targetLengthTF, and the interval is then not checked.
			for (int i = 0; i < (position ? 4 : 3) && wrong == null; i++)
				if (valueOf(atLeastOne[i]) < 1)
					wrong = atLeastOne[i];
			// The lag and the end position may be 0; the end position is checked only for a
			// position range.
			if (wrong == null && valueOf(_lagTF) < 0)
				wrong = _lagTF;
			if (wrong == null && position && valueOf(_endPositionTF) < 0)
				wrong = _endPositionTF;
		}
		if (wrong != null)
		{
			JOptionPane.showMessageDialog(this, "The lengths, the interval and the begin position must be at least 1,"
					+ "\nthe lag and the end position at least 0.", "Checking Complex Sequences", JOptionPane.ERROR_MESSAGE);
			// Focus moves to the first field found wrong, so the user lands on it after closing
			// the message.
			wrong.requestFocus();
			return;
		}
		// A code range needs both ends chosen; basic mode skips this check, as it skipped the
		// other range fields.
		if (!basic && !position && (_beginCodeCB.getSelectedItem() == null || _endCodeCB.getSelectedItem() == null))
		{
			JOptionPane.showMessageDialog(this, "Please choose the begin and end codes of the range.",
					"Checking Complex Sequences", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A null list or folder ends the analysis here with no message of its own.
		List files = getDataFiles();
		if (files == null)
			return;
		File folder = getResultFolder();
		if (folder == null)
			return;
		// Every field value goes to the analyzer whatever the mode, so the values of the mode not
		// chosen are passed too, -1 where a field is empty.
		SequentialAnalysisComplexSequencesAnalyzer analyzer = new SequentialAnalysisComplexSequencesAnalyzer(files,
				folder, getFocalMasterFileName(), (SequentialAnalysisFile) getSubject(), basic,
				_overlappedRB.isSelected(), valueOf(_basicLengthTF), valueOf(_givenLengthTF), valueOf(_targetLengthTF),
				valueOf(_lagTF), valueOf(_intervalTF), position, valueOf(_beginPositionTF), valueOf(_endPositionTF),
				(String) _beginCodeCB.getSelectedItem(), (String) _endCodeCB.getSelectedItem());
		// A one-element array, as this analysis offers only the observed frequency table to print.
		analyzer.setPrintMatrices(new boolean[] { _observedCB.isSelected() });
		analyzer.setExport(_exportCB.isSelected());
		analyzer.setReportAllResults(_reportAllCB.isSelected());
		startAnalysis(analyzer, "Complex sequences analysis");
	}
}
