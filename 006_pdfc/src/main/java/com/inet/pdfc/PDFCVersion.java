package com.inet.pdfc;

import com.inet.annotations.InternalApi;
import com.inet.shared.utils.Version;

import java.util.Date;

/**
 * Version information of PDFC.
 */
@InternalApi
public class PDFCVersion {


    /**
     * Taken once when the class initializes, so it holds that moment rather than the build date in
     * VERSION.
     */
    static final Date CURRENT_DATE = new Date();

    /**
     * The year this version was created.
     */
    public static final int YEAR = 2025;


    /**
     * base version information 25.4.260, without date
     */
    public static final String VERSION_BASE =
        "25.4.260";

    /**
     * version information 25.4.260 (2025-06-03)
     */
    public static final String VERSION =
        "25.4.260 (2025-06-03)";

    /**
     * Returns the version, optionally with the technical build suffix appended.
     *
     * @param appendBeta if the technical build suffix should be appended
     * @return the version to display
     */
    static String getVersion( boolean appendBeta ) {
        // Starts from the dated form, so the date stays in front of any suffix.
        String version = VERSION;
        if( appendBeta ) {
            // Appended after the date text.
            version += Version.getTechnicalBuildSuffix();
        }
        return version;
    }

}
