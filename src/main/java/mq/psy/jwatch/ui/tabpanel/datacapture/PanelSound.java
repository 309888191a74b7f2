/*
 * Holds a pair of radio buttons side by side, with On selected at start. Other code reads or
 * listens to them through the two getters.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Sound on or off at the end of a capture session; PanelDataCapture plays the sound.
 */
public class PanelSound extends JPanel {
	JRadioButton soundOnRB = new JRadioButton("On", true);
	JRadioButton soundOffRB = new JRadioButton("Off");
	/**
	 * The group keeps exactly one of the two buttons selected, so clicking one clears the other.
	 */
	ButtonGroup soundBG = new ButtonGroup();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	public PanelSound() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		setLayout(gridBagLayout1);
		soundBG.add(soundOnRB);
		soundBG.add(soundOffRB);
		add(soundOnRB, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(soundOffRB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Returns the live button, so a caller can read its selection or add listeners to it.
	 */
	public JRadioButton getSoundOnButton() {
		return soundOnRB;
	}

	public JRadioButton getSoundOffButton() {
		return soundOffRB;
	}
}
