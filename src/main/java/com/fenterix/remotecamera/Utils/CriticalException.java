/*
 * Unchecked exception holding only a message, so callers need no throws clause.
 */
package com.fenterix.remotecamera.Utils;

public class CriticalException extends RuntimeException {
    public CriticalException(String message) {
        super(message);
    }
}
