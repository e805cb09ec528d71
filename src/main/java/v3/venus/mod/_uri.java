/*
 * Marks a task method with its UriMethod and uri; runtime retention lets TaskMap.regTask read the
 * annotation by reflection.
 */
package v3.venus.mod;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface _uri {

    public UriMethod method();
    public String uri();
}
