/*
 * Gets an HTTP result tagged with the caller's requestCode; onFail's response can be null.
 */
package com.lanbetro.tv.Carcam.framework.callback;

import org.apache.http.HttpResponse;

public interface INetCallBack {
    void onSuccess(HttpResponse response, int requestCode);

    void onFail(HttpResponse response, int requestCode);
}
