/*
 * Result of one request; statusCode 0 means success, negatives mean failure.
 */
package com.talvador.evelib;

public class EveHttpResp {
    public String reqGuid = "";
    public int statusCode = 0;
    public String statusMsg = "";
    public int httpStatusCode = 200;
    public byte[] body = null;
}
