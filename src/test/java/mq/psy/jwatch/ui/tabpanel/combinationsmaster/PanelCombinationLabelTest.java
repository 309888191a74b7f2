/*
 * Drives the combinations master panels through the table, the Save action and combining. The
 * first test builds a frame and root panel and reaches the table model through panel fields. It
 * starts a master from a loaded focal master, edits rows through the model and runs Save from the
 * label panel's actions. It then reads the master back into the table, combines a data file with
 * it and checks the dirty flag. The second test returns no save path to show that postSave is
 * skipped on cancel, and the third lets a timer answer Yes to the save-changes dialog so that both
 * files are written.
 */
package mq.psy.jwatch.ui.tabpanel.combinationsmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mq.psy.jwatch.core.brokers.LoadSaveBroker;
import mq.psy.jwatch.core.code.Code;
import mq.psy.jwatch.core.files.CombinationsMasterFile;
import mq.psy.jwatch.core.files.FocalMasterFile;
import mq.psy.jwatch.core.loadsave.LoadSaveOption;
import mq.psy.jwatch.ui.TabletFrame;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.action.ActionUtilities;
import mq.psy.jwatch.ui.action.SaveAction;
import mq.psy.jwatch.ui.tablemodel.TableModelCombinationMasterFile;
import mq.psy.jwatch.util.FileFormat;

/**
 * Define Combinations: rows of the combinations table, their checks, and
 * Save writing the combinations master and the combined focal master; then
 * Combine Key Codes with it.
 */
public class PanelCombinationLabelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    @Test
    public void defineCombinationAndSave() throws Exception {
        TabletFrame frame = new TabletFrame("test");
        PanelCombinationMasterFile root = new PanelCombinationMasterFile();
        frame.addRoot("Combinations Master", root);
        // The label panel, its table panel and the model are reached through fields; the table
        // shows whatever subject the panel holds.
        PanelCombinationLabel cmfPN = root.combinationMasterPN.cmfPN;
        PanelCombinationTable tablePN = cmfPN.combinationTablePN;
        TableModelCombinationMasterFile model = tablePN.model;

        // New, from an existing focal master
        File fmfFile = write("study.fmf", "FileFormat=FMF1.0\nVersion=1.0\n"
                + "Behavior.a=Approach\nBehavior.f=Feed\nBehavior.r=Rest\n");
        // The panel's load returns a FocalMasterFile, and the new master is built from it.
        CombinationsMasterFile cmf = new CombinationsMasterFile(cmfPN.load(fmfFile));
        cmfPN.setSubject(cmf);

        // Add row, type a key and a name
        tablePN.doAddRow();
        // The row added above has a live editor on the description table; it is cancelled before
        // values go into the model directly.
        tablePN.combinePN.getCodeDescriptionTable().getCellEditor().cancelCellEditing();
        // The name column stays locked while the row has no key.
        assertFalse(model.isCellEditable(0, 1));
        model.setValueAt("x", 0, 0);
        model.setValueAt("Approach or feed", 0, 1);
        // The list is filed under a new Code("x"), and the model still finds it for the row keyed
        // x, showing it in column 2 as "a, f".
        cmf.getReplacedCodes().put(new Code("x"), cmf.getCodesList("a, f"));
        assertEquals(1, model.getRowCount());
        assertEquals("a, f", model.getValueAt(0, 2));

        // a second row may not reuse the key, nor use a separator
        tablePN.doAddRow();
        // isValid(value, row, column) rejects a key already used in row 0 and the separator ",",
        // and accepts an unused key.
        assertFalse(model.isValid("x", 1, 0));
        assertFalse(model.isValid(",", 1, 0));
        assertTrue(model.isValid("y", 1, 0));
        tablePN.combinePN.getCodeDescriptionTable().getCellEditor().cancelCellEditing();
        model.removeDummyRow();

        // changing a key keeps what it replaces
        model.setValueAt("c", 0, 0);
        assertEquals("c", model.getValueAt(0, 0));
        assertEquals("a, f", model.getValueAt(0, 2));

        // Save to a named file also writes the combined focal master
        File cmfFile = write("combo.cmf", "");
        // The empty file gives Save a path. setDirty(true) lets the later isDirty check show that
        // Save cleared the flag.
        cmf.setFileHandle(cmfFile);
        cmf.setDirty(true);
        // Every action among the panel's actions that is labelled SAVE_LABEL is run.
        for (Iterator i = cmfPN.getActions().iterator(); i.hasNext();) {
            Action a = (Action) i.next();
            if (a.getLabel().equals(SaveAction.SAVE_LABEL)) {
                a.run();
            }
        }
        assertFalse(cmf.isDirty());
        // The combined master is written beside combo.cmf as combo.fmf, with c named as in its
        // row.
        FocalMasterFile combined = cmfPN.load(new File(tmp.getRoot(), "combo.fmf"));
        assertEquals("Approach or feed", combined.getCodes().mapFor(new Code("c")).getValue().getName());
        assertEquals(2, combined.getCodeMaps(true).size());

        // the saved master reads back into the table
        CombinationsMasterFile reread = new CombinationsMasterFile();
        reread.setFileHandle(cmfFile);
        LoadSaveBroker.load(new LoadSaveOption(reread, LoadSaveBroker.getformatFor(reread), cmfFile));
        // Setting reread on the root refills the same model held above, and later edits go to
        // reread rather than cmf.
        root.setSubject(reread);
        assertEquals(1, model.getRowCount());
        assertEquals("a, f", model.getValueAt(0, 2));

        // Combine Key Codes of a data file with it
        PanelCombineKeyCode combineKeyCodePN = root.combinationMasterPN.combineKeyCodePN;
        // Entries a, r, f; the combined copy must read c, r, c and name combo.fmf.
        combineKeyCodePN.focalDataFileEF.setText(write("obs1.dat", "FocalMasterFile=" + fmfFile.getPath()
                + "\nStartTime=0\nStopTime=9000\n#BEGIN ENTRIES\n1000,a\n2000,r\n3000,f\n").getPath());
        combineKeyCodePN.combineDataFileEF.setText(tmp.newFolder("combined").getPath());
        combineKeyCodePN.doCombine();
        // join waits at most a minute; the file read below fails if nothing was written.
        combineKeyCodePN.getProcessor().join(60000);
        String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "combined/cobs1.dat").toPath()));
        assertTrue(out, out.contains("combo.fmf") && out.contains("\n1000,c\n2000,r\n3000,c\n"));

        // a name typed into its cell marks the master changed
        model.setValueAt("d", 0, 0);
        assertTrue(reread.isDirty());
        frame.dispose();
    }

    @Test
    public void cancelledSaveDoesNotPostSave() throws Exception {
        TabletFrame frame = new TabletFrame("test");
        PanelCombinationMasterFile root = new PanelCombinationMasterFile();
        frame.addRoot("Combinations Master", root);
        // A one-element array lets the anonymous subclass record the call from inside.
        final boolean[] posted = new boolean[1];
        SaveAction save = new SaveAction(root.combinationMasterPN.cmfPN) {
            protected File getSavePath(FileFormat fmt, String dfltPath) {
                return null; // the user cancels the file chooser
            }
            public boolean postSave() {
                posted[0] = true;
                return true;
            }
        };
        // With no save path the action returns before postSave.
        save.run();
        assertFalse(posted[0]);
        frame.dispose();
    }

    @Test
    public void yesToSaveChangesAlsoWritesCombinedMaster() throws Exception {
        TabletFrame frame = new TabletFrame("test");
        PanelCombinationMasterFile root = new PanelCombinationMasterFile();
        frame.addRoot("Combinations Master", root);
        File fmfFile = write("study.fmf", "FileFormat=FMF1.0\nVersion=1.0\nBehavior.a=Approach\nBehavior.f=Feed\n");
        CombinationsMasterFile cmf = new CombinationsMasterFile(root.combinationMasterPN.cmfPN.load(fmfFile));
        root.setSubject(cmf);
        cmf.setFileHandle(write("combo.cmf", ""));
        cmf.setDirty(true);
        // the user answers Yes to "Save changes?", as on New, Open or Exit
        Timer yes = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Window[] w = Window.getWindows();
                for (int i = 0; i < w.length; i++) {
                    // The timer runs on the event thread while doSaveChanges blocks on the modal
                    // dialog, and setting YES_OPTION closes the dialog with that answer. The cast
                    // assumes that the first component of the dialog's content pane is the
                    // JOptionPane.
                    if (w[i].isShowing() && w[i] instanceof JDialog) {
                        ((JOptionPane) ((JDialog) w[i]).getContentPane().getComponent(0))
                                .setValue(Integer.valueOf(JOptionPane.YES_OPTION));
                    }
                }
            }
        });
        yes.start();
        // true means the save went ahead with the answer the timer supplied.
        assertTrue(ActionUtilities.doSaveChanges(cmf, root));
        yes.stop();
        assertFalse(cmf.isDirty());
        // Answering Yes saves the master and also writes combo.fmf beside combo.cmf.
        assertTrue(new File(tmp.getRoot(), "combo.fmf").exists());
        frame.dispose();
    }
}
