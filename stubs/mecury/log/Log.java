// Stand-in for the outside utility library "mecury", which no registry serves: only the members
// this project calls.
package mecury.log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes "time LEVEL [id] message" lines: info and debug to standard output, err to standard
 * error with the stack trace.
 */
public class Log {

    public static void info(String id, Object msg) {
        System.out.println(line("INFO", id, msg));
    }

    public static void debug(String id, Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object m : msg) sb.append(sb.length() == 0 ? "" : " ").append(m);
        System.out.println(line("DEBUG", id, sb));
    }

    public static void err(String id, Object msg, Throwable e) {
        System.err.println(line("ERROR", id, msg));
        if (null != e) e.printStackTrace();
    }

    private static String line(String level, String id, Object msg) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " [" + id + "] " + msg;
    }
}
