/*
 * Html.TagHandler that turns custom size and click tags from Html.fromHtml into spans. For each
 * tag it records the output length on opening and applies a span up to the current length on
 * closing. A size tag gets an AbsoluteSizeSpan of textSize dp converted to pixels. A click tag
 * gets a coloured, non-underlined ClickableSpan that passes its sequence number to the
 * ClickListener. The first constructor only sets the size and the second only sets the click
 * colour and listener, so each instance suits one tag type.
 */
package com.zalsator.blueshark.bsconfig.tool;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.veltanix.demo.basis.trust.utils.TrustAppUtils;

import org.xml.sax.XMLReader;

public class SizeClickTagHandler implements Html.TagHandler {
    private int startIndex = 0;
    private int endIndex = 0;
    private int textSize;
    private ClickListener clickListener;
    private int clickColor;
    private int clickCount = 0;

    public SizeClickTagHandler(int textSize) {
        this.textSize = textSize;
    }

    public SizeClickTagHandler(int clickColor, ClickListener clickListener) {
        this.clickColor = clickColor;
        this.clickListener = clickListener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.toLowerCase().equals("size")) {
            if (opening) {
                // Both tags share startIndex, so a closing tag spans from the most recent opening
                // of either tag.
                startIndex = output.length();
            } else {
                endIndex = output.length();
                // textSize is 0 when the click constructor was used.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(dpToPx(textSize));
                output.setSpan(absoluteSizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else if (tag.toLowerCase().equals("click")) {
            if (opening) {
                startIndex = output.length();
            } else {
                endIndex = output.length();
                // clickCount++ numbers the click spans in document order: the first gets "0", the
                // second "1".
                ClickSpan clickSpan = new ClickSpan(clickCount++ + "", clickColor, clickListener);
                output.setSpan(clickSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static int dpToPx(float dpValue) {
        final float scale = TrustAppUtils.getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, for example 14 dp at density 2.75 gives 38.5 + 0.5 = 39 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private class ClickSpan extends ClickableSpan {

        private String text;
        private int color;
        private ClickListener listener;

        ClickSpan(String text, int color, ClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View view) {
            // Passes back the span's sequence string so one listener can tell the clickable parts
            // apart.
            listener.OnClickListener(text);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            // Keeps the configured colour but removes the default link underline and any text
            // shadow.
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }


    public interface ClickListener {
        void OnClickListener(String s);
    }

}
