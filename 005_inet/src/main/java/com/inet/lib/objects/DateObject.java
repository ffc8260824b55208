package com.inet.lib.objects;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Wrapper object to display a {@code java.util.Date} object. Additionally it is sortable with this.
 */
public class DateObject implements Comparable<DateObject>
{

    private final Date dateValue;

    private DateFormat format;

    /**
     * Create a new Date object with the needed DateFormat instance according to the given locale.
     * 
     * @param dateValue {@code java.util.Date} object
     * @param locale to create the DateFormat instance
     */
    public DateObject( Date dateValue, Locale locale )
    {
        // Rejected here so that compareTo and toString never hit a null date later.
        if( dateValue == null )
        {
            throw new NullPointerException( "dateValue should not be null." );
        }
        // Both date and time use MEDIUM style, so toString includes the time of day in the
        // locale's format.
        this.format = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.MEDIUM, locale );
        this.dateValue = dateValue;
    }

    /**
     * Date value getter.
     *
     * @return internal {@code java.util.Date} object.
     */
    public Date getDateValue()
    {
        return this.dateValue;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo( DateObject o )
    {
        // Sorting goes by the date value only; the locale and format play no part.
        return this.dateValue.compareTo( o.dateValue );
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return format.format( dateValue );
    }

}
