/*
 * Shows the question-and-answer panel inside a scroll pane and offers Back and Next actions. Each
 * direction first asks the tablet root to update the subject, then changes tab. Next skips one
 * extra tab when the subject has a video file, so the following tab is reached only when there is
 * no video. Each time the tab is shown, the view scrolls back to the top and the first answer
 * field gets focus.
 */
package mq.psy.jwatch.ui.tabpanel.datacapture;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import mq.psy.jwatch.core.files.FocalDataFile;
import mq.psy.jwatch.ui.TabbedTabletPane;
import mq.psy.jwatch.ui.TabletPanelImpl;
import mq.psy.jwatch.ui.action.Action;
import mq.psy.jwatch.ui.tabpanel.JWatchTabletRootPanel;

import quicktime.io.QTFile;

public class PanelFocalQuestionAnswers extends TabletPanelImpl {

	JLabel answersLabelST = new JLabel();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	PanelQuestionAnswers questionAnswersPN = new PanelQuestionAnswers();
	JScrollPane questionAnswersSP = new JScrollPane();
	Properties tooltips = getTabletFrame().getTooltips();

	/**
	 * Construct the panel
	 */
	public PanelFocalQuestionAnswers() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void createDefaultActions() {
		super.createDefaultActions();

		// Configure the Back Action
		Action action = new Action(this) {
			public void run() {
				doBack();
			}

			public String getLabel() {
				return "< Back";
			}

			public String getLongLabel() {
				return tooltips.getProperty("PanelFocalQuestionAnswers.BackAction");
			}
		};
		actions.add(action);

		// Configure the NEXT action
		action = new Action(this) {
			public void run() {
				doNext();
			}

			public String getLabel() {
				return "Next >";
			}

			public String getLongLabel() {
				return tooltips.getProperty("PanelFocalQuestionAnswers.NextAction");
			}
		};
		actions.add(action);
	}

	public void doNext() {
		// CONTINUE TO THE NEXT TAB
		getTabletRoot().fireUpdateSubject();
		doNextTabbedSibling();
	}

	public void doBack() {
		getTabletRoot().fireUpdateSubject();
		doBackTabbedSibling();
	}

	public String getLabel() {
		return ((JWatchTabletRootPanel) getTabletRoot()).getLabel();
	}

	/**
	 * Component initialization
	 */
  void jbInit() throws Exception {

		answersLabelST.setText("Please answer the following questions:");

		this.setLayout(gridBagLayout1);
		this.add(answersLabelST, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		    , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2
		    , 10, 0), 0, 0));
		this.add(questionAnswersSP, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
		    , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 2
		    , 2), 0, 0));
		questionAnswersSP.setViewportView(questionAnswersPN);
    // The view starts at the top-left. setActive resets it again every time the tab is shown.
    questionAnswersSP.getViewport().setViewPosition(new Point(0, 0));
    questionAnswersSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	}

  @Override
	public void setActive() {
    super.setActive();
      SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            questionAnswersSP.getViewport().setViewPosition(new Point(0,0));
            // This needs at least one answer panel. With an empty qaPanels array the deferred task
            // would throw.
            questionAnswersPN.qaPanels[0].answerEF.requestFocusInWindow();
          }
      });
	}

  /* (non-Javadoc)
  * @see mq.psy.jwatch.ui.TabletPanelImpl#setupForEvents()
  */
  @Override
  public void setupForEvents() {
    super.setupForEvents();
  }

  // CONDITIONAL VIDEO SELECTION NEXT HANDLER
  public void doNextTabbedSibling() {
    int index = tabIndexOfThis();
    FocalDataFile dat = (FocalDataFile) getSubject();
    QTFile qtFile = dat.getVideoFile();
    TabbedTabletPane tp = getTabbedParent();
    // If this tab is at index 2, a subject without a video file goes to tab 3, and one with a
    // video file goes to tab 4, skipping tab 3.
    if (qtFile == null) tp.setSelectedIndex(index + 1);
    else tp.setSelectedIndex(index + 2);
    // The tab is enabled after it is selected, so the page just reached can be used.
    tp.enableSelectedTab();
  }

}
