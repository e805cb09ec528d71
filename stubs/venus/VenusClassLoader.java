// Part of the stand-in venus launcher: the system class loader it runs a module under.
package venus;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * A URLClassLoader over java.class.path, as Modular.load() needs; set it with
 * -Djava.system.class.loader=venus.VenusClassLoader. It loads the class path itself, with the
 * platform class loader as its parent.
 */
public class VenusClassLoader extends URLClassLoader {
    public VenusClassLoader(ClassLoader parent) throws Exception {
        super(urls(), parent.getParent());
    }

    private static URL[] urls() throws Exception {
        String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) urls[i] = new File(paths[i]).toURI().toURL();
        return urls;
    }
}
