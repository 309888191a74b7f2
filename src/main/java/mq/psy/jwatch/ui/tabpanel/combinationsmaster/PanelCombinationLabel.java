/*
 * Builds the combination-editing tab page: an instruction label above a combination table, plus
 * toolbar actions to create, open, save and move on. A new combinations master is built from a
 * focal master file the user picks, set as the panel subject and marked dirty. Saving also writes
 * a focal master derived from the subject to the path the combinations file reports. Next is
 * enabled only once the subject exists and is clean. Presses on the table panel's buttons mark the
 * subject dirty, and both those presses and edits to the code-description table model call
 * fireActionsChanged so the actions re-check their state.
 */
package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.JWatchFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.action.NewAction;
import mq.psy.jwatch.ui.action.OpenAction;
import mq.psy.jwatch.ui.action.SaveAction;
import mq.psy.jwatch.ui.action.SaveAsAction;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.FileFormatFilter;

public class PanelCombinationLabel extends TabletPanelImpl
	implements TabletPanel {

	JLabel combinationST = new JLabel();
	PanelCombinationTable combinationTablePN = new PanelCombinationTable();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * Read once when the field is initialised; every action's long label is looked up here by a
	 * key of the form "PanelCombinationMasterFile.*", and getProperty gives null for a missing
	 * key.
	 */
	Properties tooltips = getTabletFrame().getTooltips();
	/**
	 * Built lazily by getDirtyActionListener so that all four table buttons share a single
	 * instance.
	 */
	private ActionListener dirtyActionListener;
	
    public PanelCombinationLabel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Row 0 holds the label, anchored west with no stretch; row 1 holds the table, which takes all
     * spare space (weights 1.0, fill BOTH) and gets 50 pixels of extra internal height.
     */
    void jbInit() throws Exception {
        combinationST.setText("Please define combinations ensuring an entry in each combined key code cell.");
        setLayout(gridBagLayout1);
        add(combinationST,
            new GridBagConstraints(0,
                                   0,
                                   1,
                                   1,
                                   0.0,
                                   0.0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.NONE,
                                   new Insets(5, 0, 0, 0),
                                   0,
                                   0));
        add(combinationTablePN,
            new GridBagConstraints(0,
                                   1,
                                   1,
                                   1,
                                   1.0,
                                   1.0,
                                   GridBagConstraints.WEST,
                                   GridBagConstraints.BOTH,
                                   new Insets(6, 0, 0, 0),
                                   0,
                                   50));
    }

	public void createDefaultActions() {
		super.createDefaultActions();
		actions.add(new NewAction(this){
			protected void doNew(){
			    createNewCMF();
			}
			public String getLongLabel(){
				return tooltips.getProperty("PanelCombinationMasterFile.NewAction");
			}
		});
		actions.add(new OpenAction(this){
			// Opening is never refused because validateCombinationsMaster always returns true; it
			// can only show a notice.
			public boolean postOpen(JWatchFile file){
			    return validateCombinationsMaster(( CombinationsMasterFile)file);
			}
			public String getLongLabel(){
				return tooltips.getProperty("PanelCombinationMasterFile.OpenAction");
			}
		});
		actions.add(new SaveAction(this){
			// After the save action, the derived focal master is written too; true is returned
			// even when that write fails, since doSaveFMF reports the error in a dialog itself.
			public boolean postSave(){
			    doSaveFMF();
			    return true;
			}
			public String getLongLabel(){
				return tooltips.getProperty("PanelCombinationMasterFile.SaveAction");
			}
		});
		actions.add(new SaveAsAction(this){
			public boolean postSave(){
			    doSaveFMF();
			    return true;
			}
			public String getLongLabel(){
				return tooltips.getProperty("PanelCombinationMasterFile.SaveAsAction");
			}
		});
		actions.add(new Action(this){
			public String getLabel(){
				return "Next >";
			}
			public String getLongLabel(){
				return tooltips.getProperty("PanelCombinationMasterFile.NextAction");
			}
			// For example, a combinations master just made by createNewCMF is dirty, so Next stays
			// disabled until it has been saved.
			public boolean canExecute(){
				CombinationsMasterFile subject = (CombinationsMasterFile)PanelCombinationLabel.this.getSubject();
				if(!subject.exists()){
					return false;
				}
				if(subject.isDirty()){
				    return false;
				}
				return true;
			}
			public void run(){
			    doNext();
			}
		});
	}
	public String getLabel() {
		return ((JWatchTabletRootPanel)getTabletRoot()).getLabel();
	}

	/**
	 * The chooser accepts only files of the focal master format; after a successful load the new
	 * combinations master wraps that focal master and is marked dirty, so Next stays off until a
	 * save.
	 */
	protected void createNewCMF() {
	    // prompt for FMF
                String selectionDir = JWatchApp.getCurrent().getSelectionPath();
                
                JFileChooser fc = new JFileChooser(selectionDir);
                fc.setDialogTitle("Select an existing FMF for a new CMF");
                
                fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fc.setFileFilter(new FileFormatFilter(LoadSaveBroker.getformatFor(FocalMasterFile.class)));

                int returnVal = fc.showOpenDialog(this);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File fmfFile = fc.getSelectedFile();
                    // The selection path is stored before the existence check, so even a rejected
                    // name sets where the next chooser opens.
                    JWatchApp.getCurrent().setSelectionPath(fmfFile);
                    if(!fmfFile.exists()){
                        showWarningDialog();
                        return;
                    }

                    FocalMasterFile fmf = load(fmfFile);
                    // load has already shown the error dialog when it returns null.
                    if (fmf == null) return;

	        CombinationsMasterFile cmf = new CombinationsMasterFile(fmf);
	        setSubject(cmf);
	                                    
	                                    
	        cmf.setDirty(true);
	    }
	}

    /**
     * The file handle is set before loading, and the format is looked up from the object itself; a
     * LoadSaveException is shown in a dialog and turned into a null result.
     */
    protected FocalMasterFile load(File fmfFile) {
        FocalMasterFile fmf = new FocalMasterFile();
        fmf.setFileHandle(fmfFile);
        LoadSaveOption option = new LoadSaveOption(fmf, LoadSaveBroker.getformatFor(fmf), fmfFile);
        try{
            LoadSaveBroker.load(option);
        }catch(LoadSaveException e){
            showLoadSaveException(e, "Loading Focal Master File");
            return null;
        }
        return fmf;
    }
    

    protected void showWarningDialog() {
        JOptionPane.showMessageDialog(this,
                                      "Please select an existing Focal Master File.",
                                      "Creating New Combinations Master",
                                      JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * A missing related focal master only brings up an information message; the file still opens.
     */
    protected boolean validateCombinationsMaster(CombinationsMasterFile cmf) {
        if (!cmf.getFocalMasterFile().exists()) {
            String message =
                "Unable to find related focal master:\n" + cmf.getFocalMasterFile().getCurrentAbsolutePath() + "\nYou may view but cannot edit.";
            String title = "Opening Combinations Master File";
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
        }
        return true;
    }

    /**
     * Converts the current subject into a focal master and saves it to combinedFocalMasterPath; a
     * save failure is shown in a dialog and not passed on, so callers carry on regardless.
     */
    protected void doSaveFMF() {
        CombinationsMasterFile cmf = (CombinationsMasterFile) getSubject();
        FocalMasterFile fmf = cmf.toFocalMasterFile();

        LoadSaveOption option =
            new LoadSaveOption(fmf, LoadSaveBroker.getformatFor(fmf), new File(cmf.combinedFocalMasterPath()));
        try {
            LoadSaveBroker.save(option);
        } catch (LoadSaveException e) {
            showLoadSaveException(e, "Error saving new Focal Master File");
        }

    }
    
	/**
	 * If the subject is dirty the user is asked to confirm; any answer but Yes puts focus back on
	 * the table and stays on this tab, while Yes runs doSaveFMF and then moves to the next tab.
	 */
	protected void doNext() {
	    CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
	    if(cmf.isDirty()){
	    	int result = JOptionPane.showConfirmDialog(this, "The Combinations Master File has not been saved.\n Do you want to save it now?", "Saving Combinations Master File", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	    	if(result != JOptionPane.YES_OPTION){
	    	    combinationTablePN.requestFocus();
	    		return;
	    	}
	    	
	        doSaveFMF();
	    }
	    doNextTabbedSibling();
	}
	/**
	 * The add, delete, behavior and modifier buttons mark the subject dirty, while edits in the
	 * code-description table model only refresh the actions and do not set the dirty flag.
	 */
	public void setupForEvents() {
		super.setupForEvents();
        combinationTablePN.addPB.addActionListener(getDirtyActionListener());
        combinationTablePN.deletePB.addActionListener(getDirtyActionListener());
        combinationTablePN.behaviorPB.addActionListener(getDirtyActionListener());
        combinationTablePN.modifierPB.addActionListener(getDirtyActionListener());
                
        JTable table = combinationTablePN.combinePN.getCodeDescriptionTable();
        TableModel tm = table.getModel();
                
        tm.addTableModelListener(
                                 new TableModelListener(){
                                     public void tableChanged(TableModelEvent e){
                                         fireActionsChanged();
                                     }
                                 });
	}
	private ActionListener getDirtyActionListener() {
		if (dirtyActionListener == null) {
			dirtyActionListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setDirty();
				}
			};
		}
		return dirtyActionListener;
	}

	/**
	 * Casts the subject to CombinationsMasterFile, so it must be called only while such a subject
	 * is set.
	 */
	private void setDirty() {
		CombinationsMasterFile cmf = (CombinationsMasterFile)getSubject();
		cmf.setDirty(true);
		fireActionsChanged();
	}
    
}
