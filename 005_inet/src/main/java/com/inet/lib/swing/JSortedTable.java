package com.inet.lib.swing;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
* <p>AbstractTableModel decorator that uses a TableSorter in order to make it sortable by the user.</p>
* <ol><br>
* Enables you to sort the visual table by header click instead of a sort your tablemodel<br>
* for this feature you have to call the method {@link #setModel} with your custom model.
*
*/
public class JSortedTable extends JTable
{

    private static final long serialVersionUID = 1L;

    private TableModel originalModel;

    private TableSorter tableSorter;


    /**
     * Creates a new JSortedTable with an empty model
     * 
     */
    public JSortedTable()
    {
        // originalModel is still null here, so the sorter starts without a wrapped model.
        setModel( originalModel );
    }

    /**
     * Creates a new JSortedTable with the given model
     * 
     * @param model the tablemodel
     */
    public JSortedTable( TableModel model )
    {
        setModel( model );
    }


    /**
     * Replaces the current model with the one passed in, wrapped by the table sorter.
     * 
     *@param  model   the new TableModel
     */
    @Override
    public void setModel( TableModel model )
    {
        // JTable's own constructor also calls setModel before the field initializers run, so
        // tableSorter is created lazily here rather than where it is declared.
        originalModel = model;
        if( tableSorter == null )
        {
            tableSorter = new TableSorter();
        }
        tableSorter.setTableModel( model );
        // The table always shows the sorter; callers get their own model back only through
        // getOriginalModel.
        super.setModel( tableSorter );
        // Header clicks reach the sorter through this header, and it is attached again after every
        // model change.
        tableSorter.setTableHeader( getTableHeader() );
    }


    /**
     * Returns the original model
     * 
     * @return the original model
     */
    public TableModel getOriginalModel()
    {
        return originalModel;
    }


    /**
     * Returns the table sorter.
     * 
     * @return a {@link TableSorter}
     */
    public TableSorter getSorter()
    {
        return tableSorter;
    }


    /**
     * Returns the selected row
     * 
     * @return selected modelrow
     */
    @Override
    public int getSelectedRow()
    {
        // Returns a model index, not a view index, unlike plain JTable; -1 with no selection
        // passes through unchanged.
        return getModelRow( super.getSelectedRow() );
    }


    /**
     * Returns an array with the selected modelrows
     * 
     * @return array of selected rows
     */
    @Override
    public int[] getSelectedRows()
    {
        int[] rows = super.getSelectedRows();
        for( int r = 0; r < rows.length; r++ )
        {
            rows[r] = getModelRow( rows[r] );
        }
        return rows;
    }


    /**
     * Selects a specific row in the JSorted table
     * 
     * @param anIndex0
     *            the row
     */
    @Override
    public void addRowSelectionInterval( int anIndex0, @SuppressWarnings( "unused") int anIndex1 )
    {
        // The argument is treated as a model row and turned into a view row, and only that single
        // row is selected; anIndex1 is ignored.
        super.addRowSelectionInterval( getViewRow( anIndex0 ), getViewRow( anIndex0 ) );
    }


    /**
     * Selects a specific row in the JSorted table
     * 
     * @param anIndex0
     *            the row
     */
    @Override
    public void setRowSelectionInterval( int anIndex0, int anIndex1 )
    {
        // Same model-index rule as addRowSelectionInterval: any existing selection is replaced by
        // the converted rows of the model interval from anIndex0 to anIndex1.
        super.setRowSelectionInterval( getViewRow( anIndex0 ), getViewRow( anIndex0 ) );
        for( int r = Math.min( anIndex0, anIndex1 ); r <= Math.max( anIndex0, anIndex1 ); r++ )
        {
            super.addRowSelectionInterval( getViewRow( r ), getViewRow( r ) );
        }
    }


    /**
     * Returns the row on the tablemodel for the row of the visual table
     * 
     * @param row the row of the visual table
     * @return the row on the tablemodel
     */
    public int getModelRow( int row )
    {
        // Negative values such as -1 for no selection go back unchanged, without asking the
        // sorter.
        if( row < 0 )
        {
            return row;
        }
        return tableSorter.modelIndex( row );
    }


    /**
     * Returns the row on the visual table for the row of the tablemodel
     * 
     * @param row the row of the tablemodel
     * @return the row on the visual table
     */
    public int getViewRow( int row )
    {
        if( row < 0 )
        {
            return row;
        }
        return tableSorter.viewIndex( row );
    }
}
