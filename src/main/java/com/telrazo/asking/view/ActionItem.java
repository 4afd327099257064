/*
 * Holds the title of one TitlePopup entry; TitlePopup.addAction adds that title to the popup's
 * list adapter.
 */
package com.telrazo.asking.view;

import android.content.Context;

/**
 * One entry of a TitlePopup; only its title is shown.
 */
public class ActionItem {

    final String mTitle;

    /**
     * The context is accepted for the callers' sake and not kept.
     */
    public ActionItem(Context context, String title) {
        mTitle = title;
    }
}
