/*
 * Holds no state and has no behaviour; the constructor ignores the Context it is given.
 */
package com.telrazo.asking.adapters;

import android.content.Context;

/**
 * Adapter of the daka banner. MainFragment builds it; the banner fills its pages through its own
 * BGABanner.Adapter, so it holds nothing.
 */
public class DakaAdapter {

    public DakaAdapter(Context context) {
    }
}
