/*
 * Lays out a duration as three positive-integer fields for hours, minutes and seconds under HH, MM
 * and SS captions, with colon labels between the captions. The constructor flag decides whether
 * the fields can be edited. setupForEvents passes key presses in every field to the tablet root's
 * dirty-key listener. Other code reads and writes the values through the field getters.
 */
package mq.psy.jwatch.ui.tabpanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.swing.textfield.PositiveIntegerTextField;

public class PanelDuration extends TabletPanelImpl{
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel hoursColonST = new JLabel();
    private PositiveIntegerTextField hoursEF = new PositiveIntegerTextField(1);
    private JLabel minutesColonST = new JLabel();
    private PositiveIntegerTextField minutesEF = new PositiveIntegerTextField(1);
    private JLabel minutesST = new JLabel();
    private PositiveIntegerTextField secondsEF = new PositiveIntegerTextField(1);
    private JLabel secondsST = new JLabel();
    private JLabel hoursST = new JLabel();
    /**
     * Must be set before jbInit runs, because jbInit uses it for the fields' editable state.
     */
    private boolean _enable;

    public PanelDuration(boolean enable){
        _enable = enable;
        try{
            jbInit();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Columns 1, 3 and 5 hold the captions in row 0 and the fields in row 1; columns 2 and 4 hold
     * the colons in row 0 only. Each field has weightx 1.0, so extra width is shared equally, and
     * ipadx 30 makes each field 30 pixels wider than its minimum.
     */
    void jbInit() throws Exception{
        hoursST.setText("HH");
        hoursColonST.setText(":");
        minutesST.setText("MM");
        secondsST.setText("SS");
        minutesColonST.setText(":");
        this.setLayout(gridBagLayout1);
        this.add(hoursST, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 2, 0), 0, 0));
        this.add(minutesST, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 2, 0), 0, 0));
        this.add(secondsST, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 2, 0), 0, 0));
        this.add(hoursEF, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 0, 2), 30, 2));
        this.add(minutesEF, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 0, 2), 30, 2));
        this.add(secondsEF, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 0, 2), 30, 2));
        this.add(hoursColonST, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 2, 0), 0, 0));
        this.add(minutesColonST, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 2, 0), 0, 0));
        // Editability is fixed here at construction; nothing in this class changes it later.
        hoursEF.setEditable(_enable);
        minutesEF.setEditable(_enable);
        secondsEF.setEditable(_enable);
    }
    
    /**
     * Listeners are attached here, after the panel is part of a tablet root, since getTabletRoot
     * supplies the dirty-key listener.
     */
    public void setupForEvents(){
        super.setupForEvents();
        hoursEF.addKeyListener(getTabletRoot().getDirtyKeyListener());
        minutesEF.addKeyListener(getTabletRoot().getDirtyKeyListener());
        secondsEF.addKeyListener(getTabletRoot().getDirtyKeyListener());
    }
    
    public PositiveIntegerTextField getHoursTextField(){
        return hoursEF;
    }

    public PositiveIntegerTextField getMinutesTextField(){
        return minutesEF;
    }

    public PositiveIntegerTextField getSecondsTextField(){
        return secondsEF;
    }
}
