/*
 * Result codes, each pairing a six-character code string with an HTTP-style status, a description
 * and an action number. ErrorPack and InternalException copy these values into error replies.
 */
package v3.venus;

import mecury.code.Code;

public enum VenusCode implements Code {
    /**
     * In every constant, the first three digits of the code string equal the status; for example
     * "404001" has status 404.
     */
    ok("200000", 200, "OK", 0),
    ok_no_contents("204000", 204, "NO_CONTENTS", 0),
    param_err("400001", 400, "parameter \ufffd\uc08e\ufffd\ub587 \ufffd\ubfc9\ufffd\uc72d"),
    param_err_svc("400002", 400, "parameter \ufffd\uc08e\ufffd\ub587 \ufffd\ubfc9\ufffd\uc72d(\ufffd\uaf4c\u8e30\ufffd)"),
    client_logic_err("400003", 400, ""),

    notfound_uri("404000", 404, "not found uri"),
    notfound_task("404001", 404, "not found task"),
    notfound_pack("404002", 404, "not found pack"),
    notfound_data("404003", 404, "not found data"),

    svc_err("500000", 500, "internal error", 2),
    svc_timeout("500001", 500, "task timeout"),

    lch_busy("500101", 500, "luncher busy"),
    lch_closed("500102", 500, "luncher closed", 2),

    db_err("500201", 500, "DB \ufffd\uc0a4\u745c\ufffd"),
    ;
    private int state;
    private String code;
    private String desc;
    /**
     * Constants built with the three-argument constructor keep the default of 1. ok and
     * ok_no_contents set it to 0, and svc_err and lch_closed set it to 2.
     */
    public int action = 1;

    private VenusCode(String code, int state, String desc) {
        this.state = state;
        this.code = code;
        this.desc = desc;
    }
    private VenusCode(String code, int state, String desc, int action) {
        this.state = state;
        this.code = code;
        this.desc = desc;
        this.action = action;
    }

    @Override
    public int status() {
        return state;
    }

    @Override
    public String code() {
        return code;
    }

    @Override
    public String desc() {
        return desc;
    }

    @Override
    public int action() {
        return action;
    }

    /**
     * Each enum constant is a single shared instance, so a new description is seen by every later
     * user of that constant, including any ErrorPack or InternalException built afterwards.
     * Returns this for chaining.
     */
    public Code setDesc(String desc) { this.desc = desc; return this; }
}
