// Stand-in for the outside utility library "mecury", which no registry serves: only the members
// this project calls.
package mecury.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * timeStamp() + getOTP() makes an id that differs on every call and holds only digits.
 */
public class TimeUtil {

    private static final AtomicLong counter = new AtomicLong();

    /** The current time to the millisecond, as yyyyMMddHHmmssSSS. */
    public static String timeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    /** A six-digit number that changes on every call. */
    public static String getOTP() {
        return String.format("%06d", counter.incrementAndGet() % 1000000);
    }
}
