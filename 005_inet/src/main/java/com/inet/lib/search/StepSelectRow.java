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
                    int viewRow = row;
                    if(table instanceof JSortedTable){
                        // The stored model row is mapped to the view row that shows it; the field is kept.
                        viewRow = ((JSortedTable)table).getViewRow(row);
                    }
                    
                    // JSortedTable.setRowSelectionInterval takes the model row and maps it itself;
                    // it throws if the row is out of range.
                    table.setRowSelectionInterval(row, row); //Highlight selected row
                    table.scrollRectToVisible(table.getCellRect(viewRow, column, true));
                }
            }
        });
        
    }

    public String getPathName() {
        // this step is never shown to the user
        return null;
    }

}
