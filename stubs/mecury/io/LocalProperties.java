// Stand-in for the outside utility library "mecury", which no registry serves: only the members
// this project calls.
package mecury.io;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The project's settings, read once from local.properties on the class path; a system property
 * of the same name (-Dmos.broker=...) takes the place of a value.
 */
public class LocalProperties {

    private static final Properties props = new Properties();

    static {
        try (InputStream in = LocalProperties.class.getClassLoader().getResourceAsStream("local.properties")) {
            if (null != in) props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String get(String key) {
        return System.getProperty(key, props.getProperty(key));
    }

    public static String get(String key, String defaultValue) {
        String value = get(key);
        return null == value ? defaultValue : value;
    }

    public static int getInt(String key, int defaultValue) {
        String value = get(key);
        return null == value ? defaultValue : Integer.parseInt(value.trim());
    }
}
