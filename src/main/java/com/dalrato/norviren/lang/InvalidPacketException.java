package com.dalrato.norviren.lang;

/**
 * Thrown to indicate that the data read from a packet is invalid.
 */
public final class InvalidPacketException extends Exception {

    /**
     * Creates an {@code InvalidPacketException} with the specified error message.
     *
     * @param message The error message.
     */
    public InvalidPacketException(String message) {
        // Only a message is kept; no cause is attached to this exception.
        super(message);
    }
}
