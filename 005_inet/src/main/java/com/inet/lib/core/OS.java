package com.inet.lib.core;

/**
 * Static helpers that classify the platform by the value of the os.name property.
 */
public class OS {
    /**
     * The real system name, read once at class initialization; later changes to the system property are not seen,
     * and only setOsName replaces it.
     */
    private static String osName = System.getProperty("os.name");

    /** Sun OS */
    private static final String OS_SUN      = "SunOS";

    /** Solaris OS (1) */
    private static final String OS_SOLARIS  = "Solaris";

    /** Linux OS */
    private static final String OS_LINUX    = "Linux";

    /** Windows OS */
    private static final String OS_WIN95    = "Windows 95";

    /** Windows OS */
    private static final String OS_WIN98    = "Windows 98";

    /** Windows OS */
    private static final String OS_WINME    = "Windows Me";

    /** Windows OS */
    private static final String OS_WINNT    = "Windows NT";

    /** Windows OS */
    private static final String OS_WIN2000  = "Windows 2000";

    /** Windows OS */
    private static final String OS_WINXP    = "Windows XP";

    /** Windows OS */
    private static final String OS_VISTA    = "Windows Vista";

    /** OS X */
    private static final String OS_MACOSX   = "Mac OS X";

    /**
     * Private constructor
     */
    private OS() {
		// The private constructor prevents instantiation; every member is static.
		super();
	}

    /* -----------------------------------------------------------------------
     * High Level Identification
     * -----------------------------------------------------------------------
     */

    /**
	 * Return whether the application is currently running on mac os x. This
	 * method is likely to be used for special designs on a Darwin architecture.
     * But sometimes it is better to use
     * <pre>
     * <code>boolean macindows=System.getProperty("mrj.version")!=null;</code>
     * </pre>
	 *
	 * @return <code>true</code>
     *      if current application is running on mac os x, <code>false</code>
     *      otherwise
	 */
	static public final boolean isMacOSX() {
		// Exact, case sensitive match; a name like "Mac OS" makes isMac true but this false.
		return OS.osName.equals(OS_MACOSX);
	}

    /**
     * Return whether the application is currently running on mac. This
     * method is likely to be used for special designs on a Darwin architecture.
     *
     * @return <code>true</code>
     *      if current application is running on mac, <code>false</code>
     *      otherwise
     */
    static public final boolean isMac() {
        // Case insensitive prefix match, so it covers every name starting with "mac", including
        // "Mac OS X".
        return OS.osName.toLowerCase().startsWith("mac");
    }

    /**
     * Return whether the application is currently running on a unix system.
     * @return <code>true</code> if it is running on unix, <code>false</code>
     *      otherwise
     */
    static public final boolean isUnix() {
        // Only Solaris and Linux count here; Mac names never make this true.
        if (isSolaris() || isLinux())
            return true;

        return false;
    }

    /**
     * Return whether the application is currently running on a UNIX variant.
     *
     * @return <code>true</code>
     *      if current application is running on sun OS / solaris, <code>false</code>
     *      otherwise
     */
    static public final boolean isSolaris() {
        if (OS.osName.equals(OS_SUN) || OS.osName.equals(OS_SOLARIS))
            return true;

        return false;
    }

    /**
     * Return whether the application is currently running on linux.
     *
     * @return <code>true</code>
     *      if current application is running on linux, <code>false</code>
     *      otherwise
     */
    public static final boolean isLinux() {
        return OS.osName.equals(OS_LINUX);
    }

    /**
     * Return whether the application is currently running on windows.
     *
     * @return <code>true</code>
     *      if current application is running on windows platform, <code>false</code>
     *      otherwise
     */
    public static final boolean isWindows() {
        // Matches any Windows release, including those without a constant of their own below.
        return OS.osName.startsWith("Windows");
    }

    /* -----------------------------------------------------------------------
     * Low Level Identification
     * -----------------------------------------------------------------------
     */

    /**
     * Return whether the application is currently running on windows 95.
     *
     * @return <code>true</code>
     *      if current application is running on windows 95, <code>false</code>
     *      otherwise
     */
    public static final boolean isWindows95() {
        return OS.osName.equals(OS_WIN95);
    }

    /**
     * Return whether the application is currently running on windows 98.
     *
     * @return <code>true</code>
     *      if current application is running on windows 98, <code>false</code>
     *      otherwise
     */
    public static final boolean isWindows98() {
        return OS.osName.equals(OS_WIN98);
    }

    /**
     * Return whether the application is currently running on windows Me.
     *
     * @return <code>true</code>
     *      if current application is running on windows Me, <code>false</code>
     *      otherwise
     */
    public static final boolean isWindowsMe() {
        return OS.osName.equals(OS_WINME);
    }

    /**
     * Return whether the application is currently running on windows NT.
     *
     * @return <code>true</code>
     *      if current application is running on windows NT, <code>false</code>
     *      otherwise
     */
    public static final boolean isWindowsNT() {
        return OS.osName.equals(OS_WINNT);
    }

    /**
     * Return whether the application is currently running on windows 2000.
     *
     * @return <code>true</code>
     *      if current application is running on windows 2000, <code>false</code>
     *      otherwise
     */
    public static final boolean isWindows2000() {
        return OS.osName.equals(OS_WIN2000);
    }

    /**
     * Return whether the application is currently running on windows XP.
     *
     * @return <code>true</code>
     *      if current application is running on windows XP, <code>false</code>
     *      otherwise
     */
    public static final boolean isWindowsXP() {
        return OS.osName.equals(OS_WINXP);
    }

    /**
     * Return whether the application is currently running on Vista.
     *
     * @return <code>true</code>
     *      if current application is running on Vista, <code>false</code>
     *      otherwise
     */
    public static boolean isVista() {
        return OS.osName.equals(OS_VISTA);
    }

    /* -----------------------------------------------------------------------
     * Utility
     * -----------------------------------------------------------------------
     */

    /**
	 * Return the current name of the operating system.
	 *
	 * @return String the current operating system
	 */
	public static final String getOsName() {
		return OS.osName;
	}

    /**
     * Overrides the detected Os name; only visible inside the package.
     * @param newName String
     */
    static void setOsName(String newName){
    	// Every check reads this field, so this changes the result of all of them; a null name
    	// makes them throw NullPointerException.
    	osName=newName;
    }
}
