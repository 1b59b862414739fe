// Stand-in for the QQ Connect SDK's assist screen (com.tencent.connect.common.AssistActivity, here beside the other
// QQ Connect classes under the code's names), through which QQ's answer to a login or a share comes back to the
// calling activity as its activity result. It returns at once the answer QQActivityResultHandler made for the QQ user
// of this device (extra key_response), as QQ does when that user confirms.
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QQAssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("key_response", getIntent().getStringExtra("key_response")));
        finish();
    }
}
