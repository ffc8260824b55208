package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metadata for a plugin. Each method name is the key of a {@link ServerPluginDescription} property.
 *
 */
@Target( ElementType.TYPE )
@Retention( RetentionPolicy.RUNTIME )
public @interface PluginInfo {

    String id();

    String dependencies() default "";

    String optionalDependencies() default "";

    boolean rootAccess() default false;

    String initAfter() default "";

    String external() default "";

    String internal() default "";

    String packages() default "";

    String version();

    /**
     * -1 is the same value used when the property is missing or unparsable.
     */
    int requiredServerVersion() default -1;

    String description() default "";

    String description_de() default "";

    /**
     * The group the plugin is listed under, for example "system".
     */
    String group() default "";

    /**
     * The resource path of the plugin's icon.
     */
    String icon() default "";
}
