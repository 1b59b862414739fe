// Stand-in for the QQ Connect SDK's error value (com.tencent.tauth.UiError, here under the name the code uses).
// The QQ Connect SDK is not served by any registry this project can use; only the members the code reads.
package com.galnotra.sdk;

public class QQUiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public QQUiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
