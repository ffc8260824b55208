package com.inet.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to show that the API is for internal usage only.
 *
 */
@Target( ElementType.TYPE )
@Retention( RetentionPolicy.CLASS )
@Documented
public @interface InternalApi
{
}
