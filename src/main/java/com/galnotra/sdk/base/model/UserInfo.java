/*
 * Keeps account details for a user: contact fields, region, status flags, points and IP, plus two
 * locked collections. One is the set of bound login types, each paired with its own string map;
 * the other is a free-form map of string extras. Binding goes through addBoundLoginType, which
 * keeps boundLoginTypes and boundInfoMap keyed alike and ignores null and TYPE_NONE, and removal
 * drops a type from both. Collection getters return new outer containers, and from builds a copy
 * of a whole instance.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserInfo implements Serializable {
    public static final String KEY_BOUND_ID = "bound_id";
    private String associatePhone;
    private String associateEmail;
    private String userRegion;
    private boolean newReg = false;
    private boolean identified = false;
    /**
     * Defaults to true, unlike the other flags, which start false.
     */
    private boolean abusePrevented = true;
    private int restPoint; // 用户剩余积分
    /**
     * Changed only under this object's monitor, in step with boundInfoMap; userExtra uses its own
     * lock instead.
     */
    private final HashSet<LoginType> boundLoginTypes = new HashSet<>();
    private final HashMap<String,String> userExtra = new HashMap<>();
    private final HashMap<LoginType,HashMap<String,String>> boundInfoMap = new HashMap<>();

    //IP address
    private String ip;

    /**
     * Returns null for null input. The sets and maps are new, but the per-type info maps are
     * copied by reference, so the copy and the source share them.
     */
    public static final UserInfo from(UserInfo userInfo) {
        if(userInfo == null) {
            return null;
        }

        UserInfo tempUserInfo = new UserInfo();
        tempUserInfo.associatePhone = userInfo.associatePhone;
        tempUserInfo.associateEmail = userInfo.associateEmail;
        tempUserInfo.newReg = userInfo.newReg;
        tempUserInfo.identified = userInfo.identified;
        tempUserInfo.abusePrevented = userInfo.abusePrevented;
        tempUserInfo.boundLoginTypes.addAll(userInfo.boundLoginTypes);
        tempUserInfo.boundInfoMap.putAll(userInfo.boundInfoMap);
        tempUserInfo.userExtra.putAll(userInfo.userExtra);
        tempUserInfo.restPoint = userInfo.restPoint;
        tempUserInfo.ip = userInfo.ip;
        tempUserInfo.userRegion = userInfo.userRegion;
        return tempUserInfo;
    }

    public String getAssociatePhone() {
        return associatePhone;
    }

    public void setAssociatePhone(String associatePhone) {
        this.associatePhone = associatePhone;
    }

    public String getAssociateEmail() {
        return associateEmail;
    }

    public void setAssociateEmail(String associateEmail) {
        this.associateEmail = associateEmail;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public int getRestPoint(){
        return this.restPoint;
    }

    public void setRestPoint(int restPoint){
        this.restPoint = restPoint;
    }


    public void addBoundLoginType(LoginType loginType) {
        // Passes an empty map, so the type still gets an entry in boundInfoMap.
        addBoundLoginType(loginType, new HashMap<>());
    }

    /**
     * The caller's map is copied, so later changes to it do not reach this object, and a null map
     * gives an empty entry.
     */
    public void addBoundLoginType(LoginType loginType,Map<String,String> info){
        if(loginType==null || loginType==LoginType.TYPE_NONE)
            return;
        synchronized (this) {
            boundLoginTypes.add(loginType);
            HashMap<String,String> _info;
            // The first binding wins: binding a type with {a:1} and then again with {a:2} leaves
            // {a:1}, because an existing entry is never replaced.
            if(!boundInfoMap.containsKey(loginType)) {
                HashMap<String,String> infoMap = new HashMap<>();
                if(info!=null) {
                    _info = new HashMap<>(info);
                }else {
                    _info = infoMap;
                }
                boundInfoMap.put(loginType,_info);
            }

        }
    }

    public void addBoundLoginTypes(Collection<LoginType> loginTypes) {
        if(loginTypes!=null && !loginTypes.isEmpty()){
            for(LoginType loginType:loginTypes){
                addBoundLoginType(loginType);
            }
        }
    }

    /**
     * Each key is forwarded with its map; a null value gives an empty info entry.
     */
    public void addBoundLoginTypes(Map<LoginType,Map<String,String>> loginTypes) {
        if(loginTypes!=null && !loginTypes.isEmpty()){
            for(LoginType loginType:loginTypes.keySet()){
                addBoundLoginType(loginType,loginTypes.get(loginType));
            }
        }
    }

    public void removeBoundLoginType(LoginType loginType) {
        if(loginType==null)
            return;
        synchronized (this) {
            boundLoginTypes.remove(loginType);
            // Both are removed together so the set and the map stay matched; removing a type that
            // was never bound does nothing.
            boundInfoMap.remove(loginType);
        }
    }

    public Set<LoginType> getBoundLoginTypes() {
        Set<LoginType> set = new HashSet<>();
        set.addAll(boundLoginTypes);
        return set;
    }

    /**
     * Only the outer map is new; the per-type maps are the stored objects, so editing one changes
     * this UserInfo.
     */
    public Map<LoginType,Map<String,String>> getBoundInfoMap(){
        Map<LoginType,Map<String,String>> map = new HashMap<>();
        map.putAll(boundInfoMap);
        return map;
    }

    public boolean containsLoginType(LoginType type) {
        return boundLoginTypes.contains(type);
    }

    /**
     * Returns a copy of one type's info, or null if that type is not bound, which includes
     * TYPE_NONE since it is never stored.
     */
    public Map<String,String> getLoginTypeInfo(LoginType loginType){
        if(boundInfoMap.containsKey(loginType)){
            return new HashMap<>(boundInfoMap.get(loginType));
        }
        return null;
    }

    public void putUserExtra(String key, String value){
        synchronized (userExtra){
            userExtra.put(key,value);
        }
    }

    public void putUserExtra(Map<String,String> other){
        if(other!=null && !other.isEmpty()) {
            synchronized (userExtra) {
                userExtra.putAll(other);
            }
        }
    }

    /**
     * Each value is stored through toString, so an int 5 becomes "5"; empty keys and null values
     * are skipped.
     */
    public void putUserExtra(Bundle bun){
        if(bun!=null && !bun.isEmpty()) {
            synchronized (userExtra) {
                Set<String> set = bun.keySet();
                for (String key : set) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    Object obj = bun.get(key);
                    if (obj != null) {
                        userExtra.put(key, obj.toString());
                    }
                }
            }
        }
    }

    public String getUserExtraValue(String key){
        return userExtra.get(key);
    }

    public Map<String,String> getUserExtra(){
        Map<String,String> map = new HashMap<>();
        map.putAll(userExtra);
        return map;
    }

    public boolean isNewReg() {
        return newReg;
    }

    public void setNewReg(boolean newReg) {
        this.newReg = newReg;
    }

    public boolean isIdentified() {
        return identified;
    }

    public boolean isAbusePrevented() {
        return abusePrevented;
    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    public void setAbusePrevented(boolean abusePrevented) {
        this.abusePrevented = abusePrevented;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
