/*
 * Shows two buttons that open dialogs listing the behaviors and the modifiers of the focal master
 * file held by the current focal data file subject. loadFromSubject builds new table models from
 * that master file, enables each button only when its model has rows, and either passes the new
 * models to existing dialogs or closes dialogs whose table is now empty. Pressing a button first
 * reloads the master file from disk if its timestamp is newer than the last one seen, then opens a
 * dialog on the current model. Every dialog close path fires a "buttons" property change from
 * false to true.
 */
package mq.psy.jwatch.ui.tabpanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveException;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.swing.dialog.JViewDialog;
import mq.psy.jwatch.ui.tablemodel.TableModelViewBehavior;
import mq.psy.jwatch.ui.tablemodel.TableModelViewModifier;
import mq.psy.jwatch.util.AppResource;

public class PanelDataCaptureButtons extends TabletPanelImpl{
    protected JButton behaviorPB = new JButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private TableModelViewBehavior behaviorModel;
    private TableModelViewModifier modifierModel;
    private JViewDialog behaviorDialog;
    private JViewDialog modifierDialog;
    protected JButton modifierPB = new JButton();
    /**
     * Set during field initialisation, before the constructor body runs, so getTabletFrame must
     * already return a frame when this panel is built; setToolTips reads its keys from here.
     */
    private Properties tooltips = getTabletFrame().getTooltips();
    /**
     * Holds the master file's lastModified value at the last reload in validateFocalMasterFile; it
     * starts at 0, so the first check reloads any file with a positive timestamp.
     */
    private long _lastModifiedFmf;

    /**
     * Layout is built before the tooltips are set; any exception is printed rather than thrown, so
     * construction still finishes.
     */
    public PanelDataCaptureButtons() {
        try {
            jbInit();
            setToolTips();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void setToolTips(){
        setToolTipText(tooltips.getProperty("PanelDataCaptureButtons"));
        behaviorPB.setToolTipText(tooltips.getProperty("PanelDataCaptureButtons.behaviorPB"));
        modifierPB.setToolTipText(tooltips.getProperty("PanelDataCaptureButtons.modifierPB"));
    }

    /**
     * The buttons only do something once this has run, because both action listeners are attached
     * here and not in the constructor.
     */
    public void setupForEvents(){
        super.setupForEvents();
        
        behaviorPB.setMnemonic('B');
        ActionListener bListener = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    doViewBehaviors();
                }
            };
        behaviorPB.addActionListener(bListener);
        
        modifierPB.setMnemonic('M');
        ActionListener mListener = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    doViewModifiers();
                }
            };
        modifierPB.addActionListener(mListener);
        
        // On Mac the same listeners are also bound to Alt+B and Alt+M across the whole window.
        if (AppResource.isRunningOnMac()){
            behaviorPB.registerKeyboardAction(bListener,
		       KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_MASK),
		       JComponent.WHEN_IN_FOCUSED_WINDOW);
            modifierPB.registerKeyboardAction(mListener,
		       KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_MASK),
		       JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

    }
    
    private void jbInit() throws Exception{
        behaviorPB.setText("Behaviors");
        modifierPB.setText("Modifiers");
        setLayout(gridBagLayout1);
        add(behaviorPB, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
        add(modifierPB, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(10, 0, 0, 0), 12, 0));
    }

    /**
     * Both buttons are disabled first, so a missing master file or an empty table leaves them
     * disabled. For example, with 3 behavior rows and 0 modifier rows, Behaviors is enabled,
     * Modifiers stays disabled, and an existing modifier dialog is closed with a "buttons" event.
     */
    @Override
    public void loadFromSubject() {
        FocalDataFile subject = (FocalDataFile) getSubject();
        FocalMasterFile fmf = subject.getFocalMasterFile();
        behaviorPB.setEnabled(false);
        modifierPB.setEnabled(false);
        if(fmf.exists()){
            behaviorModel = new TableModelViewBehavior();
            modifierModel = new TableModelViewModifier();
            behaviorModel.setSubject(fmf);
            modifierModel.setSubject(fmf);
            if (behaviorModel.getRowCount() > 0){
                behaviorPB.setEnabled(true);
            }
            if (modifierModel.getRowCount() > 0){
                modifierPB.setEnabled(true);
            }
            // Only null is checked, not whether the dialog is showing, so a dialog that was closed
            // earlier still gets the new model, or gets doClose and another "buttons" event.
            if (behaviorDialog != null){
                if (behaviorModel.getRowCount() > 0){
                    behaviorDialog.setTableModel(behaviorModel);
                }else{
                    behaviorDialog.doClose();
                    firePropertyChange("buttons",false,true);
                }
            }
            if (modifierDialog != null){
                if (modifierModel.getRowCount() > 0){
                    modifierDialog.setTableModel(modifierModel);
                }else{
                    modifierDialog.doClose();
                    firePropertyChange("buttons",false,true);
                }
            }
        }else if (isBehaviorShowing() || isModifierShowing()) {
            doHide();
        }
    }
    
    /**
     * Does nothing while a behavior dialog is showing, so repeated clicks never open a second one.
     * validateFocalMasterFile can call loadFromSubject and replace behaviorModel, so the dialog is
     * built after that call and gets the current model.
     */
    protected void doViewBehaviors() {
        if (!isBehaviorShowing()){
			validateFocalMasterFile();
            behaviorDialog = new JViewDialog(getTabletFrame(),"Behaviors",behaviorModel);
            behaviorDialog.setLocationRelativeTo(this);
            behaviorDialog.show();
            // Both the close button and the window's own close fire "buttons", so listeners learn
            // of either way of dismissing the dialog.
            behaviorDialog.getCloseButton().addMouseListener(new MouseListener(){
                public void mousePressed(MouseEvent me){}
                public void mouseReleased(MouseEvent me){}
                public void mouseEntered(MouseEvent me){}
                public void mouseExited(MouseEvent me){}
                public void mouseClicked(MouseEvent me){
                    firePropertyChange("buttons",false,true);
                }
            });
            behaviorDialog.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e){
                    firePropertyChange("buttons",false,true);
                }
            });
        }
    }
    
    /**
     * Mirrors doViewBehaviors for the modifier dialog and its model.
     */
    protected void doViewModifiers(){
        if (!isModifierShowing()){
            validateFocalMasterFile();
            modifierDialog = new JViewDialog(getTabletFrame(),"Modifiers",modifierModel);
            modifierDialog.setLocationRelativeTo(this);
            modifierDialog.show(); 
            modifierDialog.getCloseButton().addMouseListener(new MouseListener() {
                public void mousePressed(MouseEvent me) {}
                public void mouseReleased(MouseEvent me) {}
                public void mouseEntered(MouseEvent me) {}
                public void mouseExited(MouseEvent me) {}

                public void mouseClicked(MouseEvent me) {
                    firePropertyChange("buttons",false,true);
                }
            });

            modifierDialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    firePropertyChange("buttons",false,true);
                }
            });
        }
    }

    /**
     * Each showing dialog is closed and fires its own event, so two "buttons" events are fired
     * when both dialogs are open.
     */
    public void doHide() {
        if (isBehaviorShowing()) {
            behaviorDialog.doClose();
            firePropertyChange("buttons",false,true);
        }
        if (isModifierShowing()){
            modifierDialog.doClose();
            firePropertyChange("buttons",false,true);
        }
    }
    
    public JButton getBehaviorsButton(){
        return behaviorPB;
    }
    
    public JButton getModifiersButton(){
        return modifierPB;
    }

    /**
     * False before the first dialog is created and after it stops showing.
     */
    protected boolean isBehaviorShowing() {
        return ((behaviorDialog != null) && behaviorDialog.isShowing());
    }

    protected boolean isModifierShowing() {
        return ((modifierDialog != null) && modifierDialog.isShowing());
    }
    
    /**
     * Reloads only when the file is newer than the stored timestamp. For example, with 1000 stored
     * and a file at 1500, the value becomes 1500, a new master file is loaded with the same format
     * and handle, set on the subject, and the models are rebuilt; a later call with the file still
     * at 1500 returns at once.
     */
    protected void validateFocalMasterFile() {
        FocalDataFile subject = (FocalDataFile) getSubject();
        FocalMasterFile fmf = subject.getFocalMasterFile();
        if( fmf.getFileHandle().lastModified() <= _lastModifiedFmf ) return;
        FocalMasterFile newFmf = new FocalMasterFile();
        LoadSaveOption option = new LoadSaveOption
            (newFmf, fmf.getFormat(), fmf.getFileHandle());
        try {
            LoadSaveBroker.load(option);
        } catch (LoadSaveException e) {
            showLoadSaveException(e, "Loading Focal Master File");
            return;
        }
        _lastModifiedFmf = fmf.getFileHandle().lastModified();
        subject.setFocalMasterFile(newFmf);
        // Rebuilds both models and the button states from the new master file.
        loadFromSubject();
    }
}
