// Stand-in for the venus launcher's interface, which hosts a module and is not served anywhere.
package venus;

/**
 * A module the launcher starts with hello() and stops with bye().
 */
public interface BootStrap {
    void hello() throws Exception;

    void bye();
}
