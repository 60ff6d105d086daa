/*
 * Stand-in for com.pixplicity.htmlcompat, which no registry here serves: it hands on to the
 * platform's android.text.Html.
 */
package com.pixplicity.htmlcompat;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

public class HtmlCompat {

    public static Spanned fromHtml(Context context, String source, int flags) {
        return Html.fromHtml(source, flags);
    }
}
