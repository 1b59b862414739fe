/*
 * Holds one request's settings; request fills it and HttpTask reads it.
 */
package com.talvador.evelib;

public class EveHttpReq {
    public String guid = "";
    public String method = "";
    public String url = "";
    public String bodyType = "";
    public byte[] body = null;
    public int timeout;
    public boolean keepAlive = true;
    public boolean gzip;
}
