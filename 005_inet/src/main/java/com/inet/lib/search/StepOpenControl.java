/*
 * Reveals a control described by an object array. With two or more elements, the first is a JList
 * and the second is the value to select in it. Otherwise the first element is a JToggleButton to
 * click. Elements of other types are turned into an IllegalStateException, both when showing and
 * when naming the step.
 */
package com.inet.lib.search;

import javax.swing.JList;
import javax.swing.JToggleButton;

public class StepOpenControl implements ShowStep {

    private Object[] activateObjects;

    public StepOpenControl(Object[] userData){
        activateObjects=userData;
    }
    
    public void performShowStep() {
        try{
            if(activateObjects.length>1){
                JList list=((JList)activateObjects[0]);
                if(list.isShowing()){
                    // Passing true also scrolls the list so the selected value is visible. The
                    // selection is skipped while the list is not showing.
                    list.setSelectedValue(activateObjects[1], true);
                }
            }
            else{
                JToggleButton toggleButton=(JToggleButton)activateObjects[0];
                if(toggleButton.isShowing()){
                    toggleButton.doClick();
                }
            }
        }
        catch(ClassCastException cce){
            throw new IllegalStateException("Unknown activateObjects in ControlPanel",cce);
        }
    }

    public String getPathName() {
        try{
            if(activateObjects.length>1){
                return activateObjects[1].toString();
            }
            else{
                String name = ((JToggleButton)activateObjects[0]).getText();
                // An empty button text falls back to the tooltip text, so a button with only an
                // icon still yields a path name.
                return !"".equals(name)? name:((JToggleButton)activateObjects[0]).getToolTipText();
            }
        }
        catch(ClassCastException cce){
            throw new IllegalStateException("Unknown activateObjects in ControlPanel",cce);
        }
    }

}
