/*
 * Shows a table model in a non-modal dialog, with a scrollable table above a right-aligned Close
 * button. The constructor reads the tooltip properties from the owner frame, installs the model,
 * builds the layout, packs, and only then places the dialog near the top-right of the screen.
 * Close and the window's own close control both hide the dialog without disposing it, so a caller
 * can show it again and swap its contents through setTableModel.
 */
package mq.psy.jwatch.ui.swing.dialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

import mq.psy.jwatch.ui.PanelScrollableTable;
import mq.psy.jwatch.ui.TabletFrame;

/**
 *
 * Description:
 *
 *  A non-modal JDialog that shows a table model with a Close button.
 *
 */

public class JViewDialog extends JDialog {


    /**
     * Gap in pixels between the dialog's right edge and the right edge of the screen.
     */
    private static final int HORIZONTAL_POSITION = 20;

    PanelScrollableTable scrollTablePN = new PanelScrollableTable();
    JPanel viewPN  = new JPanel();
    JButton closePB  = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    /**
     * Preferred size of the content panel; pack() sizes the dialog from it.
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 150;

    /**
     * Taken from the owner frame in the constructor and read by setToolTips.
     */
    Properties tooltips;

    /**
     * The tooltips must be assigned before dialogInit, because setToolTips reads them. The dialog
     * must be positioned after dialogInit, because before pack() getSize() returns zero and the
     * dialog would sit at the screen edge.
     */
    public JViewDialog(TabletFrame frame, String title, TableModel model) {

        super(frame, title, false);
        tooltips = frame.getTooltips();
        dialogInit(frame, title, model);
        positionDialogTopRight();
    }

    /**
     * Example: on a 1920x1080 screen with a packed size of 210x180, x = 1920 - 210 - 20 = 1690 and
     * y = (1080 - 180) / 15 = 60. The size is first clamped to the screen, so an oversized dialog
     * is placed as if it were exactly screen-sized.
     */
    public void positionDialogTopRight() {

        // retrieve/initialize some measurements, screen width and height
        //
        Dimension screenSize = (Toolkit.getDefaultToolkit()).getScreenSize();
        Dimension frameSize = this.getSize();
        if(frameSize.height > screenSize.height) {
           frameSize.height = screenSize.height;
        }
        if(frameSize.width > screenSize.width) {
           frameSize.width = screenSize.width;
        }
        this.setLocation(screenSize.width - frameSize.width - HORIZONTAL_POSITION
            , (screenSize.height - frameSize.height) / 15);

    }

    /**
     * If jbInit or setToolTips throws, the stack trace is printed and pack() is skipped, so the
     * dialog keeps its unpacked size.
     */
    protected void dialogInit(TabletFrame frame, String title, TableModel model) {

        scrollTablePN.getCodeDescriptionTable().setModel(model);
        this.setDefaultCloseOperation(HIDE_ON_CLOSE);

        try
        {
            jbInit();
            setToolTips();
            pack();
        }
        catch (Exception ex) {ex.printStackTrace();}

    }

    protected void setToolTips() {
        // Properties.getProperty returns null for a missing key, and a null tooltip text shows no
        // tooltip on the button.
        closePB.setToolTipText(tooltips.getProperty("JViewDialog.closePB"));
    }

    public void jbInit() throws Exception
    {
        viewPN.setLayout(gridBagLayout1);
        closePB.setText("Close");
        closePB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doClose();
            }
        });
        viewPN.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        this.getContentPane().add(viewPN);
        // The button sits in grid row 1 with zero weight, so it keeps its natural size at the
        // bottom-right.
        viewPN.add(closePB, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));
        // The table panel sits in grid row 0 with weights of 1.0 and BOTH fill, so it takes all
        // extra space when the dialog is resized.
        viewPN.add(scrollTablePN, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    }

    public void doClose() {
        this.setVisible(false);
    }

    public JButton getCloseButton() {
        return closePB;
    }

    /**
     * After swapping the model, the table is stretched to the scroll panel's current width while
     * its own height is kept.
     */
    public void setTableModel(TableModel model) {
        scrollTablePN.getCodeDescriptionTable().setModel(model);

        Dimension tableSize = scrollTablePN.getCodeDescriptionTable().getSize();
        Dimension scrollSize = scrollTablePN.getSize();
        scrollTablePN.getCodeDescriptionTable().setSize(scrollSize.width, tableSize.height);
    }

}
