package mq.psy.jwatch.ui.tabpanel.datacapture;

import javax.swing.JTabbedPane;

import mq.psy.jwatch.ui.TabbedTabletPane;

/**
 * The steps of a data capture, in the order the panels' Next and Back rely on: files,
 * questions, capture against the stopwatch, capture against a video. Only the current step
 * is enabled.
 */
public class TabbedPaneDataCapture extends TabbedTabletPane {

  PanelFocalDataCapturePath pathPN = new PanelFocalDataCapturePath();
  PanelFocalQuestionAnswers questionAnswersPN = new PanelFocalQuestionAnswers();
  PanelDataCapture dataCapturePN = new PanelDataCapture();
  PanelDataCaptureFromVideo videoCapturePN = new PanelDataCaptureFromVideo();

  public TabbedPaneDataCapture() {
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setTabPlacement(JTabbedPane.BOTTOM);
    this.addTab("Files", null,
                pathPN, getTooltips().getProperty("TabbedPaneDataCapture.pathPN"));
    this.addTab("Questions", null,
                questionAnswersPN, getTooltips().getProperty("TabbedPaneDataCapture.questionAnswersPN"));
    this.addTab("Capture", null,
                dataCapturePN, getTooltips().getProperty("TabbedPaneDataCapture.dataCapturePN"));
    this.addTab("Video Capture", null,
                videoCapturePN, getTooltips().getProperty("TabbedPaneDataCapture.videoCapturePN"));
    this.setSelectedIndex(0);
    this.enableSelectedTab();
  }

}
