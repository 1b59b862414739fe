package com.pelrarel;

/**
 * Stand-in for the Tune (MAT) SDK's event, whose package this build names com.pelrarel: holds what it is given
 * so that Tune can print it.
 */
public class TuneEvent {
    private final String name;
    private double revenue;
    private String currencyCode;
    private final String[] attributes = new String[5];

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public TuneEvent withAttribute1(String value) {
        attributes[0] = value;
        return this;
    }

    public TuneEvent withAttribute2(String value) {
        attributes[1] = value;
        return this;
    }

    public TuneEvent withAttribute3(String value) {
        attributes[2] = value;
        return this;
    }

    public TuneEvent withAttribute4(String value) {
        attributes[3] = value;
        return this;
    }

    public TuneEvent withAttribute5(String value) {
        attributes[4] = value;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name);
        if (currencyCode != null || revenue != 0) {
            sb.append(", revenue=").append(revenue).append(' ').append(currencyCode);
        }
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] != null) {
                sb.append(", attribute").append(i + 1).append('=').append(attributes[i]);
            }
        }
        return sb.toString();
    }
}
