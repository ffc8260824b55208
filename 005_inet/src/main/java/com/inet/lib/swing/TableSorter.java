package com.inet.lib.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another table model sorted by one column. A click on a column header of the
 * attached table header sorts by that column, ascending first and descending on the next click of the same column.
 */
public class TableSorter extends AbstractTableModel
{

    private static final long serialVersionUID = 1L;

    private TableModel        tableModel;

    private JTableHeader      tableHeader;

    /** The model column that is sorted by, -1 if the rows are in model order */
    private int               sortColumn = -1;

    private boolean           ascending;

    /** view row to model row, null if not yet computed or unsorted */
    private int[]             viewToModel;

    private int[]             modelToView;

    private final MouseAdapter headerListener = new MouseAdapter()
    {
        @Override
        public void mouseClicked( MouseEvent e )
        {
            int column = tableHeader.columnAtPoint( e.getPoint() );
            // columnAtPoint gives -1 outside the columns; such a click is ignored.
            if( column >= 0 )
            {
                // The view column is mapped to the model column, so sorting still hits the right
                // data after the user has moved columns.
                column = tableHeader.getColumnModel().getColumn( column ).getModelIndex();
                // The same column toggles the direction, and a new column starts ascending. A
                // click on 2 sorts ascending, on 2 again descending, then on 3 ascending.
                ascending = column != sortColumn || !ascending;
                sortColumn = column;
                // The mapping is dropped here and sorted again on the next access.
                viewToModel = null;
                fireTableDataChanged();
                tableHeader.repaint();
            }
        }
    };

    private final TableModelListener modelListener = new TableModelListener()
    {
        @Override
        public void tableChanged( TableModelEvent e )
        {
            // Any change to the model drops the mapping, since the row count may have changed and
            // an old modelToView could index out of range.
            viewToModel = null;
            // HEADER_ROW means the columns changed, so the sort column may no longer exist and
            // sorting is reset.
            if( e.getFirstRow() == TableModelEvent.HEADER_ROW )
            {
                sortColumn = -1;
                fireTableStructureChanged();
            }
            else
            {
                // All rows are reported as changed, because the row numbers in the event are model
                // rows and sorting may move them.
                fireTableDataChanged();
            }
        }
    };

    /**
     * Creates a sorter without a model.
     */
    public TableSorter()
    {
        // the model is set with setTableModel
    }

    /**
     * Sets the model whose rows are shown sorted. The sorting is reset.
     * 
     * @param model the model, can be null
     */
    public void setTableModel( TableModel model )
    {
        if( tableModel != null )
        {
            // Otherwise the old model would keep resetting this sorter when it changes.
            tableModel.removeTableModelListener( modelListener );
        }
        tableModel = model;
        if( tableModel != null )
        {
            tableModel.addTableModelListener( modelListener );
        }
        sortColumn = -1;
        viewToModel = null;
        fireTableStructureChanged();
    }

    /**
     * Sets the header whose column clicks sort this model.
     * 
     * @param header the header, can be null
     */
    public void setTableHeader( JTableHeader header )
    {
        if( tableHeader != null )
        {
            tableHeader.removeMouseListener( headerListener );
        }
        tableHeader = header;
        if( tableHeader != null )
        {
            tableHeader.addMouseListener( headerListener );
        }
    }

    /**
     * Returns the model row shown at the given view row.
     * 
     * @param viewIndex the row in the view
     * @return the row in the model
     */
    public int modelIndex( int viewIndex )
    {
        int[] mapping = getViewToModel();
        return mapping == null ? viewIndex : mapping[viewIndex];
    }

    /**
     * Returns the view row at which the given model row is shown.
     * 
     * @param modelIndex the row in the model
     * @return the row in the view
     */
    public int viewIndex( int modelIndex )
    {
        // getViewToModel runs first so that modelToView is current. modelToView is valid only
        // while viewToModel is not null.
        return getViewToModel() == null ? modelIndex : modelToView[modelIndex];
    }

    /**
     * Sorts the rows if needed and returns the mapping from view to model rows.
     */
    private int[] getViewToModel()
    {
        // Sorting happens only on demand, and only when a column is chosen and a model is set.
        if( viewToModel == null && sortColumn >= 0 && tableModel != null )
        {
            // The rows are boxed because Arrays.sort with a Comparator needs objects. That sort is
            // stable, so equal values keep model order in both directions.
            Integer[] rows = new Integer[tableModel.getRowCount()];
            for( int i = 0; i < rows.length; i++ )
            {
                rows[i] = i;
            }
            Comparator<Integer> comparator = ( r1, r2 ) -> compare( tableModel.getValueAt( r1, sortColumn ), tableModel.getValueAt( r2, sortColumn ) );
            // Descending reverses the whole order, so nulls then come last.
            Arrays.sort( rows, ascending ? comparator : comparator.reversed() );
            viewToModel = new int[rows.length];
            modelToView = new int[rows.length];
            for( int i = 0; i < rows.length; i++ )
            {
                viewToModel[i] = rows[i];
                // This is the inverse mapping: viewToModel {2,0,1} gives modelToView {1,2,0}.
                modelToView[rows[i]] = i;
            }
        }
        return viewToModel;
    }

    /**
     * Compares two cell values: null first, values of the same Comparable class naturally, others by their text.
     */
    @SuppressWarnings( { "rawtypes", "unchecked" } )
    private static int compare( Object o1, Object o2 )
    {
        if( o1 == null || o2 == null )
        {
            // Nulls sort before all values when ascending.
            return o1 == o2 ? 0 : o1 == null ? -1 : 1;
        }
        // Only values of the exact same class compare naturally. Integer 10 and Long 9 compare by
        // text, so "10" sorts before "9".
        if( o1 instanceof Comparable && o1.getClass() == o2.getClass() )
        {
            return ((Comparable)o1).compareTo( o2 );
        }
        return o1.toString().compareTo( o2.toString() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount()
    {
        return tableModel == null ? 0 : tableModel.getRowCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount()
    {
        return tableModel == null ? 0 : tableModel.getColumnCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnName( int column )
    {
        return tableModel.getColumnName( column );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getColumnClass( int column )
    {
        return tableModel.getColumnClass( column );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCellEditable( int row, int column )
    {
        // Only rows are reordered, so the column is passed on unchanged.
        return tableModel.isCellEditable( modelIndex( row ), column );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt( int row, int column )
    {
        return tableModel.getValueAt( modelIndex( row ), column );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueAt( Object value, int row, int column )
    {
        tableModel.setValueAt( value, modelIndex( row ), column );
    }
}
