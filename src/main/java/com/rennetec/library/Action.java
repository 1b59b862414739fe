/*
 * Holds an integer action type and an ordered list of name/value pairs, which callers fill with
 * addNameValue and read back either as the whole live list or one value at a time by name.
 */
package com.rennetec.library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Action implements Serializable {

    private int type;
    private List<NameValuePair> nameValues = new ArrayList<NameValuePair>();

    public Action(int typeValue) {
        setType(typeValue);
    }

    public void addNameValue(String n, String v) {
        nameValues.add(new NameValuePair(n, v));
    }

    public List<NameValuePair> getNameValues() {
        return nameValues;
    }

    public int getType() {
        return type;
    }

    /**
     * Scans every pair without stopping early, so when a name was added twice the last value wins;
     * returns null when no pair matches.
     */
    public String getValue(String name) {
        String value = null;
        for (NameValuePair nv : nameValues) {
            value = (nv.getName().equals(name)) ? nv.getValue() : value;
        }
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

}
