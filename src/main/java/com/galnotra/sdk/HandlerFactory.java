/*
 * Maps an integer handler type to a new protocol handler instance. create() forwards to
 * createHandler(), which picks the class with a switch. Types 0–6, 8 and 9 each get a handler.
 * TYPE_OTHER (7) and any value outside 0–9 fall through and return null.
 */
package com.galnotra.sdk;

public class HandlerFactory extends ObjectCache {

    /**
     * Handler 种类。生成不同的 Handler
     */
    public static final int TYPE_LOGIN                  = 0;                // 登录相关
    public static final int TYPE_SMS                    = 1;
    public static final int TYPE_GUEST                  = 2;                // 帐号登录
    public static final int TYPE_REGISTER               = 3;
    public static final int TYPE_LOGOUT                 = 4;
    public static final int TYPE_BINDING                = 5;
    public static final int TYPE_ACCOUNT                = 6;
    public static final int TYPE_OTHER                  = 7;
    public static final int TYPE_REAL_NAME              = 8;                // 实名认证Handler
    public static final int TYPE_EXTRA                  = 9;

    /**
     * Delegates, so the type-to-class mapping lives in the single overridable createHandler().
     */
    @Override
    protected Object create(int type) {
        return createHandler(type);
    }

    /**
     * Builds a fresh instance on every call, and callers must handle null for unmapped types such
     * as 7 or -1.
     */
    protected BaseProtoHandler createHandler(int type){
        BaseProtoHandler handler = null;
        switch (type){
            case TYPE_LOGIN:
                    handler = new LoginHandler();
                break;
            case TYPE_SMS:
                    handler = new RegisterModel();
                break;
            case TYPE_GUEST:
                    handler = new PlayerLoginHandler();
                break;
            case TYPE_REGISTER:
                    handler = new PlayerAssociationModel();
                break;
            case TYPE_LOGOUT:
                    handler = new DeviceLoginModel();
                break;
            case TYPE_BINDING:
                    handler = new AssociateHandler();
                break;
            case TYPE_ACCOUNT:
                    handler = new CodeAssociationModel();
                break;
            case TYPE_REAL_NAME:
                    handler = new IdentityHandler();
                break;
            case TYPE_EXTRA:
                    handler = new AlipayBindModel();
                break;
        }
        return handler;
    }

}
