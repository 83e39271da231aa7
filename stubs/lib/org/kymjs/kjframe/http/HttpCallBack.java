// Stand-in for KJFrame's HttpCallBack: a GET's answers, on the main looper.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {
    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }
}
