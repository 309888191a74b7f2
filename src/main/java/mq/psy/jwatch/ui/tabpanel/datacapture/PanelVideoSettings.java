/*
 * Holds two radio buttons stacked in one column, with NTSC selected at start. Each is exposed
 * through a getter so the owning panel can react to clicks.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * NTSC or PAL timecode for the video; PanelDataCaptureFromVideo acts on the clicks.
 */
public class PanelVideoSettings extends JPanel {
	JRadioButton NTSConRB = new JRadioButton("NTSC", true);
	JRadioButton PALonRB = new JRadioButton("PAL");
	/**
	 * Grouping makes the choices exclusive, so exactly one timecode format is selected at any
	 * time.
	 */
	ButtonGroup videoBG = new ButtonGroup();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	public PanelVideoSettings() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		videoBG.add(NTSConRB);
		videoBG.add(PALonRB);
		add(NTSConRB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(PALonRB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Returns the live button, not a copy, so listeners can be added to it.
	 */
	public JRadioButton getNTSConButton() {
		return NTSConRB;
	}

	public JRadioButton getPALonButton() {
		return PALonRB;
	}
}
