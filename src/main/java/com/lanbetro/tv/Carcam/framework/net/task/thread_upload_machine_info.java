/*
 * Builds four form fields at construction. When the thread runs, it posts them URL-encoded as
 * UTF-8 through thread_getHV.execute, on this thread, with requestCode 1.
 */
package com.lanbetro.tv.Carcam.framework.net.task;

import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Posts the camera info to the vendor server as form fields (requestCode 1). */
public class thread_upload_machine_info extends Thread {
    /**
     * Fields keep the constructor's order; a null value stays in the list and is sent as a bare
     * name.
     */
    private final List<NameValuePair> fields = new ArrayList<NameValuePair>();
    private final INetCallBack callBack;

    public thread_upload_machine_info(String telephone, String machine_id, String sys_version, String machine_type, INetCallBack callBack) {
        fields.add(new BasicNameValuePair("telephone", telephone));
        fields.add(new BasicNameValuePair("machine_id", machine_id));
        fields.add(new BasicNameValuePair("sys_version", sys_version));
        fields.add(new BasicNameValuePair("machine_type", machine_type));
        this.callBack = callBack;
    }

    @Override
    public void run() {
        // The server URL is read from settings at run time.
        HttpPost post = new HttpPost(ApiUtils.serverUrl() + "/upload_machine_info");
        post.setEntity(new UrlEncodedFormEntity(fields, StandardCharsets.UTF_8));
        // Blocks this thread until the reply arrives; the callback also runs here, not on the main
        // thread.
        thread_getHV.execute(post, 1, callBack);
    }
}
