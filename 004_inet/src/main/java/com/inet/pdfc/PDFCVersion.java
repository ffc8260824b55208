package com.inet.pdfc;

import com.inet.annotations.InternalApi;
import com.inet.pdfc.i18n.Msg;

import java.text.DateFormat;
import java.util.Date;

/**
 * PDFC Version and validity date
 */
@InternalApi
public class PDFCVersion {

    static final boolean IS_TECHNICAL_BUILD = false;

    static final Date CURRENT_DATE = new Date();

    /**
     * The year of this version
     */
    public static final int YEAR = 2024;

    /**
     * The version without the build date
     */
    public static final String VERSION_BASE = "24.10.238";

    /**
     * The current version of PDFC
     */
    public static final String VERSION = VERSION_BASE + " (2024-12-03)";

    static String getVersion(boolean appendBeta, boolean appendValidTime) {
        String version = VERSION;

        if (appendBeta) {
            // getBetaExpirationDate always returns null, so this branch never runs and the result
            // is always VERSION unchanged, whatever the flags are.
            Date date = getBetaExpirationDate();
            if (date != null) {
                version += " Technical Build";
                if (appendValidTime) {
                    // The date is formatted in the short style of the default locale, so the text
                    // differs between machines.
                    version += " (" + Msg.getMsg("system.info.validUntil", DateFormat.getDateInstance(DateFormat.SHORT).format(date)) + ")";
                }
            }
        }
        return version;
    }

    /**
     * Testing Hook for generating a new Build with {@link #IS_TECHNICAL_BUILD} enabled
     *
     * @return an expiration or null if the Build is disabled
     */
    static Date getBetaExpirationDate() {
        return null;
    }
}
