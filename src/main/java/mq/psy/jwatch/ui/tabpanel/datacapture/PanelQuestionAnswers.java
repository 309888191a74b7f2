/*
 * Builds a fixed column of six question-and-answer rows and moves their text between the rows and
 * the subject's focal data file. loadFromSubject fills each row from the focal master's questions
 * and the file's answers, then hides rows with no question text. saveToSubject writes back every
 * row's answer, hidden rows included.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.ui.TabletPanelImpl;

/**
 * One row per question of the focal master file, each with a field for its answer. The
 * answers are read from and stored in the focal data file; rows without a question are hidden.
 */
public class PanelQuestionAnswers extends TabletPanelImpl {
	/**
	 * The master's questions and the file's answers are both read by this index, so each array
	 * must hold at least this many entries.
	 */
	static final int QUESTION_COUNT = 6;

	QuestionAnswerPanel[] qaPanels = new QuestionAnswerPanel[QUESTION_COUNT];
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	public PanelQuestionAnswers() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		for (int i = 0; i < QUESTION_COUNT; i++) {
			qaPanels[i] = new QuestionAnswerPanel();
			add(qaPanels[i], new GridBagConstraints(0, i, 1, 1, 1.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(2, 2, 2, 2), 0, 0));
		}
		// An empty label in the last row takes all the vertical weight, keeping the question rows
		// packed at the top.
		add(new JLabel(), new GridBagConstraints(0, QUESTION_COUNT, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void loadFromSubject() {
		FocalDataFile subject = (FocalDataFile) getSubject();
		FocalMasterFile fmf = subject.getFocalMasterFile();
		String[] questions = fmf.getQuestions();
		String[] answers = subject.getAnswers();
		for (int i = 0; i < QUESTION_COUNT; i++) {
			// If the master file does not exist, the questions array is never indexed and every
			// row gets an empty question, so it is hidden.
			String question = fmf.exists() && questions[i] != null ? questions[i] : "";
			qaPanels[i].questionST.setText(question);
			qaPanels[i].answerEF.setText(answers[i] == null ? "" : answers[i]);
			qaPanels[i].setVisible(question.length() > 0);
		}
		// Revalidation lays the grid out again after rows are shown or hidden.
		revalidate();
	}

	public void saveToSubject() {
		String[] answers = new String[QUESTION_COUNT];
		for (int i = 0; i < QUESTION_COUNT; i++)
			answers[i] = qaPanels[i].answerEF.getText();
		((FocalDataFile) getSubject()).setAnswers(answers);
	}

	/**
	 * A question and the field for its answer.
	 */
	static class QuestionAnswerPanel extends JPanel {
		JLabel questionST = new JLabel();
		JTextField answerEF = new JTextField();

		QuestionAnswerPanel() {
			setLayout(new BorderLayout(0, 2));
			add(questionST, BorderLayout.NORTH);
			add(answerEF, BorderLayout.CENTER);
		}
	}
}
