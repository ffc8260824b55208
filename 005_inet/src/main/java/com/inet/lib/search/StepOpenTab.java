/*
 * Selects a fixed tab index in a JTabbedPane, but only while the pane is showing. It also supplies
 * that tab's title as the path name of entries found inside the tab.
 */
package com.inet.lib.search;

import javax.swing.JTabbedPane;

public class StepOpenTab implements ShowStep {

    private int index;
    private JTabbedPane tabbedPane;

    public StepOpenTab( JTabbedPane tabbedPane, int index) {
        this.tabbedPane = tabbedPane;
        this.index = index;
    }
    
    public void performShowStep() {
        if(tabbedPane.isShowing()){
            tabbedPane.setSelectedIndex(index);
        }      
    }

    public String getPathName() {
        // The title is read on each call, so a tab renamed after indexing reports its current
        // title. The stored index must still exist in the pane.
        return tabbedPane.getTitleAt(index);
    }

}
