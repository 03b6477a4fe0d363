package com.zenleria.quankong.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleria.quankong.views.customviews.ExpressionKeyboard;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    /** The emoji tokens of ExpressionKeyboard: "&0p-r&" for r below 10, "&p-r&" otherwise. */
    private static final Pattern EMOJI = Pattern.compile("&\\d+-\\d+&");

    /**
     * URL-decodes the text as UTF-8; text that cannot be decoded is returned as it is.
     */
    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * The file's extension without the dot ("jpg" for "/a/b.jpg"), or "" when it has none.
     */
    public static String getExtensionName(String filePath) {
        if (filePath == null) {
            return "";
        }
        int dot = filePath.lastIndexOf('.');
        if (dot < 0 || dot < filePath.lastIndexOf('/')) {
            return "";
        }
        return filePath.substring(dot + 1);
    }

    /**
     * Sets text on the view with each emoji token shown as its image.
     *
     * @return the number of images put in
     */
    public static int setImageText(Context context, String text, TextView target) {
        if (text == null) {
            target.setText(null);
            return 0;
        }
        SpannableString spannable = new SpannableString(text);
        int size = (int) (target.getTextSize() * 1.2f);
        int count = 0;
        Matcher matcher = EMOJI.matcher(text);
        while (matcher.find()) {
            Integer resId = ExpressionKeyboard.imgMaps.get(matcher.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            count++;
        }
        target.setText(spannable);
        if (target instanceof EditText) {
            ((EditText) target).setSelection(text.length());
        }
        return count;
    }
}
