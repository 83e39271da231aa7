/*
 * Runs one HTTP request on its own thread and reports through INetCallBack with a request code.
 * execute is shared with the upload thread, which passes its own request and code 1.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;

/** Fetches the vendor server's firmware info (requestCode 2). */
public class thread_getHV extends Thread {
    private final INetCallBack callBack;

    public thread_getHV(INetCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        // The server URL is read from settings when the thread runs, not when it is built.
        execute(new HttpGet(ApiUtils.serverUrl() + "/firmware.json"), 2, callBack);
    }

    /** Sends the request; status 200 gives onSuccess, any other status or an IOException onFail. */
    static void execute(HttpUriRequest request, int requestCode, INetCallBack callBack) {
        // Plain HTTP only: httpclient's SSL factory does not load beside Android's older org.apache.http.conn.ssl classes.
        BasicHttpClientConnectionManager http = new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
        // try-with-resources closes the client once the callback returns, so the callback must
        // read the response entity before returning.
        try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(http).build()) {
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                callBack.onSuccess(response, requestCode);
            } else {
                callBack.onFail(response, requestCode);
            }
        } catch (IOException e) {
            // No response exists after an IOException, so onFail gets null.
            callBack.onFail(null, requestCode);
        }
    }
}
