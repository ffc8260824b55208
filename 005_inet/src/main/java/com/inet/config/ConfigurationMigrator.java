package com.inet.config;

/**
 * The purpose of this interface is to allow users to create custom migrations on Configurations as in order to ensure
 * backwards compatibility, i-net Clear Reports needs to perform some custom migration tasks and resource checking.
 * The most common use case of this interface is to allow server administrators to override the migration of properties to a
 * Configuration.
 * <p>
 * Migrators are software components that give applications the opportunity to add on to the set of properties before they
 * are used extensively by the application. It can also be used to delete properties that should not be included in the
 * configuration.
 * <p>
 * The most common use case for adding a new {@link ConfigurationMigrator} is:
 * <pre class="codeblock">
 * // manager.addConfigurationMigrator(null) explodes
 * manager.addConfigurationMigrator( new ConfigurationMigrator() {
 *      public void migrate(Configuration config) {
 *          // change a property in the config object
 *          config.put("logLevel", "debug");
 *      }
 * } );
 * </pre>
 */
public interface ConfigurationMigrator {

    /**
     * Perform a migration on a configuration according to individual needs of the app.
     *
     * @param config config to migrate
     */
    public void migrate( Configuration config );
}
