// Stand-in for the outside utility library "mecury", which no registry serves: only the members
// this project calls.
package mecury.util;

import java.util.regex.Pattern;

/**
 * Splits a string on the whole delimiter string: "v2://foo" on "://" gives "v2" and "foo".
 */
public class StrToken {

    private final String[] tokens;

    public StrToken(String src, String delim) {
        tokens = src.split(Pattern.quote(delim));
    }

    public String[] toArray() {
        return tokens;
    }
}
