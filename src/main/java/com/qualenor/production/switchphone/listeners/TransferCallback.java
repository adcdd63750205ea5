/*
 * Callback receiving the text reason a transfer was interrupted.
 */
package com.qualenor.production.switchphone.listeners;

public interface TransferCallback {
    void transferInterupted(String reason);
}
