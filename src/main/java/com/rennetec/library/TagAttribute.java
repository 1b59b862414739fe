package com.rennetec.library;

import java.io.Serializable;

/**
 * One value of a tag's action: the action type it belongs to, its name and its value.
 */
public class TagAttribute implements Serializable {
    private final int type;
    private final String name;
    private final String value;

    public TagAttribute(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
