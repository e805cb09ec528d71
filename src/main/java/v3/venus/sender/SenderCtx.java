/*
 * Supplies connection settings for SocketSender: ten-second timeouts, a non-secure flag and a log
 * id, with no host, port or log level set.
 */
package v3.venus.sender;

import io.netty.handler.logging.LogLevel;

public class SenderCtx {
    public String host(){
        return null;
    }

    public int port(){
        return 0;
    }

    /**
     * Milliseconds: 10*1000 gives 10000, which hello passes as the connect timeout.
     */
    public int connectTimeoutMillis(){
        return 10*1000;
    }

    public int writeTimeout(){
        return 10*1000;
    }

    public int readTimeout(){
        return 10*1000;
    }

    public LogLevel logLevel(){
        return null;
    }

    public String logId(){
        return "test";
    }

    public boolean isSecure(){
        return false;
    }
}
