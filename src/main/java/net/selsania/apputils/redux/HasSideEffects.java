package net.selsania.apputils.redux;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method of which its invocation has other effects than the returned value.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE_USE, ElementType.METHOD, ElementType.CONSTRUCTOR })
public @interface HasSideEffects
{
}
