/*
 * Selects a fixed JList index, but only while the list is showing. The index is the model position
 * recorded at indexing time, and the step has no path name.
 */
package com.inet.lib.search;

import javax.swing.JList;

public class StepSelectListEntry implements ShowStep {
    
    private JList jList;
    private int index;

    public StepSelectListEntry(JList jList, int index) {
        this.jList = jList;
        this.index = index;
    }
    
    public void performShowStep() {
        if(jList.isShowing())
            jList.setSelectedIndex(index);
        
    }

    public String getPathName() {
        // this step is never shown to a user
        return null;
    }

}
