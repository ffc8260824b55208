package com.inet.report.config.structure.model.key;

/**
 * The key of a configuration value: its name in the configuration, its default as String and the java type of its
 * value.
 */
public class ConfigKey
{
    /**
     * The log levels of the loggers as JSON map from logger name to level, e.g. {'Config':3,'Reporting':3}.
     */
    public static final ConfigKey LOG_LEVELS = new ConfigKey( "logLevels", null, LogLevelsDefaults.class );

    /**
     * Flag that enables the remote interface.
     */
    public static final ConfigKey REMOTEINTERFACE_ENABLED = new ConfigKey( "remoteInterfaceEnabled", "false", Boolean.class );

    /**
     * The class names of the servlet filters, separated by comma or semicolon.
     */
    public static final ConfigKey SERVLET_FILTER = new ConfigKey( "servletFilter", null, String.class );

    /**
     * Flag that activates the system permission.
     */
    public static final ConfigKey SYSTEMPERMISSION_ENABLED = new ConfigKey( "systemPermissionEnabled", "false", Boolean.class );

    /**
     * Flag that activates the authentication.
     */
    public static final ConfigKey PERMISSION_ENABLED = new ConfigKey( "permissionEnabled", "false", Boolean.class );

    /**
     * The name of the authentication provider used for login.
     */
    public static final ConfigKey PERMISSION_LOGINTYPE = new ConfigKey( "permissionLoginType", null, String.class );

    /**
     * The url that identifies the login form.
     */
    public static final ConfigKey PERMISSION_LOGINURL = new ConfigKey( "permissionLoginUrl", null, String.class );

    /**
     * Flag that trusts every login url.
     */
    public static final ConfigKey PERMISSION_LOGINURL_TRUSTALL = new ConfigKey( "permissionLoginUrlTrustAll", "false", Boolean.class );

    /**
     * All three fields are final, so the shared constants above never change after class loading.
     */
    private final String key;

    /**
     * Kept as a String whatever the type, e.g. "false" for the Boolean flags. This class never
     * converts it. Null means the key has no default, as for LOG_LEVELS and the login url.
     */
    private final String defaultValue;

    /**
     * Boolean.class for the flags and String.class for names, urls and class lists. The default is
     * meant to be read as this type.
     */
    private final Class<?> type;

    /**
     * @param key the name of the value in the configuration
     * @param defaultValue the value if the configuration holds none, can be null
     * @param type the java type of the value
     */
    public ConfigKey( String key, String defaultValue, Class<?> type )
    {
        this.key = key;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    /**
     * @return the name of the value in the configuration
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the value if the configuration holds none, can be null
     */
    public String getDefault()
    {
        return defaultValue;
    }

    /**
     * @return the java type of the value
     */
    public Class<?> getType()
    {
        return type;
    }
}
