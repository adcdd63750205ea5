/*
 * Callback receiving a string result when an asynchronous task succeeds.
 */
package com.qualenor.production.switchphone.models;

public interface AsyncTaskCallback {
    void onSuccess(String result);
}
