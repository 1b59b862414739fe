/*
 * Callback contract through which SDK results reach the caller. Login, bind and account-switch
 * outcomes carry the app uid, token and login type as a string, and payment outcomes carry the
 * price, item id and pay type as a string.
 */
package games.aoi.bumper;

public interface LilithSDKListener {
    void onLoginFinish(long appUid, String appToken, String loginType);

    void onLoginFailed(String loginType, int errCode);

    void onBindFinish(boolean bSuccess, long appUid, String appToken, String loginType);

    void onSwitchAccountFinish(long appUid, String appToken, String loginType);

    void onSwitchAccountFailed(String loginType, int errCode);

    void onPayFinish(boolean bSuccess, int price, String itemID, String payType);

    void onIdentified();

    void onReceiveNotification(int count);

    void onQueryPaymentItemsFinish(boolean bSuccess, String jsonStr);

    void onFbAppInvite(boolean bSuccess, int resultCode);
}
