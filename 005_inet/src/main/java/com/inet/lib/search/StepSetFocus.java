package com.inet.lib.search;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class StepSetFocus implements ShowStep {

    private JComponent compLabel;

    public StepSetFocus(JComponent compLabel){
        this.compLabel=compLabel;
    }
    
    public void performShowStep() {
        // run later on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if(compLabel.isShowing()){
                    compLabel.requestFocusInWindow();
                    // getBounds is in parent coordinates while scrollRectToVisible expects the
                    // component's own, so the scroll may miss for components not placed at 0,0.
                    compLabel.scrollRectToVisible(compLabel.getBounds());
                }
            }
        });
    }

    public String getPathName() {
     // this step has no interface for the user
        return null;
    }

}
