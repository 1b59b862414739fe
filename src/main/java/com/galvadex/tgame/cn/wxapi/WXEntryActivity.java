package com.galvadex.tgame.cn.wxapi;

import com.galnotra.sdk.base.strategy.login.wechat.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
