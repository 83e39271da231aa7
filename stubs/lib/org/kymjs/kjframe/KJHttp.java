// Stand-in for KJFrame's KJHttp (the library is not served here): a GET whose text is handed to
// an HttpCallBack on the main looper, through the xUtils stand-in's request.
package org.kymjs.kjframe;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.kymjs.kjframe.http.HttpCallBack;

public class KJHttp {
    /** Nothing is cached: each GET goes to the network. */
    public void cleanCache() {
    }

    public void get(String url, final HttpCallBack callBack) {
        new HttpUtils().get(url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                callBack.onSuccess(responseInfo.result);
                callBack.onFinish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(error.getExceptionCode(), msg);
                callBack.onFinish();
            }
        });
    }
}
