/*
 * Three overlay kinds, each carrying a fixed integer code returned by getNumericType.
 */
package com.lorbelia.troutroutes;

public enum OverlayOptions {
    BASIC(0),
    GUIDE(1),
    ACCESS(2);

    private int type;

    OverlayOptions(int type) {
        this.type = type;
    }

    public int getNumericType(){
        return this.type;
    }
}
