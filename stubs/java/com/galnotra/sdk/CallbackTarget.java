// Stand-in for the QQ Connect SDK's answer listener (com.tencent.tauth.IUiListener, here under the name the code
// uses). The QQ Connect SDK is not served by any registry this project can use; only the members the code calls.
package com.galnotra.sdk;

public interface CallbackTarget {

    void onComplete(Object response);

    void onError(QQUiError error);

    void onCancel();
}
