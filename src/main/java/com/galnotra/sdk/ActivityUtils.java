package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticBindActivity;

/**
 * 绑定界面的失败处理
 */
public class ActivityUtils {

    /**
     * 关闭加载框并提示绑定失败
     *
     * @param serverError true：服务器结果有误；false：登录前(第三方授权)失败
     */
    public static void handleBindFailure(UILessDomesticBindActivity activity, boolean serverError) {
        UILessDomesticBindActivity.onBindFailed(activity);
        LoginFlowHelper.showBindError(activity, serverError);
    }
}
