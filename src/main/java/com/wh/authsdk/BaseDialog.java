/*
 * Builds each check dialog as one vertical LinearLayout. Subclasses fill it through add, addText
 * and addButton, and views appear in the order of those calls.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A check dialog over the game: a column of texts and buttons that back or an outside touch can't cancel. */
public class BaseDialog extends Dialog {

    private final LinearLayout mLayout;

    public BaseDialog(Activity activity) {
        super(activity);
        // DialogManager.getCurrentDialog matches a dialog to its activity through this owner.
        setOwnerActivity(activity);
        setCancelable(false);
        mLayout = new LinearLayout(activity);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // These paddings are raw pixels, not density-independent units.
        mLayout.setPadding(48, 48, 48, 48);
        setContentView(mLayout);
    }

    /**
     * Returns the view with its own type, so a caller keeps a typed EditText or Button handle.
     */
    protected <T extends TextView> T add(T view, String text) {
        view.setText(text);
        mLayout.addView(view);
        return view;
    }

    protected TextView addText(String text) {
        return add(new TextView(getContext()), text);
    }

    protected void addButton(String text, View.OnClickListener listener) {
        add(new Button(getContext()), text).setOnClickListener(listener);
    }
}
