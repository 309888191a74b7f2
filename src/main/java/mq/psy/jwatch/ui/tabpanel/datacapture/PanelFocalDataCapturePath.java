/*
 * Lets the user choose the focal data file to create, plus an optional focal master file and video
 * file, and stores these choices on the FocalDataFile subject. Each path can be typed or picked
 * through a chooser button. loadFromSubject copies the subject's current paths into the fields.
 * setupForEvents connects the buttons to the choosers and makes any edit to the data-file field
 * refresh the Next action. On Next, doNext adds the data-file extension if it is missing, asks
 * before overwriting an existing file, and loads the master file through LoadSaveBroker. It then
 * fires a subject reset and moves to the next tab.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.FileFormatFilter;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.io.QTFile;

public class PanelFocalDataCapturePath extends TabletPanelImpl {

  JTextField fileNameEF = new JTextField();
  JLabel fileNameST = new JLabel();
  JButton filePathPB = new JButton(AppResource.smallIconFor(this,"document"));
  JTextField fmfEF = new JTextField();
  JButton fmfPathPB = new JButton(AppResource.smallIconFor(this,"document"));
  JLabel fmfST = new JLabel();
  JLabel fileButtonTipST = new JLabel();

  JTextField videoNameTF = new JTextField();
  JLabel videoNameLA = new JLabel();
  JButton videoPathPB = new JButton(AppResource.smallIconFor(this,"document"));

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Read once, when the panel is built, from the tablet frame. It supplies the field tooltips and
   * the long labels of the actions.
   */
  Properties tooltips = getTabletFrame().getTooltips();

  /**
   * Set by loadFromSubject and doSelectVideoFile. doNext builds its own QTFile from the video
   * field's text rather than reading this field.
   */
  private QTFile qtFile = null;

	/**
	 *  Construct the panel
	 */
	public PanelFocalDataCapturePath() {
		// Exceptions during construction are printed and swallowed, so the panel can end up only
		// partly laid out.
		try {
			jbInit();
			setToolTips();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

  public void createDefaultActions() {
    super.createDefaultActions();

    // The Clear action can always run. It asks the root to replace the subject with a new one, so
    // every field is reset the next time the panel loads from the subject.
    Action action = new Action(this) {
      public void run() {
        doNew();
      }
      public boolean canExecute() {
        return true;
      }
      public String getLabel() {
        return "Clear";
      }
      public String getLongLabel() {
        return tooltips.getProperty("PanelFocalDataCapturePath.NewAction");
      }
    };
    actions.add(action);

    // configure the NEXT action
    action = new Action(this) {
      public String getLabel() {
        return "Next >";
      }
	    public String getLongLabel() {
        return tooltips.getProperty("PanelFocalDataCapturePath.NextAction");
      }
      // Next is enabled only while the data-file field holds text. The document listener in
      // setupForEvents calls fireActionsChanged so this check runs again after each edit.
      public boolean canExecute() {
        return fileNameEF.getText().length() > 0;
      }
      public void run() {
        doNext(this.getClass());
      }
    };
    actions.add(action);

  }

  protected void doNew() {
    getTabletRoot().setNewSubject();
  }

  protected void doNext(Class source) {
    FocalDataFile subject = (FocalDataFile)getSubject();

	  // VALIDATE AND SET THE DATA FILE HANDLE
	  String dataFilePath = fileNameEF.getText();
		// The extension check is a plain, case-sensitive suffix test, so a typed path without the
		// format's extension gets it appended. The field is updated to show the exact path that
		// will be used.
		FileFormat fmt = LoadSaveBroker.getformatFor(FocalDataFile.class);
	  if (!dataFilePath.endsWith(fmt.getExtension())) {
  	  dataFilePath = dataFilePath + fmt.getExtension();
  	  fileNameEF.setText(dataFilePath);
		}

    File dataFile = new File(dataFilePath);
    // The handle is set on the subject before the overwrite prompt, so it stays set even if the
    // user then cancels.
    subject.setFileHandle(dataFile);

	  // CONFIRM REPLACE EXISTING DATA FILE
    if (dataFile.exists()) {
      // can do an overwrite check for direct keyboard entry
      int result = JOptionPane.showConfirmDialog(this
      , dataFile.getName()+" already exists. OK to overwrite it?"
      , "Creating Focal Data File"
      , JOptionPane.OK_CANCEL_OPTION
      , JOptionPane.QUESTION_MESSAGE);
      // Cancel, or closing the dialog, leaves the rest of the subject untouched and returns focus
      // to the data-file field.
      if (result != JOptionPane.OK_OPTION) {
        fileNameEF.requestFocus();
        return;
      }
    }

	  // SET FOCAL MASTER FILE
    if (fmfEF.getText().length() > 0) {
      File fmfFile = new File(fmfEF.getText());
      // The master file is loaded again only when the subject's current one reports it does not
      // exist, or when its path differs from the typed one. Keeping the same path keeps the copy
      // already loaded.
      if (!subject.getFocalMasterFile().exists() || !subject.getFocalMasterFile().getFileHandle().getPath().equals(fmfFile.getPath())) {
        // A missing master file stops Next here. The subject keeps the new data file handle and
        // its previous master file.
        if (!fmfFile.exists()) {
  				JOptionPane.showMessageDialog(this,fmfFile.getName()+" does not exist."
  				, "Loading Focal Master File", JOptionPane.ERROR_MESSAGE);
  	      fmfEF.requestFocus();
  	      return;
  	    }
        // The file is loaded into a new object so that a failed load leaves the subject's current
        // master file in place.
        FocalMasterFile fmf = new FocalMasterFile();
        fmf.setFileHandle(fmfFile);
        LoadSaveOption o = new LoadSaveOption(fmf,LoadSaveBroker.getformatFor(fmf),fmfFile);
        try {
          LoadSaveBroker.load(o);
        }
        catch (LoadSaveException e) {
          showLoadSaveException(e,"Loading Focal Master File");
    	    fmfEF.requestFocus();
    	    return;
    	  }
        subject.setFocalMasterFile(fmf);
      }
    }
    else {
      // An empty field replaces any previous master file with a new, empty FocalMasterFile.
      subject.setFocalMasterFile(new FocalMasterFile());
    }

	  // SET THE VIDEO FILE
    if (videoNameTF.getText().length() > 0) {
      // An empty video field leaves whatever video file the subject already holds. It is not
      // cleared.
      subject.setVideoFile(new QTFile(videoNameTF.getText()));
    }

	  // SWITCH TO VIEW AND ENTER THE INITIAL FIXTURE DATA
    getTabletRoot().fireSubjectReset(this.getClass());
    // The reset is fired before the tab changes so that later tabs see the updated subject.
    doNextTabbedSibling();
	}

  @Override
  public String getLabel() {
    return ((JWatchTabletRootPanel)getTabletRoot()).getLabel();
  }

  protected void setToolTips() {
    fileNameEF.setToolTipText      (tooltips.getProperty("PanelFocalDataCapturePath.fileNameEF"));
    fmfEF.setToolTipText           (tooltips.getProperty("PanelFocalDataCapturePath.fmfEF"));
    filePathPB.setToolTipText      (tooltips.getProperty("PanelFocalDataCapturePath.filePathPB"));
    fmfPathPB.setToolTipText       (tooltips.getProperty("PanelFocalDataCapturePath.fmfPathPB"));
	}

	/**
	 *  Component initialization
	 *
	 * @exception  Exception
	 */
	public void jbInit() throws Exception {

    fileNameST.setText("Focal data:");
    fmfST.setText("Focal master file:");
    videoNameLA.setText("Video file:");
    fileButtonTipST.setText("Click on the icons at the end of each field to define file names and paths.");

		// Labels sit in column 0, text fields span columns 2 and 3 and take the extra width, and
		// icon buttons sit in column 4. The negative internal padding shrinks the buttons below
		// their preferred size.
		this.setLayout(gridBagLayout1);
    this.add(fileButtonTipST, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, 
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 2), 0, 4));
		this.add(fileNameEF, new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0, 
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 4));
		this.add(fileNameST, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 2), 0, 0));
		this.add(filePathPB, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, 
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 4), -30, -6));
		this.add(fmfST, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 4, 2, 4), 0, 0));
		this.add(fmfEF, new GridBagConstraints(2, 2, 2, 1, 1.0, 0.0, 
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 2, 2, 2), 0, 4));
		this.add(fmfPathPB, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, 
        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 2, 2, 4), -30, -6));

		// The video row is laid out only if a QuickTime session is already running when the panel
		// is built. Otherwise the video controls exist but are never shown.
		if (QTSession.isInitialized()) {
      this.add(videoNameLA, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 4, 2, 4), 0, 0));
      this.add(videoNameTF, new GridBagConstraints(2, 3, 2, 1, 1.0, 0.0, 
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 2, 2, 2), 0, 4));
      this.add(videoPathPB, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, 
          GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 2, 2, 4), -30, -6));
		}

	}

  public void setActive() {
    super.setActive();
    // Focus is requested after the current event has finished, because requestFocusInWindow only
    // succeeds once the field is showing.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        fileNameEF.requestFocusInWindow();
      }
    });
  }

  public void loadFromSubject() {
    FocalDataFile subject = (FocalDataFile)getSubject();

	  // LOAD FOCAL DATA FILE TEXT FIELD
    String datFileName = !subject.exists() ? "" : subject.getFileHandle().getPath();
    fileNameEF.setText(datFileName);

	  // LOAD FOCAL MASTER FILE TEXT FIELD
    String fmfFileName = !subject.getFocalMasterFile().exists() ? "" : subject.getFocalMasterFile().getCurrentAbsolutePath();
    fmfEF.setText(fmfFileName);

    // LOAD VIDEO FILE TEXT FIELD
    qtFile = subject.getVideoFile();
	  // No video file on the subject gives an empty field.
	  String videoFileName = qtFile == null ? "" : qtFile.getAbsolutePath();
	  videoNameTF.setText(videoFileName);
  }

  /* (non-Javadoc)
  * @see mq.psy.jwatch.ui.TabletPanelImpl#setupForEvents()
  */
  public void setupForEvents() {
    super.setupForEvents();

    filePathPB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSelectFocalDataFileName();
      }
    });

    // Only inserts and removals change the text of a plain document. Both refresh the actions so
    // Next's canExecute is checked again. Attribute changes are ignored.
    fileNameEF.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        fireActionsChanged();
      }
      public void removeUpdate(DocumentEvent e) {
        fireActionsChanged();
      }
      public void changedUpdate(DocumentEvent e) {
      }
    });
    fmfPathPB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSelectFocalMasterFile();
      }
    });
    videoPathPB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSelectVideoFile();
      }
    });
    // Video field edits also fire an action refresh, just as the data-file field does.
    videoNameTF.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        fireActionsChanged();
      }
      public void removeUpdate(DocumentEvent e) {
        fireActionsChanged();
      }
      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  /**
   * Select the datafile name for creation. This name is a fully qualified path to what will become
   * the focal subject's data file.
   */
  protected void doSelectFocalDataFileName() {
    // Each of the three choosers starts from the application's shared selection path and saves the
    // chosen file back to it. A pick in one chooser therefore sets the starting folder for the
    // next.
    String selectionDir = JWatchApp.getCurrent().getSelectionPath();
    JFileChooser fc = new JFileChooser(selectionDir);
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    FileFormat datFormat = LoadSaveBroker.getformatFor(FocalDataFile.class);
    fc.setFileFilter(new FileFormatFilter(datFormat));
    // An open dialog with files-only mode still lets the user type a name that does not exist yet,
    // which is how a new data file is named.
    int returnVal = fc.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File result = fc.getSelectedFile();
      // Appending the extension here matches doNext. A chosen name that lacks the extension
      // becomes that name plus the extension before it is shown or saved as the selection path.
      if (!result.getAbsolutePath().endsWith(datFormat.getExtension())) {
        String revisedPath = result.getAbsolutePath() + datFormat.getExtension();
        result = new File(revisedPath);
      }
      JWatchApp.getCurrent().setSelectionPath(result);
      fileNameEF.setText(result.getAbsolutePath());
      // Setting the text already fires the document listener. This explicit call makes sure the
      // Next action is refreshed regardless.
      fireActionsChanged();       // update the NEXT action
    }
  }

  /**
   * The master file's path is not given an extension or checked for existence here. doNext checks
   * that the file exists and loads it.
   */
  protected void doSelectFocalMasterFile() {
    String selectionDir = JWatchApp.getCurrent().getSelectionPath();
    JFileChooser fc = new JFileChooser(selectionDir);
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setFileFilter(new FileFormatFilter(LoadSaveBroker.getformatFor(FocalMasterFile.class)));
    int returnVal = fc.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      JWatchApp.getCurrent().setSelectionPath(file);
      fmfEF.setText(file.getAbsolutePath());
    }
  }

  protected void doSelectVideoFile() {
    try {
      // Uses QuickTime's standard file dialog limited to its standard movie types. Only a non-null
      // result updates the selection path and the field.
      qtFile = QTFile.standardGetFilePreview(QTFile.kStandardQTFileTypes);
      if (qtFile != null) {
        JWatchApp.getCurrent().setSelectionPath(qtFile);
        videoNameTF.setText(qtFile.getAbsolutePath());
      }
    }
    catch (QTException e) {
      // QuickTime errors are shown to the user, and the previous selection stays as it was.
      JOptionPane.showMessageDialog(this, e.getMessage(), "Selecting Video File", JOptionPane.ERROR_MESSAGE);
    }
  }

}
