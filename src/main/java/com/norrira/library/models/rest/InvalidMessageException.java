package com.norrira.library.models.rest;

import java.io.IOException;

/**
 * Thrown when bytes received from the ad server cannot be read as the expected message.
 */
public class InvalidMessageException extends IOException {
    public InvalidMessageException(String message) {
        super(message);
    }

    /**
     * Keeps the parser's exception as the cause, so it shows in logs.
     */
    public InvalidMessageException(String message, Throwable cause) {
        super(message, cause);
    }
}
