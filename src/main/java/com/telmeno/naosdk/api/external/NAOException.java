/*
 * Checked exception carrying only a message, which it passes to Exception's constructor.
 */
package com.telmeno.naosdk.api.external;

public class NAOException extends Exception {
    public NAOException(String message) {
        super(message);
    }
}
