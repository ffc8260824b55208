package com.inet.lib.swing.progress;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Implementation of {@link IProgressModel} for ProgressRunner info.
 */
class ProgressModel extends DefaultBoundedRangeModel implements IProgressModel {

    /**
     * Null until the first setCurrentMessage call.
     */
    private String msg;

    public String getCurrentMessage() {
        return msg;
    }

    /**
     * @see IProgressModel#setCurrentMessage(java.lang.String)
     */
    public void setCurrentMessage( String msg ) {
        // The numeric value uses the inherited range, 0 to 100 by default, and setValue clamps to
        // it.
        this.msg = msg;
    }
}
