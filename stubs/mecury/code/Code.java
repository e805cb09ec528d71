// Stand-in for the outside utility library "mecury", which no registry serves: only the members
// this project calls.
package mecury.code;

/**
 * A result code: HTTP-style status, six-digit code, description and the action a caller takes.
 */
public interface Code {
    int status();

    String code();

    String desc();

    int action();
}
