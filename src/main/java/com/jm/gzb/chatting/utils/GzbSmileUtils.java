package com.jm.gzb.chatting.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.jm.gzb.chatting.ui.model.GzbDefaultEmojiconDatas;
import com.jm.gzb.chatting.ui.model.GzbEmojicon;

public class GzbSmileUtils {

    /**
     * The text with each built-in emoji code (e.g. "/微笑") drawn as its picture at the given size in
     * pixels. Null text gives an empty text.
     */
    public static Spannable getSmiledText(Context context, CharSequence text, int width, int height) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        String source = spannable.toString();
        for (GzbEmojicon emojicon : GzbDefaultEmojiconDatas.getData()) {
            String code = emojicon.getEmojiText();
            int start = source.indexOf(code);
            while (start >= 0) {
                int end = start + code.length();
                if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
                    Drawable drawable = ContextCompat.getDrawable(context, emojicon.getIcon());
                    if (drawable != null) {
                        drawable.setBounds(0, 0, width, height);
                        spannable.setSpan(new ImageSpan(drawable), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                start = source.indexOf(code, end);
            }
        }
        return spannable;
    }
}
