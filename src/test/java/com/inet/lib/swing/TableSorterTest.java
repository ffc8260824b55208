/*
 * Drives a JSortedTable with synthetic clicks on its header and reads the shown column values to
 * check the sorting. A first click sorts a column ascending and a second reverses it; numbers sort
 * as numbers with null first, and a model change sorts again. getModelRow and getViewRow translate
 * between the two row orders. The last test performs a search step on a sorted table twice and
 * checks the selection it leaves.
 */
package com.inet.lib.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.lib.search.StepSelectRow;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

/**
 * Sorting of a JSortedTable by header clicks and the mapping between view and model rows.
 */
public class TableSorterTest {

    private static void click( JSortedTable table, int column ) {
        JTableHeader header = table.getTableHeader();
        // Clicks two pixels inside the column's header rectangle, so the header maps the point to
        // that column; the click count is 1.
        Rectangle rect = header.getHeaderRect( column );
        header.dispatchEvent( new MouseEvent( header, MouseEvent.MOUSE_CLICKED, 0, 0, rect.x + 2, rect.y + 2, 1, false ) );
    }

    private static List<Object> column( JSortedTable table, int column ) {
        List<Object> values = new ArrayList<>();
        for( int row = 0; row < table.getRowCount(); row++ ) {
            // getValueAt takes view rows, so the list follows the shown order.
            values.add( table.getValueAt( row, column ) );
        }
        return values;
    }

    @Test
    public void headerClickSortsAndMapsRows() {
        DefaultTableModel model = new DefaultTableModel( new Object[][] { { "b", 10 }, { "c", null }, { "a", 9 } }, new Object[] { "Name", "No" } );
        JSortedTable table = new JSortedTable( model );
        assertEquals( Arrays.asList( "b", "c", "a" ), column( table, 0 ) );

        click( table, 0 );
        assertEquals( Arrays.asList( "a", "b", "c" ), column( table, 0 ) );
        // Model row 2 holds "a", which is now shown first, so the translation gives 2 one way and
        // 0 the other.
        assertEquals( 2, table.getModelRow( 0 ) );
        assertEquals( 0, table.getViewRow( 2 ) );
        table.setRowSelectionInterval( 1, 1 );
        // Selection works in view rows and stays at view row 1.
        assertEquals( 1, table.getSelectedRow() );

        click( table, 0 );
        // A second click on the same column reverses the order.
        assertEquals( Arrays.asList( "c", "b", "a" ), column( table, 0 ) );

        // numbers compare as numbers, empty cells first
        click( table, 1 );
        // null comes before 9 and 10, and 9 before 10 as numbers; compared as text, "10" would
        // come before "9".
        assertEquals( Arrays.asList( null, 9, 10 ), column( table, 1 ) );

        // a change of the model sorts again
        model.setValueAt( 1, 0, 1 );
        // Model row 0 changed from 10 to 1, so the order becomes null, 1, 9 without a new click.
        assertEquals( Arrays.asList( null, 1, 9 ), column( table, 1 ) );
        // That row, "b" with 1, is now shown at view row 1.
        assertEquals( 1, table.getViewRow( 0 ) );
    }

    @Test
    public void selectAllSelectsEveryRow() {
        JSortedTable table = new JSortedTable( new DefaultTableModel( 3, 1 ) );
        table.selectAll();
        // All three rows of the 3 by 1 model count as selected.
        assertEquals( 3, table.getSelectedRows().length );
    }

    @Test
    public void searchStepSelectsModelRowOfSortedTable() throws Exception {
        DefaultTableModel model = new DefaultTableModel( new Object[][] { { "b" }, { "c" }, { "a" } }, new Object[] { "Name" } );
        JSortedTable table = new JSortedTable( model ) {
            @Override
            public boolean isShowing() {
                // The table is never placed in a window, so isShowing is forced to true.
                return true;
            }
        };
        click( table, 0 );
        StepSelectRow step = new StepSelectRow( table, 0, 0 );
        // The step runs twice, and after each run the selection must still be row 0, so repeating
        // the step does not move it.
        for( int i = 0; i < 2; i++ ) {
            step.performShowStep();
            // An empty task run with invokeAndWait returns only after work the step queued on the
            // event thread has run.
            SwingUtilities.invokeAndWait( () -> {} );
            assertEquals( 0, table.getSelectedRow() );
        }
    }
}
