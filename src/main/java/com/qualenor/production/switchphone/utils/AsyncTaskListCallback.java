/*
 * Callback that receives an untyped ArrayList result on success.
 */
package com.qualenor.production.switchphone.utils;

import java.util.ArrayList;

public interface AsyncTaskListCallback {
    public abstract void onSuccess(ArrayList result);
}
