/*
 * Lets the user choose focal data files or a folder, a file name prefix and an output folder, then
 * runs a Combiner over them with the combinations master file that is this panel's subject.
 * Choosing an input fills in a default output folder until the user picks one, which the setByUser
 * flag tracks. doCombine collects every input error into one non-modal dialog before stopping.
 * Otherwise it resolves the output folder, confirms overwrites, then builds and starts a new
 * Combiner with a progress dialog attached. The Back, Combine, Reset and View Log actions decide
 * enablement from the panel's state, and fireActionsChanged follows each input change so that
 * enablement is refreshed.
 */
package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.processor.Combiner;
import mq.psy.jwatch.core.processor.Processor;
import mq.psy.jwatch.ui.PanelProcessor;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;
import mq.psy.jwatch.util.FileFormat;
import mq.psy.jwatch.util.FileFormatFilter;
import mq.psy.jwatch.util.ProgressDialogListener;

/**
 * Runs as the second step after the combinations are defined, and holds the last Combiner in
 * processor so its log can still be viewed after the run.
 */
public class PanelCombineKeyCode extends PanelProcessor {
  JTextField combineDataFileEF = new JTextField();
  JButton combineDataFolderPB = new JButton(AppResource.smallIconFor(this, "folder"));
  JLabel combineDataST = new JLabel();
  JLabel combineFocalDataST = new JLabel();
  JLabel combinePrefixST = new JLabel();
  JTextField focalDataFileEF = new JTextField();
  JButton focalDataFilePB = new JButton(AppResource.smallIconFor(this, "document"));
  JButton focalDataFolderPB = new JButton(AppResource.smallIconFor(this, "folder"));
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JTextField prefixEF = new JTextField();
  /**
   * Field initializers run before the constructor body, so the tooltips are loaded by the time
   * jbInit and setToolTips use them.
   */
  Properties tooltips = getTabletFrame().getTooltips();
  private ArrayList error = new ArrayList();
  private String datPath;
  private File outputFolder;
  /**
   * Starts as "c" and is overwritten with the prefix field's text on each doCombine; doReset
   * restores the field from this value.
   */
  private String prefix = "c";
  Processor processor;
  private JDialog dialog = null;
  private JTextArea text;
  private File datFile = null;
  private JFrame logFrame;
  private JTextArea logText;
  private boolean combinationInProgress;
  /**
   * Becomes true once the user picks an output folder explicitly, and stops later input choices
   * from replacing it with a default; doReset clears it.
   */
  private boolean setByUser;

  /**
   * no arg constructor
   */
  public PanelCombineKeyCode() {
    try {
      jbInit();
      this.setToolTips();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void createDefaultActions() {
    super.createDefaultActions();
    actions.add(new Action(this) {
      public boolean canExecute() {
        return !isCombinationInProgress();
      }
      public void run() {
        doBack();
      }
      public String getLabel() {
        return "< Back";
      }
      public String getLongLabel() {
        return tooltips.getProperty("PanelCombinationMasterFile.BackAction");
      }
    });
    // Combine is enabled only when the focal data field has text and the subject master file
    // exists; deeper checks wait for doCombine.
    actions.add(new Action(this) {
      public boolean canExecute() {
        return focalDataFileEF.getText().length() > 0 &&
            ( (CombinationsMasterFile)getSubject()).exists();
      }
      public void run() {
        doCombine();
      }
      public String getLabel() {
        return "Combine";
      }
      public String getLongLabel() {
        return tooltips.getProperty("PanelCombineKeyCode.CombineAction");
      }
    });
    actions.add(new Action(this) {
      public boolean canExecute() {
        return ! isCombinationInProgress();
      }
      public void run() {
        doReset();
      }
      public String getLabel() {
        return "Reset";
      }
      public String getLongLabel() {
        return tooltips.getProperty("PanelCombineKeyCode.ResetAction");
      }
    });
    // View Log stays disabled until a doCombine call gets past validation and creates a processor.
    actions.add(new Action(this) {
      public boolean canExecute() {
        return (processor != null) && (!isCombinationInProgress());
      }
      public void run() {
        processor.doViewLog(null);
      }
      public String getLabel() {
        return "View Log";
      }
      public String getLongLabel() {
        return tooltips.getProperty("PanelCombineKeyCode.ViewLogAction");
      }
    });
  } // createDefaultActions

  protected void setToolTips() {
    focalDataFileEF.setToolTipText(tooltips.getProperty("PanelCombineKeyCode.focalDataFileEF"));
    combineDataFileEF.setToolTipText(tooltips.getProperty("PanelCombineKeyCode.combineDataFileEF"));
    prefixEF.setToolTipText(tooltips.getProperty("PanelCombineKeyCode.prefixEF"));
    focalDataFilePB.setToolTipText(tooltips.getProperty("PanelCombineKeyCode.focalDataFilePB"));
    focalDataFolderPB.setToolTipText(tooltips.getProperty("PanelCombineKeyCode.focalDataFolderPB"));
    combineDataFolderPB.setToolTipText(tooltips.getProperty(
        "PanelCombineKeyCode.combineDataFolderPB"));
  }

  /**
   * Uses the label of the tablet root, so every panel under that root shows the same label.
   */
  public String getLabel() {
    return ( (JWatchTabletRootPanel) getTabletRoot()).getLabel();
  }

  /**
   * Lays the form out in rows 1 to 3: label in column 0, field in column 3, icon buttons in
   * columns 4 and 5. Only the fields have weightx 1.0, so they take up any extra width, and the
   * negative ipad values make the icon buttons smaller.
   */
  void jbInit() throws Exception {
    this.setLayout(gridBagLayout1);
    combinePrefixST.setText("Prefix for combined data file(s):");
    combineFocalDataST.setText("Focal data file(s) or folder:");
    combineDataST.setText("Place combined data file(s) in the folder:");
    add(focalDataFolderPB, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE,
                                                  new Insets(2, 2, 2, 4), -30,
                                                  -6));
    add(combineDataST, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(2, 4, 4, 4), 0, 0));
    add(focalDataFilePB, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(2, 2, 2, 2), -30,
                                                -6));
    add(combineDataFolderPB, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(2, 2, 2, 2), -30, -6));
    add(combineDataFileEF, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0,
                                                  GridBagConstraints.WEST,
                                                  GridBagConstraints.HORIZONTAL,
                                                  new Insets(2, 0, 2, 0), 0, 4));
    add(focalDataFileEF, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(2, 0, 2, 0), 0, 4));
    add(combinePrefixST, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(2, 4, 4, 0), 0, 0));
    add(combineFocalDataST, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(2, 4, 4, 0), 0,
                                                   0));
    add(prefixEF, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(2, 0, 2, 0), 0, 4));
    prefixEF.setText(prefix);
  }
  public void setupForEvents() {
    super.setupForEvents();
    this.focalDataFilePB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSelectFocalDataFileName();
      }
    });
    this.focalDataFolderPB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSelectFocalDataFileFolder();
      }
    });
    // Refreshes action enablement on every keystroke so Combine turns on or off as the field fills
    // or empties. changedUpdate only reports attribute changes, which a plain text field doesn't
    // need.
    this.focalDataFileEF.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        fireActionsChanged();
      }
      public void removeUpdate(DocumentEvent e) {
        fireActionsChanged();
      }
      public void changedUpdate(DocumentEvent e) {
      }
    });
    this.combineDataFolderPB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doSelectCombinedDataFileFolder();
      }
    });
  }

  /**
   * sets the data file names for combine analysis
   */

  protected void doSelectFocalDataFileName() {
    // Starts the chooser from the field's current text, or from the application's last selection
    // path when the field is empty.
    String selectionDir =
        (focalDataFileEF.getText().equals("")) ?
        JWatchApp.getCurrent().getSelectionPath() :
        focalDataFileEF.getText();
    JFileChooser fc = new JFileChooser(selectionDir);
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fc.setFileFilter(new FileFormatFilter(
        LoadSaveBroker.getformatFor(FocalDataFile.class)));
    int returnVal = fc.showOpenDialog(PanelCombineKeyCode.this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      // Stores the choice so the next chooser anywhere in the application opens in the same place.
      JWatchApp.getCurrent().setSelectionPath(file);

      focalDataFileEF.setText(file.getPath());
      // The default output folder follows the input only until the user has set one explicitly.
      if (!setByUser) {
        setDefaultOutputFolder(file);
      }
      fireActionsChanged();
    }
  }

  /**
   * sets the data file folder for combine analysis
   */

  protected void doSelectFocalDataFileFolder() {
    String selectionDir =
        (focalDataFileEF.getText().equals("")) ?
        JWatchApp.getCurrent().getSelectionPath() :
        focalDataFileEF.getText();
    JFileChooser fc = new JFileChooser(selectionDir);
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = fc.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      JWatchApp.getCurrent().setSelectionPath(file);
      focalDataFileEF.setText(file.getAbsolutePath());
      if (!setByUser) {
        setDefaultOutputFolder(file);
      }
      fireActionsChanged();
    }
  }

  /**
   * sets the output folder for combined data files
   */

  protected void doSelectCombinedDataFileFolder() {
    // Starts from the current output folder text, passed through getExistingPath before it reaches
    // the chooser.
    String selectionDir = combineDataFileEF.getText();
    selectionDir = getExistingPath(selectionDir);

    JFileChooser fc = new JFileChooser(selectionDir);
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = fc.showOpenDialog(PanelCombineKeyCode.this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = fc.getSelectedFile();
      JWatchApp.getCurrent().setSelectionPath(file);
      combineDataFileEF.setText(file.getAbsolutePath());
      // From now on, choosing focal data no longer replaces this folder.
      setByUser = true;
      fireActionsChanged();
    }
  }

  /**
   *
   * @param f File
   * @param path String
   * @return boolean
   */
  private boolean isNewFile(File f, String path) {
    boolean result = false;
    if (f.isFile()) {
      if (path.indexOf(";") > 0) { // this assumes ; safe to use as
        // path separation character in params UI
        boolean finish = false;
        StringTokenizer st = new StringTokenizer(path, ";");
        while (st.hasMoreTokens() && ! finish) {
          String currentPath = st.nextToken();
          if (currentPath.equals(f.getAbsolutePath())) {
            finish = true;
          }
        }
        if (!finish) {
          result = true;
        }
      }
      else {
        if (! f.getAbsolutePath().equals(path)) {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Start combine processing
   */
  protected void doCombine() {
    // Empties the shared error list so problems from an earlier attempt aren't shown again.
    error.removeAll(error);
    datPath = focalDataFileEF.getText();
    prefix = prefixEF.getText();
    CombinationsMasterFile c = (CombinationsMasterFile) getSubject();
    if (!c.exists()) {
      error.add("Combinations master file " + c.getCurrentBaseName() +
                " does not exist or could not be loaded.");
    }
    List datFiles = getFocalDataFiles(datPath);
    // An empty list, for example from a blank field or a folder with no focal data files, stops
    // the run and puts focus on the input field.
    if (datFiles.size() == 0) {
      error.add("There are no focal data files to process.");
      focalDataFileEF.requestFocus();
    }
    // Both checks run before this return, so the dialog lists every problem at once rather than
    // one per attempt.
    if (error.size() > 0) {
      showErrorListDialog();
      return;
    }

    // Reached only without errors, this closes an error dialog left open by an earlier failed
    // attempt.
    if (error.size() == 0 && dialog != null) {
      dialog.dispose();
      dialog = null;
    }

    // check path checks
    outputFolder = getOutputFolder(combineDataFileEF.getText());
    // A null result stops the run and puts focus on the output folder field so the user can
    // correct it.
    if (outputFolder == null) {
      combineDataFileEF.requestFocus();
      return;
    }
    // we want to warn user about potential output file name
    // conflicts with existing files
    FileFormat dataFormat = LoadSaveBroker.getformatFor(new FocalDataFile().
        getClass());
    // Checks the output names built from the prefix, the input files and the focal data format
    // against existing files, and stops if the user declines to overwrite.
    if (! overwritesConfirmed(prefix, datFiles, outputFolder, dataFormat,
                              this)) {
      combineDataFileEF.requestFocus();
      return;
    }
    // Replaces the previous processor, so View Log always shows the most recent run.
    processor = new Combiner(c, datFiles, prefix, outputFolder.getAbsolutePath());
    FocalMasterFile fmf = c.getFocalMasterFile();
    // A missing focal master file is only logged as a warning on the new processor, and the
    // combine still runs.
    if (fmf == null || !fmf.exists()) {
      getProcessor().getLog().addWarningLine("Focal master file associated " +
                                 "with specified combinations master file " +
                                 c.getCurrentBaseName() +
                                 " does not exist or could not be loaded. " +
                                 "Proceeding with analysis anyway.");
    }

    ProgressDialogListener progressBar = new ProgressDialogListener(getTabletFrame(),
        "Progress -- Combine");
    // The progress listener is added before start() so it can receive progress from the beginning
    // of the run.
    getProcessor().addProgressListener(progressBar);
    getProcessor().start();
  } // doCombine


  /**
   * There are current input error(s). Show them in an error dialog.
   */
  private void showErrorListDialog() {
    // Creates the dialog once and then reuses it with the text area kept in a field. It is
    // non-modal, so the panel stays usable while it is open.
    if (dialog == null) {
      dialog = new JDialog(getTabletFrame(), "Input Errors", false);
      JScrollPane scrollPane = new JScrollPane();
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.
                                              HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.
                                            VERTICAL_SCROLLBAR_AS_NEEDED);
      text = new JTextArea();
      text.setLineWrap(true);
      text.setWrapStyleWord(true);
      scrollPane.setViewportView(text);
      dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
      dialog.setSize(300, 200);
    }
    // Builds a header followed by one line per error; two errors give three lines.
    String content = "The following problems have been detected:";
    for (Iterator i = error.iterator(); i.hasNext(); ) {
      content += "\n" + (String) i.next();
    }
    text.setText(content);
    dialog.setVisible(true);
  } // showErrorListDialog


  /**
   * Reset all fields (except for prefix text)
   */
  protected void doReset() { // Action 3
    String empty = "";
    focalDataFileEF.setText(empty);
    // Puts back the prefix from the last combine attempt, or "c" if none was made, rather than
    // clearing the field.
    prefixEF.setText(prefix);
    combineDataFileEF.setText(empty);
    // Lets the next input choice fill in a default output folder again.
    setByUser = false;
    if(dialog != null && dialog.isShowing()) {
      dialog.dispose();
    }
    if(logFrame != null && logFrame.isShowing()) {
      logFrame.setVisible(false);
    }
  } // doReset

  /**
   *
   * @param filePath String
   * @return File
   */
  private File makeDir(String filePath) {
    File file = new File(filePath);
    if (!file.exists()) {
      file.mkdir();
    }
    return file;
  }

  /**
   *
   * @param jwatchClass Class
   * @param path String
   * @return String
   */
  private String getFullFilePath(Class jwatchClass, String path) {
    String result = path;
    FileFormat JWatchFormat = LoadSaveBroker.getformatFor(jwatchClass);
    if (! result.endsWith(JWatchFormat.getExtension())) {
      result += JWatchFormat.getExtension();
    }
    return result;
  }

  /**
   * Returns true if a combination is currently in progress.
   *
   * @return boolean
   */
  public boolean isCombinationInProgress() {
    return combinationInProgress;
  }

  /**
   * Set the combinationInProgress flag.
   *
   * @param flag boolean
   */
  public void setCombinationInProgress(boolean flag) {
    this.combinationInProgress = flag;
  }

  /**
   * Returns the associated Processor object.
   *
   * @return Processor
   */
  public Processor getProcessor() {
    return processor;
  }

  /**
   * Sets the output field to the folder that getDefaultOutputFolder derives from the chosen input
   * and the name "combined".
   */
  private void setDefaultOutputFolder(File suggestedPath) {
    combineDataFileEF.setText(getDefaultOutputFolder(suggestedPath, "combined"));
  }
    /**
     * Returns to the sibling tab in the tabbed pane.
     */
    public void doBack() {
        doBackTabbedSibling();
    }
}
