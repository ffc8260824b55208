package com.inet.authentication.base;

import com.inet.authentication.UsersAndGroupsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * {@link UsersAndGroupsProvider} that return only users that have logged in.
 * 
 */
public class DefaultUsersAndGroupsProvider implements UsersAndGroupsProvider
{

    /**
     * The set is static and shared by all instances; only names that were added here are ever
     * returned.
     */
    private static final HashSet<String> AUTHED_USERS = new HashSet<>();

    /**
     * Add a user to the user list.
     * 
     * @param user the user
     */
    public static void addUser( String user )
    {
        AUTHED_USERS.add( user );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public List<String> getUsers()
    {
        ArrayList<String> list = new ArrayList<>( AUTHED_USERS );
        // A case-insensitive sort keeps the order stable no matter how the names are capitalised.
        Collections.sort( list, String.CASE_INSENSITIVE_ORDER );
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public List<String> getGroups()
    {
        // standard has no groups
        return new ArrayList<>();
    }

}
