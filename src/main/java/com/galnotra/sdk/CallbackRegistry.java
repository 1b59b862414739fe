/*
 * Stores callbacks in a map keyed by the decimal string of a counter shared by the whole process.
 * The first register call returns "1", the next "2", and so on, and that string is the key used to
 * look the callback up later. It also builds random alphanumeric tokens.
 */
package com.galnotra.sdk;

import java.util.HashMap;

// 回调注册表，register返回的id用于之后查找对应的回调
public class CallbackRegistry {

    public static CallbackRegistry instance;

    public HashMap<String, Callback> callbacks;
    /**
     * Static, so ids are shared by every registry instance and never reused; the pre-increment in
     * nextId makes the first id 1.
     */
    private static int idCounter = 0;
    public final String alphabet;

    public CallbackRegistry() {
        callbacks = new HashMap<String, Callback>();
        alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    }

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }

    public static int nextId() {
        return ++idCounter;
    }

    public String register(Callback callback) {
        int id = CallbackRegistry.nextId();
        try {
            callbacks.put(id + "", callback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id + "";
    }

    public String randomToken() {
        // Math.random() lies in [0,1), so the length runs from 3 to 23; for example, 0.5 gives
        // ceil(13.0) = 13 characters.
        int length = (int) Math.ceil(Math.random() * 20 + 3);

        char[] charset = alphabet.toCharArray();
        int charLength = charset.length;
        StringBuffer token = new StringBuffer();

        for (int i = 0; i < length; i++) {
            // The product is always below charLength before truncation, so the index stays within
            // 0..61 of the 62-character alphabet.
            token.append(charset[(int) (Math.random() * charLength)]);
        }
        return token.toString();
    }

    public static class Callback {
        public CallbackTarget receiver;
        public WebViewHolder holder;
        public String tag;
    }
}
