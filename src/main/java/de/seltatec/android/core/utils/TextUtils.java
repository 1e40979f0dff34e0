package de.seltatec.android.core.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;

import androidx.core.text.HtmlCompat;

public class TextUtils {

    /**
     * Changes all bullet points from html source into TextView compatible text with color. (e.g. &#8226; Aspirin &#8226; Test)
     */
    public static SpannableStringBuilder createBulletList (String html, int color) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT));

        // change bullet span gap to 24px and add color
        BulletSpan[] toReplace = ssb.getSpans(0, ssb.length(), BulletSpan.class);
        for (int i = 0; i < toReplace.length; i++) {
            BulletSpan oldBullet = toReplace[i];
            int start = ssb.getSpanStart(oldBullet);
            int end = ssb.getSpanEnd(oldBullet);
            ssb.removeSpan(oldBullet);
            ssb.setSpan(new BulletSpan(24, color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
