package com.inet.authentication.base;

import com.inet.authentication.AuthenticationProvider;
import com.inet.authentication.UsersAndGroupsProvider;
import com.inet.plugin.ServerPluginManager;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The factory is used to provide the users and groups for the system.
 * 
 */
public class UsersAndGroupsProviderFactory
{

    /**
     * Get the {@link UsersAndGroupsProvider}.
     * 
     * @return the users and groups
     */
    @Nonnull
    public static UsersAndGroupsProvider getProvider()
    {
        // The provider chosen by the factory takes precedence; plugin providers and then the
        // default are used only as fallbacks.
        AuthenticationProvider provider = WebUserInfoFactory.getLastUsedProvider();
        if( provider != null )
        {
            UsersAndGroupsProvider rolesProvider = provider.getUsersAndGroupsProvider();
            if( rolesProvider != null )
            {
                return rolesProvider;
            }
        }
        List<UsersAndGroupsProvider> pluginProviders =
            ServerPluginManager.getInstance().get( UsersAndGroupsProvider.class );
        if( pluginProviders.size() > 0 )
        {
            // When several plugins are registered, only the first in the list returned by the
            // manager is used.
            return pluginProviders.get( 0 );
        }
        return new DefaultUsersAndGroupsProvider();
    }

}
