package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mq.psy.jwatch.ui.TabletFrame;

import quicktime.io.QTFile;

/**
 * Stand-in for the QuickTime movie window: no movie is shown. A clock plays, pauses and can be
 * moved with the slider in place of the movie, and reports its position to the capture panel
 * through videoTick. Its length is the setting VideoDuration (ms); the NTSC/PAL choice only sets
 * the frames per second of the display.
 */
public class PanelVideo extends JFrame implements ActionListener {
	JLabel timeST = new JLabel("00:00:00:00", SwingConstants.CENTER);
	JButton playPB = new JButton("Play");
	JSlider positionSL = new JSlider(0, 1000, 0);
	private Timer timer = new Timer(50, this);
	private PanelDataCaptureFromVideo owner;
	private long position;
	private long playStarted;
	private int framesPerSecond = 30;

	public PanelVideo() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		setFocusableWindowState(false);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		timeST.setFont(new Font("Monospaced", Font.BOLD, 36));
		getContentPane().add(timeST, BorderLayout.CENTER);
		getContentPane().add(positionSL, BorderLayout.NORTH);
		getContentPane().add(playPB, BorderLayout.SOUTH);
		timeST.setPreferredSize(new Dimension(400, 300));
		playPB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (timer.isRunning())
					doPause();
				else
					doPlay();
			}
		});
		positionSL.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (positionSL.getValueIsAdjusting())
					setTime(getDuration() * positionSL.getValue() / 1000);
			}
		});
		pack();
	}

	public void setVideo(QTFile file, PanelDataCaptureFromVideo owner) {
		this.owner = owner;
		setTitle(file == null ? "Video" : file.getName());
		doPause();
		setTime(0);
	}

	public long getDuration() {
		return Long.parseLong(TabletFrame.getCurrent().getSettings().getProperty("VideoDuration", "600000"));
	}

	public void addTimecodeToMovie(boolean ntsc) {
		framesPerSecond = ntsc ? 30 : 25;
		timeTick();
	}

	/**
	 * Position of the clock in ms.
	 */
	long getTime() {
		if (!timer.isRunning())
			return position;
		return Math.min(getDuration(), position + System.currentTimeMillis() - playStarted);
	}

	void setTime(long time) {
		position = time;
		playStarted = System.currentTimeMillis();
		timeTick();
	}

	void doPlay() {
		playStarted = System.currentTimeMillis();
		timer.start();
		playPB.setText("Pause");
	}

	void doPause() {
		position = getTime();
		timer.stop();
		playPB.setText("Play");
	}

	public void actionPerformed(ActionEvent e) {
		if (getTime() >= getDuration())
			doPause();
		timeTick();
	}

	/**
	 * Shows the position and reports it to the owner.
	 */
	public void timeTick() {
		long time = getTime();
		long seconds = time / 1000;
		timeST.setText(String.format("%02d:%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
				seconds % 60, time % 1000 * framesPerSecond / 1000));
		if (!positionSL.getValueIsAdjusting())
			positionSL.setValue((int) (time * 1000 / getDuration()));
		if (owner != null)
			owner.videoTick((int) (seconds / 3600), (int) (seconds / 60 % 60), (int) (seconds % 60), time % 1000);
	}

	public void leave() {
		doPause();
		setVisible(false);
	}
}
