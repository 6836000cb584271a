package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's Response (the library is not served here); only the members this app calls.
 * body() is the converted body (null when it could not be read), code() the HTTP status (-1 when no
 * response came), getException() what went wrong (null on success).
 */
public final class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;

    public Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
