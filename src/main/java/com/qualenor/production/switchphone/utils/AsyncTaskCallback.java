/*
 * Callback that receives a single String result on success.
 */
package com.qualenor.production.switchphone.utils;

public interface AsyncTaskCallback {
    public abstract void onSuccess(String result);
}
