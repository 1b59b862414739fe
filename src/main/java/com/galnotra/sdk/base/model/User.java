package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Represents a SDK User
 *
 */
public class User implements Serializable {

    private long appUid;
    private String appToken;
    private LoginType loginType;
    private String name;
    /**
     * Always set by both constructors, so it is never null. The null check in isGuest therefore
     * always passes.
     */
    public final UserInfo userInfo;

    /**
     * Defaults to true. limitDeviceCount stays 0 until set.
     */
    private boolean safe = true;
    private int limitDeviceCount;

    /**
     * The login type is also recorded as bound. A null or TYPE_NONE type is not recorded.
     */
    public User(long uid, String token, LoginType type) {
        this.appUid = uid;
        this.appToken = token;
        this.loginType = type;
        this.userInfo = new UserInfo();
        userInfo.addBoundLoginType(type);
    }

    /**
     * The given map is copied into the bound info, so later changes to it have no effect here.
     */
    public User(long uid, String token, LoginType loginType, Map<String,String> userInfo) {
        this.appUid = uid;
        this.appToken = token;
        this.loginType = loginType;
        this.userInfo = new UserInfo();
        this.userInfo.addBoundLoginType(loginType,userInfo);
    }
    /**
     * Get User ID
     * @return user uid
     */
    public long getAppUid() {
        return appUid;
    }

    public void setAppUid(long uid) {
        this.appUid = uid;
    }

    /**
     * Get user's access token
     *
     * @return the token
     */
    public String getAppToken() {
        return appToken;
    }

    /**
     * The token of current user
     *
     * @param token the token to set
     */
    public void setAppToken(String token) {
        this.appToken = token;
    }

    /**
     * @brief define login logic, please check the class: {@link LoginType}
     */
    public LoginType getLoginType() {
        return loginType;
    }

    /**
     * @brief define login logic, please check the class: {@link LoginType}
     * @param loginType
     */
    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    /**
     * The display name of current user
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 账号是否 属于游客登陆
     * @return
     */
    public boolean isGuest() {
        // for guest login type, before upgrade to user
        boolean isGuest = loginType == LoginType.TYPE_NONE ||
                loginType == LoginType.TYPE_AUTO_LOGIN ||
                loginType == LoginType.TYPE_QUICK_LOGIN;
        // A guest-type login stops counting as guest once any other type is bound. For example,
        // TYPE_QUICK_LOGIN with a second non-guest type in the bound set makes this return false.
        if(isGuest && userInfo!=null) {
            // for upgraded guest login type
            Set<LoginType> bindLoginTypes = userInfo.getBoundLoginTypes();
            if (bindLoginTypes != null) {
                for (LoginType type : bindLoginTypes) {
                    if (type != LoginType.TYPE_NONE && type != LoginType.TYPE_AUTO_LOGIN && type != LoginType.TYPE_QUICK_LOGIN) {
                        isGuest = false;
                        break;
                    }
                }
            }
        }
        return isGuest;
    }

    public boolean isSafe() {
        return safe;
    }

    public void setSafe(boolean safe) {
        this.safe = safe;
    }

    public int getLimitDeviceCount() {
        return limitDeviceCount;
    }

    public void setLimitDeviceCount(int maxDeviceCount) {
        this.limitDeviceCount = maxDeviceCount;
    }
}
