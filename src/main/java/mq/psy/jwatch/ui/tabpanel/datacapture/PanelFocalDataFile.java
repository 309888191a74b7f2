package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.BorderLayout;
import java.util.Properties;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletFrame;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

import quicktime.QTSession;

/**
 *  Subject View
 */
public class PanelFocalDataFile extends JWatchTabletRootPanel {
	BorderLayout borderLayout1 = new BorderLayout();
	TabbedPaneDataCapture focalDataFilePN = new TabbedPaneDataCapture();
	Properties tooltips = getTabletFrame().getTooltips();
  private long _lastModifiedFmf;

	/**
	 *  Construct the panel
	 */
	public PanelFocalDataFile() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

  @Override
  public String getLongLabel() {
    return tooltips.getProperty("PanelFocalDataFile");
  }

  @Override
  public String getHelpLabel() {
    return "DataCapture";
  }

  /**
   *  Component initialization
   *
   * @exception  Exception
   */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		this.add(focalDataFilePN, BorderLayout.CENTER);
		focalDataFilePN.setFont(TabletFrame.TAB_PAGE_FONT);
    this.setFocusable(false);
	}

  public Object getNewSubject() {
    return new FocalDataFile();
  }

  /**
   * Return true if and only if the user is free to change the application
   * state in any major way (usually by switching documents, switching views or closing
   * the application).
   * <p>
   * Closes the QuickTime session if it is open, and checks that the subject's
   * log is not in the process of logging.
   *
   * @return true if and only if the user is free to close the application.
   */
  public boolean canClose() {
    if (QTSession.isInitialized()) QTSession.close();
    FocalDataFile subject = (FocalDataFile)getSubject();
    return subject == null || !subject.getLog().isLoggingInProgress();
  }

  @Override
  protected void validateFocalMasterFile() {
    FocalDataFile subject = (FocalDataFile)getSubject();
    FocalMasterFile fmf = subject.getFocalMasterFile();
    if (fmf.getFileHandle().lastModified() <= _lastModifiedFmf) return;
    FocalMasterFile newFmf = new FocalMasterFile();
    LoadSaveOption option = new LoadSaveOption(newFmf,fmf.getFormat(),fmf.getFileHandle());
    try {
      LoadSaveBroker.load(option);
    }
    catch (LoadSaveException e) {
      showLoadSaveException(e, "Loading Focal Master File");
      return;
    }
    _lastModifiedFmf = fmf.getFileHandle().lastModified();
    subject.setFocalMasterFile(newFmf);
    fireSubjectReset(this.getClass());
  }

}
