/*
 * Asks, in a modal dialog, how many rows to insert and whether they go above the selection, below
 * it, or at the end of the table. A caller invokes one of the showDialog overloads. It resets the
 * close option to cancel, enables and selects the radio buttons, and puts "1" in the count field.
 * Its setVisible(true) call then blocks until OK, Cancel or the window close hides the dialog.
 * Afterwards the caller reads getDialogCloseOption, and on OK also getInsertionLocation and
 * getNumberofRows. Closing from the window frame leaves the option at CANCEL_OPTION, because the
 * reset happens before the dialog is shown.
 */
package mq.psy.jwatch.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import mq.psy.jwatch.ui.swing.textfield.PositiveIntegerTextField;

/**
 *
 * Description:
 *
 *  This is the dialog that asks the JWatch user how many rows to insert
 *   and where to insert rows (or the rows in the selected range) if there
 *   if a row selection.
 *
 */

public class JWatchInsertRowsDialog extends JDialog {

    /**
     * Preferred size of the content panel, used by pack().
     */
    private static final int WIDTH = 240;
    private static final int HEIGHT = 160;

    /**
     * The two values that dialogCloseOption can hold.
     */
    public static final  int OK_OPTION = 0;
    public static final  int CANCEL_OPTION = 1;

    /**
     * The dialog is positioned after pack(), so getSize() returns the packed size. If jbInit
     * throws, the trace is printed and the dialog is positioned at its unpacked size.
     */
    public JWatchInsertRowsDialog(JFrame frame) {

        super(frame,"Insert Rows", true);

        try {

            jbInit();
            pack();

        }

        catch (Exception ex) {ex.printStackTrace();}

        setDialogPosition();
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        setToolTips();

    }

    /**
     * Reset to CANCEL_OPTION on every showDialog call and changed only by doOK and doCancel.
     */
    private int dialogCloseOption = CANCEL_OPTION;

    /**
     * Location codes that showDialog accepts and getInsertionLocation returns.
     */
    public static final int INSERT_AT_END   = 0;
    public static final int INSERT_ABOVE    = 1;
    public static final int INSERT_BELOW    = 2;

    /**
     * Gap in pixels between the dialog's right edge and the right edge of the screen.
     */
    final static int position = 50;

    ButtonGroup buttonGroup = new ButtonGroup();
    JButton okPB            = new JButton("OK");
    JButton cancelPB        = new JButton("Cancel");
    JRadioButton aboveRB    = new JRadioButton("Above selection");
    JRadioButton belowRB    = new JRadioButton("Below selection");
    JRadioButton atEndRB    = new JRadioButton("At end of table");
    JLabel numberofRowsST      = new JLabel("Number of rows:");

    PositiveIntegerTextField numberofRowsEF
        = new PositiveIntegerTextField(4);

    JPanel insertDialogPN   = new JPanel();

    /**
     * The upper panel is a grid: the label and the count field share row 0, and the field alone
     * gets a horizontal weight so it takes the spare width. The three radio buttons stack in
     * column 0, rows 1 to 3. The lower panel right-aligns OK and then Cancel with a 10-pixel gap.
     */
    void jbInit() throws Exception {

        getContentPane().add(insertDialogPN);

        JPanel upperPanel = new JPanel();
        JPanel lowerPanel = new JPanel();

        insertDialogPN.setLayout(new BorderLayout());
        insertDialogPN.setPreferredSize(new Dimension(WIDTH, HEIGHT));

        insertDialogPN.add(upperPanel, java.awt.BorderLayout.NORTH);

        insertDialogPN.add(lowerPanel, java.awt.BorderLayout.SOUTH);

        upperPanel.setLayout(new GridBagLayout());
        upperPanel.add(numberofRowsST,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE
                    ,new Insets(4, 4, 2, 2), 0, 0));
        upperPanel.add(numberofRowsEF,
            new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                    ,new Insets(4, 0, 2, 4), 0, 0));

        upperPanel.add(aboveRB,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE
                    ,new Insets(2, 6, 2, 2), 0, 0));

        upperPanel.add(belowRB,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE
                    ,new Insets(2, 6, 2, 2), 0, 0));

        upperPanel.add(atEndRB,
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE
                    ,new Insets(2, 6, 2, 2), 0, 0));

        upperPanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(4,4,4,4),
                BorderFactory.createEtchedBorder()));

        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setVgap(2);
        flowLayout.setAlignment(FlowLayout.RIGHT);
        flowLayout.setHgap(10);

        lowerPanel.setLayout(flowLayout);
        lowerPanel.add(okPB);
        lowerPanel.add(cancelPB);
        lowerPanel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        okPB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {

                doOK();

            }
        });

        cancelPB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {

                doCancel();

            }
        });

        // Grouping the buttons makes selecting one deselect the others, which is what
        // setupInsertLocation relies on when it selects a single button.
        buttonGroup.add(belowRB);
        buttonGroup.add(aboveRB);
        buttonGroup.add(atEndRB);

    }

    /**
     * Example: on a 1280x1024 screen with a packed size of 250x190, x = 1280 - 250 - 50 = 980 and
     * y = (1024 - 190) / 15 = 55, using integer division.
     */
    private void  setDialogPosition() {

        // retrieve/initialize some measurements, screen width and height
        //
        Dimension screenSize = (Toolkit.getDefaultToolkit()).getScreenSize();
        Dimension frameSize = getSize();
        if(frameSize.height > screenSize.height) {
           frameSize.height = screenSize.height;
        }
        if(frameSize.width > screenSize.width) {
           frameSize.width = screenSize.width;
        }

        this.setLocation(screenSize.width - frameSize.width - position
            , (screenSize.height - frameSize.height) / 15);

    }

    /**
     * Shows the dialog with all three locations allowed; the above and below buttons still need
     * rowSelected to be enabled.
     */
    protected void showDialog(int insertLocation, boolean rowSelected)
    {

        showDialog(insertLocation, rowSelected, true, true, true);

    }

    /**
     * Shows the dialog with "at end" preselected and with above and below enabled.
     */
    public void showDialog()
    {

        showDialog(INSERT_AT_END, true);

    }

    /**
     * The order matters: the option is reset before showing, and setVisible(true) is last because
     * for a modal dialog it does not return until the dialog is hidden.
     */
    public void showDialog(int insertLocation
        , boolean rowSelected, boolean aboveEnabled, boolean belowEnabled
            , boolean atEndEnabled) {

        dialogCloseOption = CANCEL_OPTION;
        setupInsertLocation(insertLocation, rowSelected, aboveEnabled, belowEnabled, atEndEnabled);
        numberofRowsEF.setText("1");
        setVisible(true);

    }

    protected void setToolTips() {
        okPB.setToolTipText("Insert row(s)");
        cancelPB.setToolTipText("Cancel row insertion");
        aboveRB.setToolTipText("Insert row(s) above selection");
        belowRB.setToolTipText("Insert row(s) below selection");
        atEndRB.setToolTipText("Insert row(s) at end of table");
        numberofRowsEF.setToolTipText("Number of rows to insert");
    }

    /**
     * Above and below need both a row selection and their own flag to be enabled. A requested
     * location that is not available falls back to INSERT_AT_END. For example, INSERT_BELOW with
     * rowSelected false disables the below button and selects the at-end button. Any unknown
     * location code also selects the at-end button.
     */
    public void setupInsertLocation(int location, boolean rowSelected
        , boolean aboveEnabled, boolean belowEnabled, boolean atEndEnabled) {

        aboveRB.setEnabled(rowSelected && aboveEnabled);
        belowRB.setEnabled(rowSelected && belowEnabled);
        atEndRB.setEnabled(atEndEnabled);

        int myLocation = INSERT_AT_END;

        switch (location) {
          case INSERT_ABOVE:
            myLocation = rowSelected && aboveEnabled ? location : INSERT_AT_END;
            break;

          case INSERT_BELOW:
            myLocation = rowSelected && belowEnabled ? location : INSERT_AT_END;
            break;

         default:
            myLocation = INSERT_AT_END;
         }

        aboveRB.setSelected(myLocation==INSERT_ABOVE);
        belowRB.setSelected(myLocation==INSERT_BELOW);
        atEndRB.setSelected(myLocation==INSERT_AT_END);

    }

    /**
     * Checks the buttons in order: above, then below, then anything else. If no button is
     * selected, the result is INSERT_AT_END.
     */
    public int getInsertionLocation() {

        int result;

        if(aboveRB.isSelected()) result = INSERT_ABOVE;
        else
        if(belowRB.isSelected()) result = INSERT_BELOW;
        else result = INSERT_AT_END;

        return result;

    }

    /**
     * Text that does not parse as an integer falls back to 1. For example, "" and "abc" both give
     * 1, and so does " 3", because the Integer constructor does not trim spaces.
     */
    public int getNumberofRows() {

        int result;

        String rowsStr =numberofRowsEF.getText();
        try {
            Integer rows = new Integer(rowsStr);
            result = rows.intValue();
        }
        catch(NumberFormatException e) {
            result = 1;
        }

        return result;

    }

    /**
     * The option is set within the same button event, so it is in place when the blocked
     * showDialog call returns to its caller.
     */
    protected void doCancel() {

        this.setVisible(false);
        dialogCloseOption = CANCEL_OPTION;

    }

    protected void doOK() {

        this.setVisible(false);
        dialogCloseOption = OK_OPTION;

    }

    /**
     * Returns OK_OPTION only when the last showing ended through the OK button; otherwise it
     * returns CANCEL_OPTION.
     */
    public int getDialogCloseOption() {
        return dialogCloseOption;
    }
}
