/*
 * Wraps a java.util.prefs.Preferences node so that each call is forwarded to it while holding the
 * static MONITOR. Because MONITOR is one static object, calls on all wrapper instances are
 * serialized against each other, not just calls on one node. node() wraps the child it returns, so
 * code that walks down from a wrapped root stays under the lock, while parent() hands back the
 * underlying parent unwrapped. Apart from sync(), which drops BackingStoreException, results and
 * exceptions of the wrapped node pass through unchanged.
 */
package com.inet.lib.preferences;

import java.io.IOException;
import java.io.OutputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

/**
 * <b>INTERNAL CLASS:</b><br>
 * Wraps a Preferences object and synchronizes every access on a global monitor. Child nodes are wrapped as well.
 */
public class OSXWrappedPeferences extends Preferences
{
    /**
     * The delegate for every call; it is never reassigned, and wrappers made by node() each hold
     * their own child node here.
     */
    private final Preferences origNode;

    /**
     * Monitor to synchronize the access at a global point cause all wrapped nodes use the same lock.
     */
    public static final Object MONITOR = new Object();

    /**
     * Wrapp the original Preferences object.
     * 
     * @param origNode Preferences object that should be wrapped
     */
    public OSXWrappedPeferences( Preferences origNode )
    {
        this.origNode = origNode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String absolutePath()
    {
        synchronized( MONITOR )
        {
            return origNode.absolutePath();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNodeChangeListener( NodeChangeListener ncl )
    {
        synchronized( MONITOR )
        {
            // The listener is registered on the wrapped node itself, so change events it receives
            // name that node, not this wrapper, as their source.
            origNode.addNodeChangeListener( ncl );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPreferenceChangeListener( PreferenceChangeListener pcl )
    {
        synchronized( MONITOR )
        {
            origNode.addPreferenceChangeListener( pcl );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] childrenNames() throws BackingStoreException
    {
        // A BackingStoreException from the wrapped node propagates out; leaving the synchronized
        // block on an exception releases MONITOR.
        synchronized( MONITOR )
        {
            return origNode.childrenNames();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() throws BackingStoreException
    {
        synchronized( MONITOR )
        {
            origNode.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exportNode( OutputStream os ) throws IOException, BackingStoreException
    {
        synchronized( MONITOR )
        {
            // The whole export, including writes to the caller's stream, happens while MONITOR is
            // held, so a slow stream blocks every other wrapped node for that time.
            origNode.exportNode( os );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exportSubtree( OutputStream os ) throws IOException, BackingStoreException
    {
        synchronized( MONITOR )
        {
            // Descendants are exported by the wrapped node directly, under this single acquisition
            // of MONITOR.
            origNode.exportSubtree( os );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() throws BackingStoreException
    {
        synchronized( MONITOR )
        {
            // Unlike sync(), a failed flush still throws BackingStoreException to the caller.
            origNode.flush();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String get( String key, String def )
    {
        synchronized( MONITOR )
        {
            return origNode.get( key, def );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getBoolean( String key, boolean def )
    {
        synchronized( MONITOR )
        {
            return origNode.getBoolean( key, def );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getByteArray( String key, byte[] def )
    {
        synchronized( MONITOR )
        {
            // The returned array, whether the stored value or def, comes straight from the wrapped
            // node with no extra copying here.
            return origNode.getByteArray( key, def );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getDouble( String key, double def )
    {
        synchronized( MONITOR )
        {
            return origNode.getDouble( key, def );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getFloat( String key, float def )
    {
        synchronized( MONITOR )
        {
            return origNode.getFloat( key, def );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt( String key, int def )
    {
        synchronized( MONITOR )
        {
            return origNode.getInt( key, def );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLong( String key, long def )
    {
        synchronized( MONITOR )
        {
            return origNode.getLong( key, def );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUserNode()
    {
        synchronized( MONITOR )
        {
            return origNode.isUserNode();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] keys() throws BackingStoreException
    {
        synchronized( MONITOR )
        {
            return origNode.keys();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String name()
    {
        synchronized( MONITOR )
        {
            return origNode.name();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Preferences node( String pathName )
    {
        synchronized( MONITOR )
        {
            // Each call builds a new wrapper around the child, so two calls with the same path
            // return different wrapper objects for one underlying node; the wrapping keeps the
            // child's calls on MONITOR too.
            return new OSXWrappedPeferences( origNode.node( pathName ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean nodeExists( String pathName ) throws BackingStoreException
    {
        synchronized( MONITOR )
        {
            return origNode.nodeExists( pathName );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Preferences parent()
    {
        synchronized( MONITOR )
        {
            // The parent is returned as the wrapped node gives it, without a wrapper, so calls
            // made through it do not take MONITOR.
            return origNode.parent();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void put( String key, String value )
    {
        synchronized( MONITOR )
        {
            // Writes go to the wrapped node only; MONITOR orders them against other wrappers'
            // calls but does not persist anything itself.
            origNode.put( key, value );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putBoolean( String key, boolean value )
    {
        synchronized( MONITOR )
        {
            origNode.putBoolean( key, value );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putByteArray( String key, byte[] value )
    {
        synchronized( MONITOR )
        {
            origNode.putByteArray( key, value );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putDouble( String key, double value )
    {
        synchronized( MONITOR )
        {
            origNode.putDouble( key, value );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putFloat( String key, float value )
    {
        synchronized( MONITOR )
        {
            origNode.putFloat( key, value );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putInt( String key, int value )
    {
        synchronized( MONITOR )
        {
            origNode.putInt( key, value );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putLong( String key, long value )
    {
        synchronized( MONITOR )
        {
            origNode.putLong( key, value );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void remove( String key )
    {
        synchronized( MONITOR )
        {
            origNode.remove( key );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNode() throws BackingStoreException
    {
        synchronized( MONITOR )
        {
            // After removal this wrapper still points at the removed node, so later calls get
            // whatever that node does once removed; the Preferences contract has most methods
            // throw IllegalStateException then.
            origNode.removeNode();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeNodeChangeListener( NodeChangeListener ncl )
    {
        synchronized( MONITOR )
        {
            origNode.removeNodeChangeListener( ncl );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removePreferenceChangeListener( PreferenceChangeListener pcl )
    {
        synchronized( MONITOR )
        {
            // Must be given the same listener object that was added, since it is removed from the
            // wrapped node where it was registered.
            origNode.removePreferenceChangeListener( pcl );
        }
    }

    /**
     * {@inheritDoc}<br>
     * A BackingStoreException thrown by the original sync() method is ignored.
     */
    @Override
    public void sync() throws BackingStoreException
    {
        synchronized( MONITOR )
        {
            try
            {
                // A BackingStoreException is caught and discarded, so a caller cannot tell a
                // failed sync from a successful one; other exceptions still propagate.
                origNode.sync();
            }
            catch( BackingStoreException bse )
            {
                // nothing
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        synchronized( MONITOR )
        {
            // Returns the wrapped node's text, so a wrapper prints the same as its node.
            return origNode.toString();
        }
    }
}
