package com.inet.lib.search;

import java.awt.Rectangle;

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
                    // scrollRectToVisible expects the component's own coordinates,
                    // so the rectangle starts at 0,0 and covers the component's size.
                    compLabel.scrollRectToVisible(new Rectangle(compLabel.getSize()));
                }
            }
        });
    }

    public String getPathName() {
     // this step has no interface for the user
        return null;
    }

}
