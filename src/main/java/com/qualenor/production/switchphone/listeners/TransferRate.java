/*
 * Callback receiving a transfer rate as a float value.
 */
package com.qualenor.production.switchphone.listeners;

public interface TransferRate {
    void onTransferRateAvailable(float transferRate);
}
