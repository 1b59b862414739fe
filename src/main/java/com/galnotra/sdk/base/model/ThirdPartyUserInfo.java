package com.galnotra.sdk.base.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * Represents a Third Party User
 *
 */
public class ThirdPartyUserInfo implements Serializable {
    /**
     * setGender does not check its argument, so values outside these three are kept as given.
     */
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_MALE = 2;

    private String openId;
    private String accessToken;
    /**
     * Stays unknown unless setGender is called.
     */
    private int gender = GENDER_UNKNOWN;
    private String name;
    private String nickName;
    private String avatarUrl;
    private String email;

    /**
     * Get third party user's gender
     *
     * @return the gender
     */
    public int getGender() {
        return gender;
    }

    /**
     * @param gender the gender to set
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Get third party user's name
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
     * @return the nickName
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * @param nickName the nickName to set
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * @return the avatarUrl
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * @param avatarUrl the avatarUrl to set
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The copy takes gender and profile fields only. openId and accessToken are left null in it.
     */
    public ThirdPartyUserInfo copy() {
        ThirdPartyUserInfo tpInfo = new ThirdPartyUserInfo();
        tpInfo.gender = this.gender;
        tpInfo.name = this.name;
        tpInfo.nickName = this.nickName;
        tpInfo.avatarUrl = this.avatarUrl;
        tpInfo.email = this.email;
        return tpInfo;
    }

    /**
     * @return the openId
     */
    public String getOpenId() {
        return openId;
    }

    /**
     * @param openId the openId to set
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * @return the accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @param accessToken the accessToken to set
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Locale.US keeps %d in ASCII digits on any device locale. Null fields print as "null", and
     * the access token is included as stored.
     */
    @Override
    public String toString() {
        String result = String.format(Locale.US, "ThirdPartyUserInfo: openId=%s, accessToken=%s, gender=%d, " +
                        "name=%s, nickName=%s, avatarUrl=%s, email=%s",
                openId,
                accessToken,
                gender,
                name,
                nickName,
                avatarUrl,
                email);
        return result;
    }

}
