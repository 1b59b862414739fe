package com.galvadex.tgame.cn.wxapi;

import com.galnotra.sdk.base.strategy.pay.wechat.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends  BaseWXPayEntryActivity{
}
