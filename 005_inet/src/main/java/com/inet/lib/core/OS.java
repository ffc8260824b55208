package com.inet.lib.core;

/**
 * This lib is for check for Os requirements.
 */
public class OS{
	/**
	 * Read once at class initialization; later changes to the system property are not seen, and
	 * only setOsName replaces it.
	 */
	private static String OSNAME=System.getProperty("os.name");
    private static final String OS_SUN     ="SunOS";
    private static final String OS_SOLARIS ="Solaris";
    private static final String OS_LINUX   ="Linux";
    private static final String OS_WIN95   ="Windows 95";
    private static final String OS_WIN98   ="Windows 98";
    private static final String OS_WINME   ="Windows Me";
    private static final String OS_WINNT   ="Windows NT";
    private static final String OS_WIN2000 ="Windows 2000";
    private static final String OS_WINXP   ="Windows XP";
    private static final String OS_VISTA   ="Windows Vista";
    private static final String OS_MACOSX  ="Mac OS X";

    
	/**
     * 
     *  Conctors not allowed because this a static lib.
     */
    private OS(){}
	
    /**
     * Check for the MacOsX. If this give true, then it is allowed to user apple specific native code.
     * But sometimes it is better to use
     * <pre>
     * <code>boolean macindows=System.getProperty("mrj.version")!=null;</code>
     * </pre>
     * @return true if the running Os is MacOsX
     */
    public final static boolean isMacOSX(){
    	// Exact, case-sensitive match; any other Mac name makes this false while isMac may still
    	// be true.
    	return OSNAME.equals(OS_MACOSX);
    }
    
    /**
     * Check for the mac, if this give true, then it is allowed to user apple specific native code.
     * @return true if the running Os is Mac
     */
    public final static boolean isMac(){
    	// Case-insensitive prefix, so "Mac OS", "Mac OS X" and "macOS" all count.
    	return OSNAME.toLowerCase().startsWith("mac");
    }
    
    /**
     * Check for the unix.
     * @return true if the running Os is Solaris or Linux
     */
    public final static boolean isUnix(){
    	// Only the Solaris and Linux names count; Mac and other Unix-like names give false.
    	return isSolaris() || isLinux();
    }

    /**
     * Check for the Solaris.
     * @return true if the running Os is Solaris
     */
    public final static boolean isSolaris(){
    	return OSNAME.equals(OS_SUN) || OSNAME.equals(OS_SOLARIS);
    }
    
    /**
     * Check for the Linux.
     * @return true if the running Os is Linux
     */
    public final static boolean isLinux(){
    	return OSNAME.equals(OS_LINUX);
    }
    
    /**
     * Check for the Windows.
     * @return true if the running Os is Windows
     */
    public final static boolean isWindows(){
    	// Prefix match, so it is true for any Windows release, including ones without a constant
    	// here.
    	return OSNAME.startsWith("Windows");
    }
    
    /**
     * Check for the Windows 95.
     * @return true if the running Os is Windows 95
     */
    public final static boolean isWindows95(){
    	return OSNAME.equals(OS_WIN95);
    }
    
    /**
     * Check for the Windows 98.
     * @return true if the running Os is Windows 98
     */
    public final static boolean isWindows98(){
    	return OSNAME.equals(OS_WIN98);
    }
    
    /**
     * Check for the Windows Me.
     * @return true if the running Os is Windows Me
     */
    public final static boolean isWindowsMe(){
    	return OSNAME.equals(OS_WINME);
    }
    
    /**
     * Check for the Windows Nt.
     * @return true if the running Os is Windows Nt
     */
    public final static boolean isWindowsNT(){
    	return OSNAME.equals(OS_WINNT);
    }
    
    /**
     * Check for the Windows 2000.
     * @return true if the running Os is Windows 2000
     */
    public final static boolean isWindows2000(){
    	return OSNAME.equals(OS_WIN2000);
    }
    
    /**
     * Check for the Windows Xp.
     * @return true if the running Os is Windows Xp
     */
    public final static boolean isWindowsXP(){
    	return OSNAME.equals(OS_WINXP);
    }
    
    /**
     * Check for the Windows Vista.
     * @return true if the running Os is Windows Vista
     */
    public static boolean isVista(){
        return OSNAME.equals(OS_VISTA);
    }
    
    /**
     * Returns the system property "os.name".
     * @return The name of the Operating System
     */
    public final static String getOsName(){
    	return OSNAME;
    }
    
    /**
     * Overrides the detected Os name; only visible inside the package.
     * @param newName String
     */
    static void setOsName(String newName){
    	// Every check reads this field, so this changes the result of all of them; a null name
    	// makes them throw NullPointerException.
    	OSNAME=newName;
    }
}
