// Stand-in for the maker's server-backed messaging SDK (outside code, not served): encryption failure.
package com.jm.toolkit.exception;

public class AesException extends Exception {

    public AesException(String message, Throwable cause) {
        super(message, cause);
    }
}
