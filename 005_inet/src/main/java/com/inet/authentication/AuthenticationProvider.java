package com.inet.authentication;

import com.inet.annotations.PublicApi;
import com.inet.config.ConfigValue;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

/**
 * An AuthenticationProvider must be registered as a service/provider.
 * <p>
 * Class MUST be threadsave. Class MUST NOT use ThreadLocal. Instance can be used in different request thread.
 * 
 */
@PublicApi
public interface AuthenticationProvider
{

    /**
     * The url that is used to identify the login form.
     * 
     * @see #checkUrl(String, Locale)
     */
    @SuppressWarnings( "javadoc" )
    public static final ConfigValue<String> LOGINURL = new ConfigValue<String>( ConfigKey.PERMISSION_LOGINURL );

    /**
     * Flag that trust an url if set.
     * 
     * @see #checkUrl(String, Locale)
     */
    @SuppressWarnings( "javadoc" )
    public static final ConfigValue<Boolean> LOGINURL_TRUSTALL =
        new ConfigValue<Boolean>( ConfigKey.PERMISSION_LOGINURL_TRUSTALL );

    /**
     * The name used for configurations. This can not be a translated text.
     * 
     * @return the name, not <code>null</code>.
     */
    @Nonnull
    String name();

    /**
     * The priority define which AuthenticationProvider be tested first for login. A smaller number means a higher
     * priority.
     *
     * @return the position
     */
    int getPriority();

    /**
     * Create an {@link WebUserInfo}.
     * <p>
     * This should not randomly lead to a login form for getting the login data but in a way that the information can be
     * taken from the provided {@link HttpServletRequest}. The provided {@link HttpServletRequest} can be used as long
     * as this class is on the call stack.
     *
     * @param request {@link HttpServletRequest} that can be used to create {@link WebUserInfo}
     * @param anyUser true if the user is searched. false if the user is already known
     * @return the created {@link WebUserInfo} or <code>null</code> if the standard principle should be used.
     * @throws Exception if there are any error
     */
    @Nullable
    WebUserInfo create( HttpServletRequest request, boolean anyUser ) throws Exception;

    /**
     * Get the translated name of this provider for an login dialog. The name should match the name from
     * {@link #name()} but should be translated.
     *
     * @param locale the Locale of the request
     * @return the name for the locale
     */
    @Nonnull
    String getDisplayName( Locale locale );

    /**
     * Does this provider needs an login url. This url is used to create an url that matches the login form. Without
     * this url the paramters can not be preset.
     *
     * @return true if the login url is needed for this provider
     * @see #checkUrl(String, Locale)
     */
    boolean needsUrl();

    /**
     * Get the internal url of the url for this provider. This url is used to create an url that matches the login form.
     * Without this url the paramters can not be preset.
     * <p>
     * This method is only called if {@link #needsUrl()} returns true.
     * <p>
     * It is optional to implement this method. If no implementation can be given than this method should return
     * <code>null</code> or the <code>internalUrl</code> parameter otherwise.
     * <p>
     * There are 3 possibilities:
     * <ol>
     * <li>Trust all urls than this method should directly return the <code>internalUrl</code> parameter
     * <li>Trust no urls than this method should directly return <code>null</code>
     * <li>Manuall parsing of the url. This could be done by comparing a config value
     * {@link #LOGINURL_TRUSTALL}/{@link #LOGINURL} with <code>internalUrl</code>
     * </ol>
     *
     * @param internalUrl the url of the login form
     * @param locale the locale for an error messaage
     * @return internalUrl if this url is ok for this provider. the modified url if something is out of date of
     *         <code>null</code> if this url is not for this provider
     */
    public String checkUrl( String internalUrl, Locale locale );

    /**
     * Get infos about the users of this provider.
     *
     * @return the provider or <code>null</code> if there is no
     */
    @Nullable
    public UsersAndGroupsProvider getUsersAndGroupsProvider();

}
