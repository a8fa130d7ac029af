/*
 * Adapts a DialogInterface.OnClickListener to MessageDialog's button callback, so a standard click
 * listener can drive a MessageDialog button.
 */
package com.syrimex.market.dialog;

import android.content.DialogInterface;
import android.view.View;

public final class OnButtonClickAdapter implements MessageDialog.OnButtonClickListener {

    final DialogInterface.OnClickListener listener;
    final MessageDialog.Builder builder;

    public OnButtonClickAdapter(MessageDialog.Builder builder, DialogInterface.OnClickListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public boolean onButtonClick(MessageDialog dialog, View clickButton) {
        // which is always passed as 0, and returning false lets the dialog dismiss afterward.
        listener.onClick(dialog, 0);
        return false;
    }
}
