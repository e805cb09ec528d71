/*
 * Error reply pack that records a Throwable or a Code and copies its code string, status,
 * description and action into its own fields. encode turns these fields into a JSON error message.
 * Modular.call builds one when a task fails and links it to the request's sync id and trace
 * buffer.
 */
package v3.venus.dto;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.SQLException;
import java.util.HashMap;

import mecury.code.Code;

import v3.venus.InternalException;
import v3.venus.VenusCode;

public class ErrorPack extends Pack_ {

    public Throwable e;
    /**
     * These four fields hide the same-named Pack_ fields. The constructors and setCode fill only
     * these, and encode reads only these.
     */
    public String code;
    public int state;
    public String desc;
    public int action;

    public ErrorPack() {
        super();
        isErr = true;
        logTrace = new StringBuffer();
    }

    public ErrorPack(Throwable e) {
        super();
        logTrace = new StringBuffer();
        isErr = true;
        this.e = e;

        // SQLException maps to db_err, InternalException to the Code it carries, and anything else
        // to svc_err. For example, InternalException(notfound_task) gives code "404001" and state
        // 404.
        if (e instanceof SQLException) {
            this.code = VenusCode.db_err.code();
            this.state = VenusCode.db_err.status();
            this.desc = VenusCode.db_err.desc();
            this.action = VenusCode.db_err.action();
        }
        else if (e instanceof InternalException) {
            this.code = ((InternalException)e)._v_code.code();
            this.state = ((InternalException)e)._v_code.status();
            this.desc = ((InternalException)e)._v_code.desc();
            this.action = ((InternalException)e)._v_code.action();
        }
        else {
            this.code = VenusCode.svc_err.code();
            this.state = VenusCode.svc_err.status();
            this.desc = VenusCode.svc_err.desc();
            this.action = VenusCode.svc_err.action();
        }
    }

    public ErrorPack setCode(Code code) {
        this.isErr = true;
        this.code=code.code();
        this.state =code.status();
        this.desc =code.desc();
        this.action =code.action();
        return this;
    }

    @Override
    public byte[] encode() throws Exception {
        // The fields are written by hand rather than by serializing the object. isErr is always
        // written as true whatever the field holds, and a null syncId is still written, as null.
        HashMap<String, Object> msg = new HashMap<>();
        msg.put("syncId", this.syncId);
        msg.put("isErr", true);
        msg.put("code", this.code);
        msg.put("state", this.state);
        msg.put("desc", this.desc);
        msg.put("action", this.action);

        return new ObjectMapper().writeValueAsBytes(msg);
    }
}
