package com.inet.lib.swing.model;

import javax.swing.DefaultListSelectionModel;

/**
  * Only a wrapper for the DefaultListSelectionModel. The method setWriteProtectionEnabled(boolean) 
  * switch the WriteProtection for the component on or off. The WriteProtection 
  * means no changes on the selection of the JList which use this LSM.
  */
public class ProtectableListSelectionModel extends DefaultListSelectionModel {
    private boolean writeprotected = false;
    /**
      * If the flag is set by <code>setWriteProtectionEnabled(true)</code> the Component 
      * is setted to read-only. If it's enabled the list doesn't permit any selection 
      * state changes.
      */
    public void setWriteProtectionEnabled(boolean enable) {
        this.writeprotected = enable;
    }
    /**
      * Return's the actual state of the protection of the Model.
      */
    public boolean isWriteProtectionEnabled() {
        return(this.writeprotected);
    }
    /**
     * While protection is on, every mutator below silently does nothing instead of failing. This
     * also covers index shifts from inserts and removals, so the selection can drift out of step
     * with the list data.
     */
    public void addSelectionInterval(int index0, int index1) {
        if(!this.writeprotected)
            super.addSelectionInterval(index0, index1);
    }
    public void insertIndexInterval(int index, int length, boolean before) {
        if(!this.writeprotected)
            super.insertIndexInterval(index, length, before);
    }
    public void removeIndexInterval(int index0, int index1) {
        if(!this.writeprotected)
            super.removeIndexInterval(index0, index1);
    }
    public void removeSelectionInterval(int index0, int index1) {
        if(!this.writeprotected)
            super.removeSelectionInterval(index0, index1);
    }
    public void setAnchorSelectionIndex(int anchorIndex) {
        if(!this.writeprotected)
            super.setAnchorSelectionIndex(anchorIndex);
    }
    public void setLeadSelectionIndex(int leadIndex) {
        if(!this.writeprotected)
            super.setLeadSelectionIndex(leadIndex);
    }
    public void setSelectionInterval(int index0, int index1) {
        if(!this.writeprotected)
            super.setSelectionInterval(index0, index1);
    }
    /**
     * The selection mode is frozen as well while protection is on.
     */
    public void setSelectionMode(int selectionMode) {
        if(!this.writeprotected)
            super.setSelectionMode(selectionMode);
    }
}
