/*
 * Represents one searchable item: a display name, its component, optional path names and steps
 * that bring it into view. The constructor splits the name into search words; isResultOf scores a
 * query against those words and the path names and stores the score in prio; show runs the steps,
 * and toString builds the HTML label.
 */
package com.inet.lib.search;

import com.inet.lib.util.StringFunctions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class SearchEntry implements Entry
{

    private final String displayName;

    private final JComponent component;

    private String[] entryStrings;

    private ArrayList<String> pathNames;

    private int prio;

    private List<ShowStep> stepList;

    public SearchEntry( String displayName, JComponent component )
    {
        this.pathNames = new ArrayList<String>();
        this.prio = 0;
        this.stepList = new ArrayList<ShowStep>();
        this.displayName = displayName;
        this.component = component;

        if( displayName != null )
        {
            // words split at whitespace followed by the parts split at word boundaries
            String[] entryStrings2 = displayName.split( "\\s+" );
            
            // For "Font size" the whitespace split gives Font, size and this split gives Font, a
            // single space, size, so entryStrings holds five strings.
            String[] entryStrings3 = (displayName.split( "(?!^)\\b" ));
            entryStrings = new String[entryStrings2.length + entryStrings3.length];
            System.arraycopy( entryStrings2, 0, entryStrings, 0, entryStrings2.length );
            System.arraycopy( entryStrings3, 0, entryStrings, entryStrings2.length, entryStrings3.length );
        }
    }

    /*
     * (non-Javadoc)
     * @see com.inet.lib.search.Entry#getDisplayName()
     */
    public String getDisplayName()
    {
        return this.displayName;
    }

    /*
     * (non-Javadoc)
     * @see com.inet.lib.search.Entry#show()
     */
    public void show()
    {
        // Steps run from the last added to the first.
        for( int i = this.getStepList().size() - 1; i >= 0; i-- )
        {
            this.getStepList().get( i ).performShowStep();
        }
    }

    public int isResultOf( String[] searchStrings )
    {
        int prio = 0;

        // An empty or null name scores 0 and leaves prio unchanged; this check also keeps the loop
        // from using entryStrings, which is set only for a non-null name.
        if( this.displayName == null || "".equals( this.displayName ) )
        {
            return 0;
        }

        for( int i = 0; i < searchStrings.length; i++ )
        {
            int qPrio = 0;
            for( int j = 0; j < this.entryStrings.length; j++ )
            {
                // Both sides are lowercased, so case is ignored; a match here adds 2, so in the
                // Font size example a term matching Font scores 4 from its two copies.
                if( StringFunctions.likeCaseSensitive( this.entryStrings[j].toLowerCase(), searchStrings[i].toLowerCase() + "*" ) )
                {
                    qPrio++;
                    qPrio++;
                }
            }

            for( int j = 0; j < this.pathNames.size(); j++ )
            {
                if( this.pathNames.get( j ) != null && StringFunctions.likeCaseSensitive( this.pathNames.get( j ).toLowerCase(), searchStrings[i].toLowerCase() + "*" ) )
                {
                    qPrio++;
                }
            }

            // Every query term must match somewhere, or the whole entry scores 0 without storing
            // it in prio.
            if( qPrio == 0 )
            {
                return 0;
            }

            // Assigned, not added, so the returned score is that of the last query term; an empty
            // query array returns 0.
            prio = qPrio;

        }

        this.prio = prio;
        return prio;
    }

    public void addShowStep( ShowStep step )
    {
        this.getStepList().add( step );
    }

    public void addPathName( String path )
    {
        this.pathNames.add( path );
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // With display name Name and path names A then B, the result is <html><b>Name</b> &lt; B -
        // A &gt;</html>; with no path names it is just the bold name.
        String name = new String( "<html><b>" + this.displayName + "</b>" );
        // Path names are listed newest first inside "&lt; ... &gt;", separated by " - ".
        for( int i = pathNames.size() - 1; i >= 0; i-- )
        {
            if( i == pathNames.size() - 1 )
            {
                name += " &lt; " + pathNames.get( i );
            }
            else
            {
                name += " - " + pathNames.get( i );
            }
            if( i == 0 ) name += " &gt;";
        }
        name += "</html>";
        return name;
    }

    /**
     * @return the prio
     */
    public int getPrio()
    {
        return this.prio;
    }

    /**
     * @return the component
     */
    public JComponent getComponent()
    {
        return this.component;
    }

    /**
     * @return the stepList
     */
    public List<ShowStep> getStepList()
    {
        return this.stepList;
    }

}
