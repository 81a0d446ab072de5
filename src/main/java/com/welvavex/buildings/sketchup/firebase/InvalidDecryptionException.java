/*
 * Checked exception that only passes a message string to Exception.
 */
package com.welvavex.buildings.sketchup.firebase;

public class InvalidDecryptionException extends Exception {

    public InvalidDecryptionException(final String message) {
        super(message);
    }
}
