package com.galnotra.sdk.domestic.activity;

/**
 * 以指定方式(extra "login_type")直接登录，不经过登录选择界面；流程同 TypeLoginActivity
 */
public class TypeAutoLoginActivity extends TypeLoginActivity {
}
