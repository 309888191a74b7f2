package mq.psy.jwatch.ui.action;

import mq.psy.jwatch.ui.TabletPanel;

/**
 * Save action that always asks for a new location.
 */
public class SaveAsAction extends SaveAction {

    public SaveAsAction(TabletPanel panel) {
        super(panel);
    }

    @Override
    public String getLabel() {
        return SAVE_AS_LABEL;
    }
}
