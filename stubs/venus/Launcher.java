// Stand-in for the venus launcher, which hosts a module and is not served anywhere.
package venus;

/**
 * Starts the BootStrap named by the first argument (v3.venus.mod.Modular by default), calls
 * hello(), and calls bye() at shutdown. Run it with -Djava.system.class.loader=venus.VenusClassLoader
 * from the working directory that holds classes/.
 */
public class Launcher {
    public static void main(String[] args) throws Exception {
        String name = 0 < args.length ? args[0] : "v3.venus.mod.Modular";
        BootStrap boot = (BootStrap) Class.forName(name).getDeclaredConstructor().newInstance();
        Runtime.getRuntime().addShutdownHook(new Thread(boot::bye));
        boot.hello();
        Thread.currentThread().join();
    }
}
