package com.inet.lib.less;

import java.util.Objects;

/**
 * The place of a problem in a LESS file: file name, line and column.
 */
class LessLocation
{
    private final String filename;

    private final int    line;

    private final int    column;

    /**
     * Create a location.
     *
     * @param filename the name of the file or null
     * @param line the line, starting with 1
     * @param column the column in the line
     */
    LessLocation( String filename, int line, int column )
    {
        this.filename = filename;
        this.line = line;
        this.column = column;
    }

    /**
     * @return the name of the file or null
     */
    String getFilename()
    {
        return filename;
    }

    /**
     * @return the line, starting with 1
     */
    int getLine()
    {
        return line;
    }

    /**
     * @return the column in the line
     */
    int getColumn()
    {
        return column;
    }

    /**
     * Equals and hashCode use the same three fields, so equal locations hash alike.
     */
    @Override
    public boolean equals( Object obj )
    {
        if( !(obj instanceof LessLocation) )
        {
            return false;
        }
        LessLocation other = (LessLocation)obj;
        // Objects.equals lets two locations without a file name be equal.
        return line == other.line && column == other.column && Objects.equals( filename, other.filename );
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( filename, line, column );
    }
}
