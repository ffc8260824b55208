/*
 * Supplies the default login settings: authentication is on when either of two configuration flags
 * is set, and login delay is always allowed.
 */
package com.inet.authentication.base;

import com.inet.config.ConfigValue;
import com.inet.report.config.structure.model.key.ConfigKey;

/**
 * Standard implementation of settings for authentication.
 *
 */
public class LoginConfiguration implements LoginSettings
{

    /**
     * Configuration entry for activating system permission.
     */
    protected static final ConfigValue<Boolean> SYSTEMPERMISSION_ENABLED =
        new ConfigValue<>( ConfigKey.SYSTEMPERMISSION_ENABLED );

    private static final ConfigValue<Boolean> ENABLED = new ConfigValue<>( ConfigKey.PERMISSION_ENABLED );

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuthenticationActivated()
    {
        // ENABLED is read only when the system-permission flag is false.
        return SYSTEMPERMISSION_ENABLED.get() || ENABLED.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLoginDelay()
    {
        // Passed to setLoginDelay, so a BasicWebUserInfo keeps its wait of LOGIN_DELAY
        // milliseconds before accepting automatic login.
        return true;
    }

}
