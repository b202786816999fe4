/*
 * Generic reply wrapper of the sync server: a success flag, an error code, a message, a server
 * timestamp and a typed payload. toString prints data through the payload's own toString.
 */
package cn.sylatec.postgraduate.api.model.http;

/**
 * Envelope of every reply of the sync server.
 */
public class HttpResult<T> {
    public boolean success;
    public T data;
    public String message;
    public int error;
    public long timestamp;

    @Override
    public String toString() {
        return "HttpResult{success=" + success + ", error=" + error + ", message=" + message
                + ", timestamp=" + timestamp + ", data=" + data + "}";
    }
}
