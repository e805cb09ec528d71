/*
 * Checked exception that carries a Code; constructors given no Code use client_logic_err, and
 * ErrorPack reads _v_code to fill the code, state, description and action of an error reply.
 */
package v3.venus;

import mecury.code.Code;

public class InternalException extends Exception {
    public Code _v_code;

    public InternalException() {
        super(VenusCode.client_logic_err.desc());
        _v_code = VenusCode.client_logic_err;
    }

    public InternalException(Exception e) {
        super(e);
        _v_code = VenusCode.client_logic_err;
    }

    public InternalException(Code code) {
        super(code.desc());
        this._v_code = code;
    }

    public InternalException(Code code, Exception e) {
        super(e);
        this._v_code = code;
    }
}
