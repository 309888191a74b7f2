/*
 * Builds and runs a tablet panel that edits the general settings of a sequential analysis subject:
 * the focal master file, a break code, which behavior codes are modified or ignored, and whether
 * repeated key codes are tallied. The constructor lays out the widgets, and setupForEvents
 * attaches listeners that write each user change straight into the SequentialAnalysisFile subject
 * and then fire a subject reset tagged with this class, which subjectReset skips. Choosing a focal
 * master file instead fires a reset tagged with PanelSequentialAnalysis, which comes back through
 * subjectReset into loadFromSubject. That call rebuilds the break code choices from the file's
 * codes and clears the other selections. The Reset action clears the same settings directly.
 */
package mq.psy.jwatch.ui.tabpanel.sequentialanalysis;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

import mq.psy.jwatch.admin.JWatchApp;
import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.CodeMap;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.core.loadsavers.FMFLoadSaver;
import mq.psy.jwatch.ui.PanelScrollableTable;
import mq.psy.jwatch.ui.TabletPanel;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.tablemodel.TableModelModifiedIgnored;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;
import mq.psy.jwatch.util.AppResource;
import mq.psy.jwatch.util.FileFormatFilter;

/**
 * A TabletPanel for inputting the general parameters needed for sequential
 * analysis, including the code for Out of Sight <br>
 * and indicators for modifiable behaviors<br>
 * Note that one part of this panel, omitting behavior types, requires the
 * designation of a focal master file
 *
 * @see mq.psy.jwatch.core.files.sequentialanalysis.SequentialAnalysisFile
 */
public class PanelGeneral extends TabletPanelImpl implements TabletPanel {

    public final static String RESULT_SUBFOLDER = "results";
    private JLabel _generalLA = new JLabel();
    private JTextField _fmfTF = new JTextField();
    private JLabel _fmfLA = new JLabel();
    private JButton _fmfBT = new JButton(AppResource.smallIconFor(this,"document"));
    private JLabel _mod_ignoredLA = new JLabel();
    private PanelScrollableTable _modifiedIgnoredTablePN = new PanelScrollableTable();
    /**
     * Installed on the code table in jbInit; loadFromSubject and doReset call setRowsCached(false)
     * and then fireTableDataChanged after replacing the subject's modified and ignored lists, so
     * the table is told to refresh from the new state.
     */
    private TableModelModifiedIgnored _model = new TableModelModifiedIgnored();
    private JLabel _oosLA = new JLabel();
    private JComboBox<String> _oosCB = new JComboBox<String>();
    private JRadioButton _talliedRB = new JRadioButton();
    private JRadioButton _ignoredRB = new JRadioButton();
    private JLabel _behaviorLA = new JLabel();
    private JLabel _talliedLA = new JLabel();
    private JLabel _ignoredLA = new JLabel();
    private GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * Read during field initialization, before the constructor body runs, so it is already set
     * when setToolTips and the Reset action's long label use it.
     */
    Properties tooltips = getTabletFrame().getTooltips();

    /**
     * Constructor
     */
    public PanelGeneral() {
        // A failure while building the layout is only printed, so the panel is still constructed,
        // possibly with part of its layout missing.
        try {
            jbInit();
            setToolTips();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getLabel() {
        // The cast requires the tablet root to be a JWatchTabletRootPanel; any other root type
        // throws ClassCastException here.
        return ((JWatchTabletRootPanel) getTabletRoot()).getLabel();
    }

    protected void setToolTips() {
        // Each text comes from a key in the tooltips properties; a missing key yields null, and
        // Swing shows no tooltip for a null text.
        _fmfTF.setToolTipText(tooltips.getProperty("PanelGeneral.FocalAnalysisMaster"));
        _fmfBT.setToolTipText(tooltips.getProperty("PanelGeneral.FocalAnalysisMasterIcon"));
        _modifiedIgnoredTablePN.setToolTipText(tooltips.getProperty("PanelGeneral.TableModelModifiedIgnored"));
        _modifiedIgnoredTablePN.getCodeDescriptionTable().setToolTipText(tooltips.getProperty("PanelGeneral.TableModelModifiedIgnored"));
        _oosCB.setToolTipText(tooltips.getProperty("PanelGeneral.Oos"));
        _talliedRB.setToolTipText(tooltips.getProperty("PanelGeneral.Tallied"));
        _ignoredRB.setToolTipText(tooltips.getProperty("PanelGeneral.Ignored"));
    }

    void jbInit() throws Exception {
        _generalLA.setText("Specify general parameters for subsequent sequential analysis: ");

        _fmfLA.setText("Focal Master File: ");

        _mod_ignoredLA.setText("Modified and ignored behaviors: ");

        _oosLA.setText("Break code (ex. out of sight): ");

        _behaviorLA.setText("Repeated key codes are: ");
        _talliedLA.setText("tallied");
        _ignoredLA.setText("ignored");

        // Tallied is the starting choice, matching the true value that loadFromSubject and doReset
        // write with setCanBehaviorFollowSelf.
        _talliedRB.setSelected(true);

        // The group keeps the two radio buttons mutually exclusive; their captions are separate
        // labels, so clicking a caption does not change the selection.
        ButtonGroup group = new ButtonGroup();
        group.add(_talliedRB);
        group.add(_ignoredRB);

        // The listener in setupForEvents attaches to whatever model the table holds at that
        // moment, which is this one.
        _modifiedIgnoredTablePN.getCodeDescriptionTable().setModel(_model);
        _modifiedIgnoredTablePN.setPreferredSize(new Dimension(453,100));

        // The nested panel keeps the behavior label, both radio buttons and their captions
        // together in a single cell of the outer grid, next to the break code box.
        JPanel behaviorPA = new JPanel();
        behaviorPA.setLayout(new GridBagLayout());
        behaviorPA.add(_behaviorLA, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 8, 4, 1), 0, 0));
        behaviorPA.add(_talliedRB, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 0), 0, 0));
        behaviorPA.add(_talliedLA, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 1, 4, 0), 0, 0));
        behaviorPA.add(_ignoredRB, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 4, 0), 0, 0));
        behaviorPA.add(_ignoredLA, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 1, 4, 0), 0, 0));

        setLayout(gridBagLayout);
        add(_generalLA, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 4, 4, 2), 0, 0));
        add(_fmfLA, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 2), 0, 0));
        add(_fmfTF, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 2, 4, 2), 0, 4));
        // Negative internal padding makes the icon button smaller than its preferred size.
        add(_fmfBT, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 2, 4, 2), -30, -6));
        add(_mod_ignoredLA, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 2), 0, 0));
        // Together with the text field's weightx, the table's weights and BOTH fill give it the
        // extra space when the panel is resized.
        add(_modifiedIgnoredTablePN, new GridBagConstraints(0, 3, 4, 1, 1.0, 0.5
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(4, 4, 4, 2), 0, 0));
        add(_oosLA, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 2), 0, 0));
        add(_oosCB, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 2), 0, 0));
        add(behaviorPA, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 0), 0, 0));

    }

    /**
     * Adds the default actions to this panel's list of actions.
     */
    @Override
    public void createDefaultActions() {
        // Calling super first keeps the inherited actions, and Reset is appended after them.
        super.createDefaultActions();

        // reset
        mq.psy.jwatch.ui.action.Action a = new mq.psy.jwatch.ui.action.Action(this) {

            @Override
            public boolean canExecute() {
                // Reset is always enabled, even before a focal master file is chosen.
                return true;
            }

            @Override
            public void run() {
                doReset();
            }

            @Override
            public String getLabel() {
                return "Reset";
            }

            @Override
            public String getLongLabel() {
                return tooltips.getProperty("PanelSequentialAnalysis.Reset");
            }
        };
        this.actions.add(a);

    }

    /**
     * Undo data set for this panel.
     */
    protected void doReset() {
        // Clearing a non-empty field triggers the document listener's removeUpdate, which calls
        // fireActionsChanged.
        _fmfTF.setText("");
        ((SequentialAnalysisFile) getSubject()).setFocalMasterFile(null);
        // JComboBox rejects index 0 when it has no items, so the selection is only reset when
        // loadFromSubject has already filled it.
        if (_oosCB.getItemCount() > 0) {
            _oosCB.setSelectedIndex(0);
        }
        ((SequentialAnalysisFile) getSubject()).setOutOfSightCode("<none>");
        ((SequentialAnalysisFile) getSubject()).setIgnored(new ArrayList<String>());
        ((SequentialAnalysisFile) getSubject()).setModified(new ArrayList<String>());
        _model.setRowsCached(false);
        _model.fireTableDataChanged();
        _talliedRB.setSelected(true);
        ((SequentialAnalysisFile) getSubject()).setCanBehaviorFollowSelf(new Boolean(true));
        // Tagging the reset with this class makes this panel's own subjectReset return early,
        // while the other listeners still reload.
        getTabletRoot().fireSubjectReset(PanelGeneral.class);
    }

    /**
     * Add missing event handlers needed for panel.
     */
    @Override
    public void setupForEvents() {

        super.setupForEvents();

        _fmfBT.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                doSelectFocalMasterFile(_fmfTF);
            }
        });

        // Only insertions and removals change the path text, so only those refresh the actions;
        // changedUpdate reports attribute changes, which are ignored.
        DocumentListener doActionsChangedListener = new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                fireActionsChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                fireActionsChanged();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        };
        _fmfTF.getDocument().addDocumentListener(doActionsChangedListener);

        _oosCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                JComboBox cb = (JComboBox) (e.getSource());
                String oos = (String) (cb.getSelectedItem());

                ((SequentialAnalysisFile) getSubject()).setOutOfSightCode(oos);
                getTabletRoot().fireSubjectReset(PanelGeneral.class);
            }
        });


        _talliedRB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                JRadioButton cb = (JRadioButton) (e.getSource());
                // The subject is written only when this button ends up selected, so it matches the
                // button the group leaves selected.
                if (cb.isSelected()) {
                    ((SequentialAnalysisFile) getSubject()).setCanBehaviorFollowSelf(new Boolean(true));
                    getTabletRoot().fireSubjectReset(PanelGeneral.class);
                }
            }
        });

        _ignoredRB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                JRadioButton cb = (JRadioButton) (e.getSource());
                if (cb.isSelected()) {
                    ((SequentialAnalysisFile) getSubject()).setCanBehaviorFollowSelf(new Boolean(false));
                    getTabletRoot().fireSubjectReset(PanelGeneral.class);
                }
            }
        });

        JTable table = _modifiedIgnoredTablePN.getCodeDescriptionTable();
        // The model is held as a final local so the anonymous listener below can read cell values
        // from it.
        final TableModel tm = table.getModel();

        tm.addTableModelListener(new javax.swing.event.TableModelListener() {

            public void tableChanged(javax.swing.event.TableModelEvent e) {
                // Only single-row edits are handled; fireTableDataChanged reports rows 0 to
                // Integer.MAX_VALUE, so the refreshes in loadFromSubject and doReset stop here and
                // do not touch the subject's lists.
                if (e.getFirstRow() != e.getLastRow()) {
                    return; // only concerned with a change on 1 row
                }
                // A structure change reports row -1 as both first and last row, so it passes the
                // check above and is dropped here.
                if (e.getFirstRow() < 0) {
                    return;

                }
                // Column 0 holds the code key, and columns 2 and 3 hold the modified and ignored
                // flags; ticking column 3 on a row whose key is "X" calls addIgnored("X"). Edits
                // to any other column, or events covering all columns, change nothing.
                String code = (String) tm.getValueAt(e.getFirstRow(), 0);
                if (e.getColumn() == 2) {

                    if (((Boolean) tm.getValueAt(e.getFirstRow(), 2)).booleanValue()) {

                        ((SequentialAnalysisFile) getSubject()).addModified(code);
                        getTabletRoot().fireSubjectReset(PanelGeneral.class);
                    } else {
                        ((SequentialAnalysisFile) getSubject()).removeModified(code);
                        getTabletRoot().fireSubjectReset(PanelGeneral.class);
                    }
                } else {

                    if (e.getColumn() == 3) {
                        if (((Boolean) tm.getValueAt(e.getFirstRow(), 3)).booleanValue()) {

                            ((SequentialAnalysisFile) getSubject()).addIgnored(code);
                            getTabletRoot().fireSubjectReset(PanelGeneral.class);
                        } else {

                            ((SequentialAnalysisFile) getSubject()).removeIgnored(code);
                            getTabletRoot().fireSubjectReset(PanelGeneral.class);

                        }
                    }
                }
            }
        });
    }

    /**
     * Selection and loading of the focal master file.
     */
    protected void doSelectFocalMasterFile(JTextField field) {
        // The dialog opens at the application's last selection path, and an approved choice
        // updates that path, so the next dialog starts where the user last picked a file.
        String selectionDir = JWatchApp.getCurrent().getSelectionPath();
        JFileChooser fc = new JFileChooser(selectionDir);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Only files matching the format the broker registers for FocalMasterFile are offered.
        fc.setFileFilter(new FileFormatFilter(LoadSaveBroker.getformatFor(FocalMasterFile.class))); // files this panel can load

        int returnVal = fc.showOpenDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            java.io.File file = fc.getSelectedFile();

            JWatchApp.getCurrent().setSelectionPath(file);

            FMFLoadSaver loader = new FMFLoadSaver();
            FocalMasterFile fmf = new FocalMasterFile();
            LoadSaveOption lso = new LoadSaveOption(fmf,
                    FMFLoadSaver.getFileFormat(), file);
            try {
                // The file is loaded into a new FocalMasterFile; on failure the error is shown and
                // the method returns before the field or the subject change, so the previous
                // choice stays in effect.
                loader.loadFromFile(lso);
            } catch (LoadSaveException lse) {
                showLoadSaveException(lse, "Loading Focal Master File");
                return;
            }
            field.setText(file.getAbsolutePath());
            ((SequentialAnalysisFile) getSubject()).setFocalMasterFile(fmf);
            // The reset is tagged with PanelSequentialAnalysis rather than this class, so this
            // panel's subjectReset does not return early; it calls loadFromSubject, which rebuilds
            // the break code list from the new file.
            getTabletRoot().fireSubjectReset(PanelSequentialAnalysis.class);
        }
    }

    /**
     * Loads the data for this panel from the subject component. If the focal
     * master file exists, its codes become the break code choices and the
     * selections are reset.
     */
    @Override
    public void loadFromSubject() {
        // The table model gets the subject before the early return, so the table tracks the
        // subject even when no focal master file is set.
        _model.setSubject(getSubject());
        FocalMasterFile fmf = ((SequentialAnalysisFile) getSubject()).getFocalMasterFile();
        // With no file, or a file that does not exist, the break code list and all current
        // selections are left as they are.
        if (fmf == null || (!fmf.exists())) {
            return;
        }
        java.util.List behaviors = fmf.getCodeMaps(true);
        String[] choices = new String[behaviors.size() + 1];
        choices[0] = "<none>";
        for (int i = 0; i < behaviors.size(); i++) {
            // Codes keep the order returned by getCodeMaps(true), each shown by its key.
            choices[i + 1] = ((CodeMap) (behaviors.get(i))).getCode().getKey();
        }
        _oosCB.removeAllItems();
        // A new model replaces the old items in one step rather than adding them one by one.
        _oosCB.setModel(new javax.swing.DefaultComboBoxModel<String>(choices));

        // Every successful load clears the break code, the modified and ignored lists and the
        // tallied choice, so any reset that another panel sends discards these earlier settings.
        _oosCB.setSelectedIndex(0);
        ((SequentialAnalysisFile) getSubject()).setOutOfSightCode("<none>");
        ((SequentialAnalysisFile) getSubject()).setIgnored(new ArrayList<String>());
        ((SequentialAnalysisFile) getSubject()).setModified(new ArrayList<String>());
        _model.setRowsCached(false);
        _model.fireTableDataChanged();
        _talliedRB.setSelected(true);
        ((SequentialAnalysisFile) getSubject()).setCanBehaviorFollowSelf(new Boolean(true));
    }

    /** Update data fields in panel based on changes in data model.
    
     * @param sender The data component at the bottom of the subject chain.
     */
    @Override
    public void subjectReset(Class sender) {
        // Comparing class names lets the panel skip resets it fired itself; all other senders,
        // including the focal master file chooser, lead to a full reload.
        if (sender.getName().equals(PanelGeneral.class.getName())) {
            return; // We were the sender; no need to do anything
        }
        loadFromSubject();
    }
}
