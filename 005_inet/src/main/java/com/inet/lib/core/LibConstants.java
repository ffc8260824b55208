package com.inet.lib.core;

/**
 * Provides some library constants that should be available through the system.
 * Most of them just provide default values. But using some of them might
 * be useful to guarantee a transparent behavior throughout the system.
 * <br><br>
 * <b>Naming Scheme</b><br>
 * To get better access the constants are prefixed with their intended
 * usage. Following a list of all prefixes together with their meanings:<br>
 * <br>
 * ICON_        Names of the common system icons<br>
 * EXIT_        Exit codes of the System Exit #exit() call.<br>
 *
 */
public interface LibConstants {
    /* Icons
     * ----------------------------------------------------------------------
     */

    /** Empty icon. */
    public static final String ICON_EMPTY = null;

    /** Information Icon */
    public static final String ICON_INFO = "info_14.png";

    /** Error Icon */
    public static final String ICON_ERROR = "error_14.png";

    /** Warning Icon */
    public static final String ICON_WARNING = "warning_14.png";

    /** Debugging Icon */
    public static final String ICON_DEBUG = "debug_14.png";

    /* Exit Codes
     * ----------------------------------------------------------------------
     */

    /** Application exited regularly. */
    static final public int EXIT_SUCCESS = 0;

    /** I/O failure */
    static final public int EXIT_IO = 2;

    /** Application exit due to unknown reason. */
    static final public int EXIT_UNKNOWN = 1;

    /** Last code. Doesn't indicate regular exit code. */
    static final public int EXIT_LAST = 4999;

    /* i18n Keys
     * ----------------------------------------------------------------------
     */

    /* message key */
    public static final String I18N_CANCEL = "inet.lib.cancel";

    /* message key */
    public static final String I18N_CLOSEFAILED = "inet.lib.closefailed";

    /* message key */
    public static final String I18N_HELP = "inet.lib.help";

    /* message key */
    public static final String I18N_INVALIDFORMAT = "inet.lib.invalidformat";

    /* message key */
    public static final String I18N_IOFAILURE = "inet.lib.iofailure";

    /* message key */
    public static final String I18N_NOTEQUAL = "inet.lib.notequal";

    /* message key */
    public static final String I18N_NOTGREATER = "inet.lib.notgreater";

    /* message key */
    public static final String I18N_NOTGREATEREQUAL = "inet.lib.notgreaterequal";

    /* message key */
    public static final String I18N_NOTLOWER = "inet.lib.notlower";

    /* message key */
    public static final String I18N_NOTLOWEREQUAL = "inet.lib.notlowerequal";

    /* message key */
    public static final String I18N_MISSINGCONTENT = "inet.lib.missingcontent";

    /* message key */
    public static final String I18N_VALUENOTINRANGE = "inet.lib.valuenotinrange";

    /* message key */
    public static final String I18N_OK = "inet.lib.ok";
}
