package com.inet.authentication;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Provides information about the users and roles to the permission system.
 *
 */
public interface UsersAndGroupsProvider
{

    /**
     * Get all users to be shown in the permission system. The list should be ordered.
     *
     * @return the list of users in the system
     */
    @Nonnull
    List<String> getUsers();

    /**
     * Get all groups to be shown in the permission system. The list should be ordered.
     *
     * @return the list of groups in the system
     */
    @Nonnull
    List<String> getGroups();

}
