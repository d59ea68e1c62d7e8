/*
 * A single callback receiving a registration status and a message.
 */
package com.telmeno.naosdk.api.external;

public interface NAOWakeUpRegistrationListener {
    void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message);
}
