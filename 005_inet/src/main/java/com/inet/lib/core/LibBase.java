package com.inet.lib.core;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * This is the Base class for translations, icons, and LogHandler.<br>
 * This class is Singleton.
 */
public class LibBase {

    /**
     * The one and only instance of this class. 
     */
    private static final LibBase LIBBASE = new LibBase();
    
    /**
     * The current used LogHandler
     */
    private LogHandler loghandler;
    /**
     * Mapped icons for faster access
     */
    private Map iconmap;
    private Map translations;
    /**
     * Argument arrays with 1 and 2 places.
     * WARNING there are no checks for thread concurrency because this is a internal only function. 
     */
    private Object[] args1, args2;
    
    /**
     * The one and only instance of this class.
     * @return LibBase
     */
    public final static LibBase getInstance(){
        return LIBBASE;
    }
    
    /**
     * Creates the instance and loads the default language resources.
     */
    private LibBase(){
        // The log handler must exist before the bundle is loaded, since a missing bundle is
        // reported through it.
        loghandler = new DefaultLogHandler();
        args1      = new Object[1];
        args2      = new Object[2];
        iconmap    = new Hashtable();
        translations = new Hashtable();
        try{
            commitTranslations(ResourceBundle.getBundle("com.inet.lib.core.LanguageResources"));
        }catch(MissingResourceException mre){
            // A missing bundle is only logged; translations stays empty and msg then returns
            // "$key$" markers for every key.
            loghandler.error(mre.getMessage());
        }
    }
    
    /**
     * Returns the current used LogHandler. Do not use this function to replace the LogHandler use {@link #setLogHandler(LogHandler)} for this! 
     * @return <code>LogHandler</code> - the current connected LogHandler
     */
    public LogHandler getLogHandler(){
        return loghandler;
    }

    /**
     * Replace the current used LogHandler by another one. If <code>newhandler</code> is null the DefaultLogHandler will be used!
     * @param newhandler LogHandler - other LogHandler
     */
    public void setLogHandler( LogHandler newhandler ){
        this.loghandler = newhandler;
        if(loghandler==null) loghandler = new DefaultLogHandler();
    }
    
    /**
     * Loads and holds the image in a Map. 
     * @param key String - the picture in the resource for load
     * @return ImageIcon - the requested image or null if <code>key</code> was null or empty.
     */
    public ImageIcon getIcon(String key){
        // Icons are cached by key; names are resolved under /com/inet/lib/images/ on the
        // classpath.
        if(key==null || key.length()==0) return null;
        ImageIcon result=(ImageIcon)iconmap.get(key);
        if(result==null){
            result=new ImageIcon(getResource("/com/inet/lib/images/"+key));
            if(result==null) return null;
            iconmap.put(key,result);
        }
        return result;
    }
	
    /**
     * Get a resource from the default resource directory.
     * @param path String - resource
     * @return URL - the requested resource
     */
    public URL getResource(String path){
        // Resolved through this class; a path starting with "/" is absolute within the classpath.
        return getClass().getResource(path);
    }
    
	/**
     * This is a small shorthand for System.exit() to find it quickly.
     * @param exitcode int - exit code
     */
    public void exit(int exitcode){
        System.exit(exitcode);
    }

    /**
     * Returns the text (with variables plugged in if necessary) for a given key.
     * @param key is required to work correctly (e.g. "unreadable_file").
     * @param args are optional to build the matching parts of the desired string (e.g. {myFileName})
     * @return the matching language string for the desired key ordered to the defined rules.
     */
    public String msg( String key, Object... args ){
        // Hashtable rejects null, so a null key throws NullPointerException here.
        String result = (String)translations.get( key );
        if ( result == null ) { // no translation for this key
            // Example: an unknown key "x" yields "$x$"; any args are ignored.
            result = "$"+key+"$";
        } else {
            // Without args the text is returned as stored. With args the MessageFormat rules
            // apply, so single quotes act as escapes, and "Cannot open {0}" with "a.txt" becomes
            // "Cannot open a.txt".
            if ( args != null && args.length > 0) {
                result = MessageFormat.format(result, args);
            }
        }
        return result;
    }
    
    /**
     * Imports an externally loaded translation ResourceBundle. This makes it possible for
     * example an applet to carry its own strings around. However, keys must be unique among
     * all the strings in use. (e.g. start them all with a G for Global or an A for Applet etc.)
     * 
     * @param bundle (the already loaded bundle)
     */
    public void commitTranslations( ResourceBundle bundle ){
    	Enumeration enumeration = bundle.getKeys();
    	while ( enumeration.hasMoreElements() ) {
    		String key = (String) enumeration.nextElement();
    		String translation = bundle.getString( key );
    		// A key already present is overwritten, so the bundle committed last wins.
    		translations.put( key, translation );
    	}
    }
}
