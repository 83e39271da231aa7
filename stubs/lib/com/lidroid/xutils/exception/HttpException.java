// Stand-in for xUtils 2's HttpException: a failed request, with its HTTP status (0: no answer).
package com.lidroid.xutils.exception;

import java.io.IOException;

public class HttpException extends IOException {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
