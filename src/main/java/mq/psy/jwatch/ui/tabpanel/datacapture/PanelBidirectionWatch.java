package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import mq.psy.jwatch.ui.tabpanel.PanelDuration;

/**
 * The running timer of a capture session: a read-only HH:MM:SS display above the choice of
 * counting up (elapsed time) or down (remaining time). The capture panels write the display.
 */
public class PanelBidirectionWatch extends JPanel {
	PanelDuration timerPN = new PanelDuration(false);
	JRadioButton countsUpRB = new JRadioButton("Count up", true);
	JRadioButton countsDownRB = new JRadioButton("Count down");
	ButtonGroup countsBG = new ButtonGroup();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	public PanelBidirectionWatch() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		countsBG.add(countsUpRB);
		countsBG.add(countsDownRB);
		add(timerPN, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 4, 0), 0, 0));
		add(countsUpRB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(countsDownRB, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}
}
