/*
 * Base implementation of Pack, holding every property as a public field. Jackson annotations
 * decide which fields reach the JSON that encode produces: fields marked @JsonIgnore (payload,
 * version, timings, session, trace) never do, and NON_NULL fields appear only when set.
 * Modular.call sets the timing marks, and the copy methods carry the sync id and trace buffer from
 * a request pack to its reply.
 */
package v3.venus.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.util.HashMap;

public class Pack_ implements Pack {
    @JsonIgnore
    public byte[] payload;

    @JsonIgnore
    public String version;

    /**
     * Left out of encode output while null, though ErrorPack's own encode writes it regardless.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String syncId;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public HashMap<String, String> _headers;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String code;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer state;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String desc;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer action;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isErr;

    @JsonIgnore
    public long time_open;

    @JsonIgnore
    public long time_wait;

    @JsonIgnore
    public long time_start;

    @JsonIgnore
    public long time_end;

    @JsonIgnore
    public long time_close;

    @JsonIgnore
    public String sessionId;

    /**
     * The copy methods share this buffer by reference between a request and its reply, so text
     * appended through either pack appears in both. It starts null here, and only ErrorPack's
     * constructors create one.
     */
    @JsonIgnore
    public StringBuffer logTrace;

    @Override
    public void _version(String version) {
        this.version = version;
    }

    @Override
    public String version_() {
        return version;
    }

    @Override
    public void _open_time(long open_time) {
        this.time_open = open_time;
    }

    @Override
    public void _wait_time(long wait_time) {
        this.time_wait = wait_time;
    }

    @Override
    public void _start_time(long start_time) {
        this.time_start = start_time;
    }

    @Override
    public void _end_time(long end_time) {
        this.time_end = end_time;
    }

    @Override
    public void _close_time(long close_time) {
        this.time_close = close_time;
    }

    @Override
    public long open_time_() {
        return this.time_open;
    }

    @Override
    public long wait_time_() {
        return this.time_wait;
    }

    @Override
    public long start_time_() {
        return this.time_start;
    }

    @Override
    public long end_time_() {
        return this.time_end;
    }

    @Override
    public long close_time_() {
        return this.time_close;
    }

    @Override
    public void _payload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public byte[] payload_() {
        return this.payload;
    }

    @Override
    public void decode(HashMap<String, Object> param) throws Exception {

    }

    @Override
    public byte[] encode() throws Exception {
        // A new ObjectMapper is built on each call; fields marked @JsonIgnore are skipped, and
        // NON_NULL fields are written only when non-null.
        return new ObjectMapper().writeValueAsBytes(this);
    }

    @Override
    public void _session(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String session_() {
        return sessionId;
    }

    @Override
    public void _sync(String syncId) {
        this.syncId = syncId;
    }

    @Override
    public String sync_() {
        return this.syncId;
    }

    @Override
    public <T extends Pack> T copy(Class<T> pack) throws Exception {
        // The target class needs an accessible no-argument constructor. Only the sync id and the
        // trace reference are carried over, and all other fields keep their defaults.
        T newP = pack.newInstance();
        newP._sync(this.syncId);
        newP._logTrace(this.logTrace);
        return newP;
    }

    @Override
    public Pack copy(Pack source) {
        // Overwrites this pack's sync id and trace with the source's, replacing any buffer it
        // already had, and returns this.
        this.syncId = source.sync_();
        this.logTrace = source.logTrace_();
        return this;
    }

    @Override
    public void plog(String trace) {
        // logTrace must already be set, through a constructor, _logTrace or one of the copy
        // methods.
        this.logTrace.append(trace);
    }

    @Override
    public String toPlog() {
        return this.logTrace.toString();
    }

    @Override
    public void _logTrace(StringBuffer logTrace) {
        this.logTrace=logTrace;
    }

    @Override
    public StringBuffer logTrace_() {
        return this.logTrace;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // getFields returns the public fields of this class and its superclasses, so fields
        // declared in subclasses are listed too.
        Field[] fs = this.getClass().getFields();
        sb.append("[").append(this.getClass().getName()).append("@").append(syncId).append("] ++++++++++++++++++++++++\n");
        for (Field f : fs) {
            try {
                // Skips fields marked @JsonIgnore and fields whose value is null. If a field
                // cannot be read, the exception message is printed in place of its value.
                if (null==f.getAnnotation(JsonIgnore.class) && null != f.get(this)) sb.append(f.getName()).append(" : ").append(f.get(this)).append("\n");
            } catch (Exception e) {
                sb.append(f.getName()).append(" : ").append(e.getMessage()).append("\n");
            }
        }
        sb.append("++++++++++++++++++++++++\n\n");
        return sb.toString();
    }

    @Override
    public void _error(boolean isErr) {
        this.isErr = isErr;
    }

    /**
     * A null isErr counts as no error.
     */
    @Override
    public boolean error_() { return Boolean.TRUE.equals(this.isErr); }
}
