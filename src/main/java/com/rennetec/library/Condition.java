package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;

/**
 * A condition of an event on a user attribute ({@link Attribute}): "name op value" with op one of
 * ==, !=, &gt;=, &lt;=, &gt;, &lt; (numbers compared as numbers, other values as text).
 * evaluate returns 1 when it is met and -1 when it is not.
 */
public class Condition implements Serializable {
    private static final String[] OPERATORS = {"==", "!=", ">=", "<=", ">", "<"};

    String expression;

    public Condition(String expression) {
        this.expression = expression;
    }

    int evaluate(Context context, String expression) {
        for (String op : OPERATORS) {
            int at = expression.indexOf(op);
            if (at > 0) {
                String name = expression.substring(0, at).trim();
                String expected = expression.substring(at + op.length()).trim();
                String actual = Attribute.getInstance(context).getAttributeValue(name);
                return compare(actual, op, expected) ? 1 : -1;
            }
        }
        return -1;
    }

    private boolean compare(String actual, String op, String expected) {
        if (actual == null) {
            return op.equals("!=");
        }
        int cmp;
        try {
            cmp = Double.compare(Double.parseDouble(actual), Double.parseDouble(expected));
        } catch (NumberFormatException e) {
            cmp = actual.compareTo(expected);
        }
        switch (op) {
            case "==":
                return cmp == 0;
            case "!=":
                return cmp != 0;
            case ">=":
                return cmp >= 0;
            case "<=":
                return cmp <= 0;
            case ">":
                return cmp > 0;
            default:
                return cmp < 0;
        }
    }
}
