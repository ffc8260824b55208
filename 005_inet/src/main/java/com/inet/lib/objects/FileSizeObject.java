package com.inet.lib.objects;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Wrapper object to display a {@code File:length()} value. Additionally it is sortable with this.
 */
public class FileSizeObject implements Comparable<FileSizeObject>
{

    private final Long longValue;

    private NumberFormat format;

    /**
     * Create a new FileSizeObject object with the needed NumberFormat instance according to the given locale.
     * 
     * @param longValue - File.length():long
     * @param locale
     */
    public FileSizeObject( Long longValue, Locale locale )
    {
        // Rejected here so that compareTo and toString never unbox a null.
        if( longValue == null )
        {
            throw new NullPointerException( "longValue should not be null." );
        }
        // Exactly two fraction digits, so 1536 bytes displays as "1.50 KB" in an English locale.
        this.format = NumberFormat.getNumberInstance( locale );
        format.setMinimumFractionDigits( 2 );
        format.setMaximumFractionDigits( 2 );
        this.longValue = longValue;
    }

    /**
     * LongValue getter.
     *
     * @return File().length():long
     */
    public Long getLongValue()
    {
        return this.longValue;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo( FileSizeObject o )
    {
        return this.longValue.compareTo( o.longValue );
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        double size = longValue;
        int level = 0;
        // The loop divides by 1024 while the whole part is above 512. For example 600 becomes 0.59
        // KB and 512 stays "512.00 Byte".
        while( Math.floor( size ) > 512 )
        {
            size /= 1024;
            level++;
        }
        String result = "";
        result += format.format( size );
        result += " ";
        switch( level )
        {
            case 1:
                result += "KB";
                break;
            case 2:
                result += "MB";
                break;
            case 3:
                result += "GB";
                break;
            case 4:
                result += "TB";
                break;
            // Level 0 gives "Byte". Any level above 4 also lands here and would get "Byte" as
            // well.
            default:
                result += "Byte";
                break;
        }
        return result;
    }

}
