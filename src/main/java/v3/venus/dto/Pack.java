/*
 * Contract for the messages that task methods take and return: timing marks, payload, session,
 * sync id, error flag, a trace buffer and JSON encoding. As Pack_ implements them, names with a
 * leading underscore set a value and names with a trailing underscore return it.
 */
package v3.venus.dto;

import java.util.HashMap;

public interface Pack {
    void _version(String version);

    String version_();

    void _open_time(long open_time);

    void _wait_time(long wait_time);

    void _start_time(long start_time);

    void _end_time(long end_time);

    void _close_time(long close_time);

    long open_time_();

    long wait_time_();

    long start_time_();

    long end_time_();

    long close_time_();

    void _payload(byte[] payload);

    byte[] payload_();

    void decode(HashMap<String, Object> param) throws Exception;

    byte[] encode() throws Exception;

    void _session(String session);

    String session_();

    void _error(boolean error);

    boolean error_();

    void _sync(String sync);
    String sync_();

    void _logTrace(StringBuffer logTrace);
    StringBuffer logTrace_();

    public void plog(String trace);
    public String toPlog();

    /**
     * copy(Class) makes a new pack that shares this pack's sync id and trace, while copy(Pack)
     * pulls those two values from another pack into this one.
     */
    public <T extends Pack> T copy(Class<T> pack) throws Exception;
    public Pack copy(Pack source);
}
