/*
 * Checked exception that only passes a message string to Exception.
 */
package com.welvavex.buildings.sketchup.firebase;

public class InvalidEncryptionException extends Exception {

    public InvalidEncryptionException(final String message) {
        super(message);
    }
}
