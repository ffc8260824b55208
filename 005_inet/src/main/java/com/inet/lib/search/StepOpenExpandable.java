/*
 * Expands an ExpandableComponent, but only while it is showing. It serves as the opening step for
 * entries indexed inside that component and adds no path name.
 */
package com.inet.lib.search;

import com.inet.lib.swing.widgets.ExpandableComponent;

public class StepOpenExpandable implements ShowStep {

    private ExpandableComponent expandComp;

    public StepOpenExpandable( ExpandableComponent expandComp ) {
        this.expandComp = expandComp;
    }

    public void performShowStep() {
        if(expandComp.isShowing()){
            expandComp.setExpanded(true);
        }
    }

    public String getPathName() {
        // this step has no interface for the user
        return null;
    }

}
