/*
 * Stand-in for the outside SuppressFBWarnings annotation of the static-analysis tools,
 * which no served package holds under this name.
 */
package javax.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells static analysis to leave the named warnings out for the annotated element.
 */
@Retention( RetentionPolicy.CLASS )
public @interface SuppressFBWarnings {

    /**
     * @return the names of the warnings to leave out
     */
    String[] value() default {};

    /**
     * @return why they are left out
     */
    String justification() default "";
}
