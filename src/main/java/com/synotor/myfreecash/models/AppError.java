package com.synotor.myfreecash.models;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A failed API call: the server could not be reached, or it answered with an error.
 */
public class AppError {

    private final Throwable cause;

    public AppError(Throwable cause) {
        this.cause = cause;
    }

    /**
     * True when the server could not be reached at all (unknown host, refused connection or
     * time-out), also when that failure is wrapped in another exception.
     */
    public boolean isNoInternetConnectionError() {
        for (Throwable t = cause; t != null; t = t.getCause()) {
            if (t instanceof UnknownHostException || t instanceof ConnectException || t instanceof SocketTimeoutException) {
                return true;
            }
        }
        return false;
    }

    public String getStackTrace() {
        StringWriter writer = new StringWriter();
        cause.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
