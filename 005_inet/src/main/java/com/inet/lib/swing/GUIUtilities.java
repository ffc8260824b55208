package com.inet.lib.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Various functions to handle Swingobjects
 * 
 */
public class GUIUtilities
{

    /** Label for synchronizing. */
    private static final String CP_LABEL = "cp.label";

    /** A transform used for creating ratio independent renering. */
    private static final AffineTransform IDENTITY = new AffineTransform();

    /** A context for creating ratio independent renering. */
    private static final FontRenderContext FONTRENDERCONTEXT = new FontRenderContext( IDENTITY, true, true );

    /** A listener for synchronizing the enabled state of labels with their component. */
    private static final PropertyChangeListener ENABLESYNC = new PropertyChangeListener()
    {

        @Override
        public void propertyChange( PropertyChangeEvent evt )
        {
            // Fires for every property change on the component, so only "enabled" is handled.
            if( "enabled".equals( evt.getPropertyName() ) ) //$NON-NLS-1$
            {
                JComponent component = (JComponent)evt.getSource();
                // The client property holds one JLabel for a single synchronized label and a
                // JLabel[] once more labels are added.
                Object element = component.getClientProperty( CP_LABEL ); // JLabel[] or JLabel
                if( element instanceof JLabel )
                {
                    JLabel label = (JLabel)element;
                    label.setEnabled( component.isEnabled() );
                }
                else
                {
                    // Assumes the property is set; a component that got this listener through
                    // other means, without CP_LABEL, would give null here and throw.
                    JLabel[] labels = (JLabel[])element;
                    for( int i = 0; i < labels.length; i++ )
                    {
                        labels[i].setEnabled( component.isEnabled() );
                    }
                }

            }

        }
    };


    /**
     * No instances allowed.
     */
    private GUIUtilities()
    {
    }


    /**
     * The label of a Component will be synchronized with the enable status of the component.
     * 
     * @param trigger the component which enabled status will be checked.
     * @param labels the label which will be synchronized.
     */
    public static final void synchronizeEnabling( JComponent trigger, JLabel[] labels )
    {
        // Calls add to the labels already stored, so repeated calls build up the list instead of
        // replacing it.
        Object oldvalue = trigger.getClientProperty( CP_LABEL );
        if( oldvalue == null )
        {
            trigger.putClientProperty( CP_LABEL, labels );
        }
        else
        {
            JLabel[] newlabels;
            if( oldvalue instanceof JLabel )
            {
                // The single old label goes first and the new labels follow, e.g. old A and new
                // [B, C] give [A, B, C].
                newlabels = new JLabel[labels.length + 1];
                System.arraycopy( labels, 0, newlabels, 1, labels.length );
                newlabels[0] = (JLabel)oldvalue;
                trigger.putClientProperty( CP_LABEL, newlabels );
            }
            else
            {
                JLabel[] oldlabels = (JLabel[])oldvalue;
                newlabels = new JLabel[oldlabels.length + labels.length];
                System.arraycopy( oldlabels, 0, newlabels, 0, oldlabels.length );
                System.arraycopy( labels, 0, newlabels, oldlabels.length, labels.length );
                trigger.putClientProperty( CP_LABEL, newlabels );
            }
        }
        for( int i = 0; i < labels.length; i++ )
        {
            labels[i].setEnabled( trigger.isEnabled() );
        }
        // Each call adds the listener again, so after n calls every enabled change runs n times
        // over the labels. This gives the same result but repeats the work.
        trigger.addPropertyChangeListener( ENABLESYNC );
    }


    /**
     * The label of a Component will be synchronized with the enable status of the component.
     * 
     * @param trigger the component which enabled status will be checked.
     * @param label the label which will be synchronized.
     */
    public static final void synchronizeEnabling( JComponent trigger, JLabel label )
    {
        Object oldvalue = trigger.getClientProperty( CP_LABEL );
        if( oldvalue == null )
        {
            trigger.putClientProperty( CP_LABEL, label );
        }
        else
        {
            if( oldvalue instanceof JLabel )
            {
                JLabel[] labels = new JLabel[]{(JLabel)oldvalue, label};
                trigger.putClientProperty( CP_LABEL, labels );
            }
            else
            {
                JLabel[] labels = (JLabel[])oldvalue;
                JLabel[] newlabels = new JLabel[labels.length + 1];
                System.arraycopy( labels, 0, newlabels, 0, labels.length );
                newlabels[labels.length] = label;
                trigger.putClientProperty( CP_LABEL, newlabels );
            }
        }
        // Starts the label in the component's current state, since the listener only reacts to
        // later changes.
        label.setEnabled( trigger.isEnabled() );
        trigger.addPropertyChangeListener( ENABLESYNC );
    }


    /**
     * A tree is expanded using the given level. If the tree has a single root, the level 1 will expand only the root
     * node.
     * 
     * @param tree JTree
     * @param level int
     */
    public static final void expandToLevel( JTree tree, int level )
    {
        // Level 1 and below do nothing. Each further level expands all visible rows once, e.g.
        // level 3 makes two passes.
        level--;
        if( level > 0 )
        {
            // Goes from the bottom up so that rows added by an expansion appear below the current
            // index and do not shift the rows still to be visited.
            for( int i = tree.getRowCount() - 1; i >= 0; i-- )
            {
                tree.expandRow( i );
            }
            expandToLevel( tree, level );
        }
    }


    /**
     * Through the Tree all nodes that haven't more than one child will be expanded.
     * 
     * @param tree JTree
     */
    public static void expandTrivialNodes( JTree tree )
    {
        TreeModel model = tree.getModel();
        // Requires a model whose root is a DefaultMutableTreeNode; other models throw
        // ClassCastException.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
        if( root != null )
        {
            for( int i = 0; i < root.getChildCount(); i++ )
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt( i );
                TreePath path = pathUntilMoreThanOneChild( new TreePath( new Object[]{root, node} ), node );
                tree.expandPath( path );
            }
        }
    }


    /**
     * Find the last TreePath that have single childs only.
     * 
     * @param pathSoFar TreePath
     * @param node DefaultMutableTreeNode
     * @return TreePath
     */
    private static TreePath pathUntilMoreThanOneChild( TreePath pathSoFar, DefaultMutableTreeNode node )
    {
        // Stops at a leaf (0 children) or at a branch (2 or more), so the returned path ends at
        // the first node that is not a single-child link.
        if( node.getChildCount() != 1 )
        {
            return pathSoFar;
        }

        DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt( 0 );
        return pathUntilMoreThanOneChild( pathSoFar.pathByAddingChild( child ), child );
    }


    /**
     * A tree is expanded. Attention: If there is recursion, that's end up never in that method!
     * 
     * @param tree JTree
     */
    public static final void expandAll( JTree tree )
    {
        // getRowCount is read on every pass, so rows added by an expansion are visited as well.
        // For a model with endless depth this loop never ends.
        for( int i = 0; i < tree.getRowCount(); i++ )
        {
            tree.expandRow( i );
        }
    }


    /**
     * Searches the frame of the given component.
     * 
     * @param component the component at which window will searched
     * @return the frame which the component is a part of, or {@code null}.
     */
    public static final Frame getFrame( Component component )
    {
        if( component instanceof Frame )
        {
            return (Frame)component;
        }
        // For a component inside a dialog, the search follows the dialog's owner chain up to a
        // Frame.
        Window window = SwingUtilities.getWindowAncestor( component );
        if( window instanceof Dialog )
        {
            Dialog dialog = (Dialog)window;
            Window owner = dialog.getOwner();
            if( owner instanceof Frame )
            {
                return (Frame)owner;
            }
            else if( owner != component )
            {
                return getFrame( owner );
            }
        }
        else if( window instanceof Frame )
        {
            return (Frame)window;
        }
        return null;
    }


    /**
     * As a selection state from a tree give as an object (that can be used by setTreeSelectionState)
     * 
     * @param tree JTree
     * @return Object returns null oder only monatonic Vektor of Objects[]
     */
    public static final Object getTreeSelectionState( JTree tree )
    {
        // The state holds only the node labels as strings, so it can be restored on a rebuilt
        // model whose node objects differ and whose labels match.
        TreePath[] selected = tree.getSelectionPaths();
        if( selected == null || selected.length == 0 )
        {
            return null;
        }
        Vector result = new Vector();
        for( int i = 0; i < selected.length; i++ )
        {
            Object[] path = selected[i].getPath();
            for( int j = 0; j < path.length; j++ )
            {
                // getPath returns a new array each time, so writing strings into it leaves the
                // TreePath unchanged.
                path[j] = String.valueOf( path[j] );
            }
            result.add( path );
        }
        return result;
    }


    /**
     * Sets a given selection state to a tree. It should to be used to set the state given by the Method
     * getTreeSelectionState
     * 
     * @param tree JTree
     * @param oldstate Object
     */
    public static final void setTreeSelectionState( JTree tree, Object oldstate )
    {
        // Requires a DefaultTreeSelectionModel; other selection models throw ClassCastException.
        DefaultTreeSelectionModel selmo = (DefaultTreeSelectionModel)tree.getSelectionModel();
        if( oldstate != null && oldstate instanceof Vector )
        {
            Vector list = (Vector)oldstate;
            ArrayList<TreePath> paths = new ArrayList<TreePath>();
            for( int i = 0; i < list.size(); i++ )
            {
                TreePath treepath = getTreePath( tree, (Object[])list.get( i ) );
                if( treepath != null )
                {
                    paths.add( treepath );
                }
            }
            // Adds to the current selection rather than replacing it, and paths that no longer
            // resolve are dropped.
            selmo.addSelectionPaths( paths.toArray( new TreePath[paths.size()] ) );
        }
    }


    private static final TreePath getTreePath( JTree tree, Object[] stringpath )
    {
        // Index 0 of the stored path is the root and is not compared, so a renamed root still
        // matches.
        TreeNode node = (TreeNode)tree.getModel().getRoot();
        TreePath path = new TreePath( node );
        for( int i = 1; i < stringpath.length; i++ )
        {
            node = getChild( node, (String)stringpath[i] );
            if( node == null )
            {
                return null;
            }
            path = path.pathByAddingChild( node );
        }
        return path;
    }


    /**
     * Returns the first child of the given node whose string value equals the given text.
     * 
     * @param node the parent node
     * @param text the text to search for
     * @return the matching child, or null if there is none
     */
    public static final TreeNode getChild( TreeNode node, String text )
    {
        for( int i = 0; i < node.getChildCount(); i++ )
        {
            TreeNode child = node.getChildAt( i );
            // Only the first child whose label matches is found, so sibling nodes with the same
            // label cannot be told apart.
            if( text.equals( String.valueOf( child ) ) )
            {
                return child;
            }
        }
        return null;
    }


    /**
     * Returns the expansion state and the selection state of an tree as an object. This will be used to restore this
     * state ever. It's provided as a vector having as first element the selectionstate (that can be set by
     * setTreeSelectionState) and as following elements each object as a Object[] of nodes. The order of the vector will
     * be equal to the row order of the tree.
     * 
     * @param tree JTree
     * @return Object
     */
    public static final Object getTreeState( JTree tree )
    {
        Vector result = new Vector();
        result.add( getTreeSelectionState( tree ) );
        for( int i = 0; i < tree.getRowCount(); i++ )
        {
            if( tree.isExpanded( i ) )
            {
                Object[] path = tree.getPathForRow( i ).getPath();
                for( int j = 0; j < path.length; j++ )
                {
                    path[j] = String.valueOf( path[j] );
                }
                result.add( path );
            }
        }
        return result;
    }


    /**
     * Sets a given state to a tree. It should to be used to set the state given by the Method getTreeState
     * 
     * @param tree JTree
     * @param oldobjstate Object
     */
    public static final void setTreeState( JTree tree, Object oldobjstate )
    {
        // Removes the selection entry from the caller's vector, so the same state object cannot be
        // applied a second time.
        Vector oldstate = (Vector)oldobjstate;
        if( oldstate.size() > 0 )
        {
            Object treeselection = oldstate.remove( 0 );
            for( int i = 0; i < oldstate.size(); i++ )
            {
                Object[] path = (Object[])oldstate.get( i );

                TreeNode node = (TreeNode)tree.getModel().getRoot();
                TreePath treepath = new TreePath( node );
                // Expands each ancestor on the way, and stops at the first label that no longer
                // exists, so the part of the path that still matches stays expanded.
                for( int j = 1; j < path.length; j++ )
                {
                    node = getChild( node, (String)path[j] );
                    if( node == null )
                    {
                        break;
                    }
                    treepath = treepath.pathByAddingChild( node );
                    if( !tree.isExpanded( treepath ) )
                    {
                        tree.expandPath( treepath );
                    }
                }
            }
            // Selection is restored last, after expansion has made the selected rows reachable.
            setTreeSelectionState( tree, treeselection );
        }
    }


    /**
     * Calculate the dimension for a string with a special font. This implementation using the
     * FontGraphicsContext @see Font#getStringBounds();
     * 
     * @param font the font of the string
     * @param length number of characters
     * @return Dimension
     */
    public static final Dimension getStringDimensions( Font font, int length )
    {
        char[] charray = new char[length];
        // 'W' is used as a wide character, so the result is about the widest text of that length,
        // e.g. 5 gives the size of "WWWWW".
        java.util.Arrays.fill( charray, 'W' ); // just create a StringDimension for an given number of chars
        return GUIUtilities.getStringDimensions( font, new String( charray ) );
    }


    /**
     * Calculate the dimension for a string with a special font. This implementation using the
     * FontGraphicsContext @see Font#getStringBounds();
     * 
     * @param font the font of the string
     * @param str String
     * @return Dimension
     */
    public static final Dimension getStringDimensions( Font font, String str )
    {
        Rectangle2D rect = font.getStringBounds( str, FONTRENDERCONTEXT );
        // The fractional bounds are cut off, so the result can be up to one pixel under the true
        // width and height.
        return new Dimension((int)rect.getWidth(), (int)rect.getHeight());
    }


    /**
     * A mouseposition and a line (as 2 int tuples) will checked, if the mouseposition is inside a maximal 1-bounding
     * square to the line. A tuple can give as Point.
     * 
     * @param test the point to test
     * @param start the start of the line
     * @param end the end of the line
     * @return boolean
     */
    public static final boolean isPointOnLine( Point test, Point start, Point end )
    {
        return isPointOnLine( test, start, end, 1 );
    }


    /**
     * A mouseposition and a line (as 2 int tuples) will checked, if the mouseposition is inside a maximal 1-bounding
     * square to the line. A tuple can give as Point.
     * 
     * @param test the point to test
     * @param start the start of the line
     * @param end the end of the line
     * @return boolean
     */
    public static final boolean isPointOnLine( Point test, Point start, Point end, int delta )
    {
        return isPointOnLine( test.x, test.y, start.x, start.y, end.x, end.y, delta );
    }


    /**
     * A mouseposition and a line (as 2 int tuples) will checked, if the mouseposition is inside a maximal 1-bounding
     * square to the line.
     * 
     * @param tx x of the point
     * @param ty y of the point
     * @param ax x of the line start
     * @param ay y of the line start
     * @param bx x of the line end
     * @param by y of the line end
     * @return boolean
     */
    public static final boolean isPointOnLine( final int tx, final int ty, final int ax, final int ay, final int bx, final int by )
    {
        return isPointOnLine( tx, ty, ax, ay, bx, by, 1 );
    }


    /**
     * A mouseposition and a line (as 2 int tuples) will checked, if the mouseposition is inside a maximal 1-bounding
     * square to the line.
     * 
     * @param tx x of the point
     * @param ty y of the point
     * @param ax x of the line start
     * @param ay y of the line start
     * @param bx x of the line end
     * @param by y of the line end
     * @param delta int the bounding square of the line
     * @return boolean
     */
    public static final boolean isPointOnLine( final int tx, final int ty, final int ax, final int ay, final int bx, final int by, final int delta )
    {
        // Quick reject: the point must lie inside the line's bounding box widened by delta on
        // every side.
        int x1 = Math.min( ax, bx ) - delta;
        int x2 = Math.max( ax, bx ) + delta;
        int y1 = Math.min( ay, by ) - delta;
        int y2 = Math.max( ay, by ) + delta;
        if( tx < x1 || ty < y1 || tx > x2 || ty > y2 )
        {
            return false;
        }
        double dir_x = bx - ax;
        double dir_y = by - ay;
        // A zero-length line (start equals end) gives length 0 and NaN directions, so the distance
        // compare is false and such a line never matches.
        double length = Math.sqrt( dir_x * dir_x + dir_y * dir_y );
        dir_x /= length;
        dir_y /= length;

        double base_x = ax;
        double base_y = ay;
        double diff_x = tx - base_x;
        double diff_y = ty - base_y;

        // By Pythagoras, the squared distance to the point minus the squared projection onto the
        // line is the squared distance from the line. E.g. a line from (0,0) to (10,0) and the
        // point (5,2) give 29 - 25 = 4, a distance of 2.
        double diff = diff_x * diff_x + diff_y * diff_y;
        double norm = diff_x * dir_x + diff_y * dir_y;
        norm *= norm;

        // The tolerance is never below 1 pixel, even for delta 0.
        return Math.sqrt( Math.max( 0.0, diff - norm ) ) <= Math.max( 1.0, delta );
    }


    /**
     * A mouseposition and a line (as 2 int tuples and a delta) will checked, if the mouseposition is inside a maximal
     * 1-bounding square to the line or path.
     * 
     * @param x int
     * @param y int
     * @param path GeneralPath
     * @param delta int the bounding square of the line
     * @return boolean
     */
    public static final boolean isPointOnPath( final int x, final int y, final GeneralPath path, final int delta )
    {
        PathIterator iterator = path.getPathIterator( IDENTITY );

        double[] last = new double[2];
        double[] current = new double[2];

        if( !iterator.isDone() )
        {
            // The first segment sets the start point. The loop then tests it against itself first,
            // a zero-length segment that never matches.
            iterator.currentSegment( last );
        }
        else
        {
            return false;
        }

        while( !iterator.isDone() )
        {
            iterator.currentSegment( current );
            // Coordinates are cut to int, so curve control points are taken as straight-line
            // vertices.
            if( isPointOnLine( x, y, (int)last[0], (int)last[1], (int)current[0], (int)current[1], delta ) )
            {
                return true;
            }
            iterator.next();
            System.arraycopy( current, 0, last, 0, current.length );
        }
        return false;
    }


    /**
     * A mouseposition and a line (as 2 int tuples) will checked, if the mouseposition is inside a maximal 1-bounding
     * square to the line.
     * 
     * @param x int
     * @param y int
     * @param path GeneralPath
     * @return boolean
     */
    public static final boolean isPointOnPath( final int x, final int y, final GeneralPath path )
    {
        return isPointOnPath( x, y, path, 1 );
    }


    /**
     * A mouseposition and a path (as 2 int arrays) will checked, if the mouseposition is inside a maximal 1-bounding
     * square to one of the lines of the path.
     * 
     * @param tx px-position of the gesamt point
     * @param ty py-position of the gesamt point
     * @param xs int[] x coordinates of the path, at least 2
     * @param ys int[] y coordinates of the path, at least 2
     * @return int Index of the first matching line, or -1
     */
    public static final int isPointOnPath( final int tx, final int ty, final int[] xs, final int[] ys )
    {
        return isPointOnPath( tx, ty, xs, ys, 1 );
    }


    /**
     * A mouseposition and a path (as 2 int arrays) will checked, if the mouseposition is inside a maximal 1-bounding
     * square to one of the lines of the path.
     * 
     * @param tx px-position of the gesamt point
     * @param ty py-position of the gesamt point
     * @param xs int[]
     * @param ys int[]
     * @param delta int the bounding square of the line
     * @return int Index of the first matching line, or -1
     */
    public static final int isPointOnPath( final int tx, final int ty, final int[] xs, final int[] ys, final int delta )
    {
        // Returns the index of the segment's start point; fewer than 2 points means there are no
        // segments, so the result is -1.
        for( int i = 1; i < xs.length; i++ )
        {
            int px = xs[i - 1];
            int py = ys[i - 1];
            int nx = xs[i];
            int ny = ys[i];
            if( isPointOnLine( tx, ty, px, py, nx, ny, delta ) )
            {
                return i - 1;
            }
        }
        return -1;
    }


    /**
     * Creates a compound border with a standard construct. The inner dimesionen are:
     * <ul>
     * <li>top: title border or hint (interiour)</li>
     * <li>left: 10</li>
     * <li>bottom: 10</li>
     * <li>right: 10</li>
     * </ul>
     * 
     * @param title String
     * @return Border
     */
    public static final Border createTitledBorder( String title )
    {
        return BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( title ), BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    }


    /**
     * Styles a SplitPaneUI in the common style
     * 
     * @param pane The JSplitPane
     */
    public static void styleSplipPane( JSplitPane pane )
    {
        // The Divider
        pane.setOneTouchExpandable( false );
        pane.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        pane.setDividerSize( 10 );
        // 5% of extra space goes to the left or top component and 95% to the other.
        pane.setResizeWeight( 0.05 );
        SplitPaneUI ui = pane.getUI();
        if( ui instanceof BasicSplitPaneUI )
        {
            BasicSplitPaneUI bui = (BasicSplitPaneUI)ui;
            // Only the basic UI exposes the divider, so other UIs keep their divider border.
            bui.getDivider().setBorder( null );
        }
    }
}
