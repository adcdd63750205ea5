/*
 * Callback receiving the text reason a transfer was interrupted.
 */
package com.qualenor.production.switchphone.interfaces;

public interface TransferCallback {
    void transferInterupted(String reason);
}
