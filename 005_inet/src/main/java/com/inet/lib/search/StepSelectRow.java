package com.inet.lib.search;

import com.inet.lib.swing.JSortedTable;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class StepSelectRow implements ShowStep{

    private JTable table;
    private int row;
    private int column;

    public StepSelectRow(JTable table, int column, int row){
        this.table=table;
        this.column=column;
        this.row=row;        
    }
    
    public void performShowStep() {
        // run later on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if(table.isShowing()){
                    if(table instanceof JSortedTable){
                        // The stored model row is mapped and the field overwritten, so performing
                        // this step again maps the row once more.
                        row = ((JSortedTable)table).getModelRow(row);
                    }
                    
                    // setRowSelectionInterval expects a view row and throws if the row is out of
                    // range.
                    table.setRowSelectionInterval(row, row); //Highlight selected row
                    table.scrollRectToVisible(table.getCellRect(row, column, true));
                }
            }
        });
        
    }

    public String getPathName() {
        // this step is never shown to the user
        return null;
    }

}
