/*
 * Shows a single letter in a small borderless dialog. The constructor builds the Dialog from a
 * layout, applies the given background, text colour and pixel text size, and fixes the window
 * size. showLetter then only updates the text and shows the dialog if it is hidden. dismissDialog
 * hides it only if it is showing, so repeated calls to either method cause no extra show or
 * dismiss.
 */
package com.veltanix.choosecountrylibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LetterDialog {

    private Dialog dialog;
    private TextView letterView;
    private RelativeLayout layout;

    public void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showLetter(String letter) {
        if (null != letterView) {
            letterView.setText(letter);
        }
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public LetterDialog(Context context, int dialogWidth, int dialogHeight, int textColor, float textSize, Drawable background) {
        dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dl_dialog, null);
        layout = view.findViewById(R.id.rl);
        letterView = view.findViewById(R.id.txt);
        layout.setBackground(background);
        letterView.setTextColor(textColor);
        // The size is applied in pixels because the side bar passes a value already resolved by
        // getDimension.
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        dialog.getWindow().setGravity(Gravity.BOTTOM); //设置弹出位置
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //去除默认边框
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        //设置dialog宽高
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;
        // Both flags are CENTER, so the window is centred, and this replaces the BOTTOM gravity
        // set above.
        layoutParams.gravity = Gravity.CENTER|Gravity.CENTER;

        window.setAttributes(layoutParams);
        dialog.setContentView(view);
    }
}
