/*
 * Builds styled text in which each person's name takes the name colour and the rest stays plain.
 * The text is either a comma-joined list of names, or one line made of a name, an optional reply
 * target and a body. Every method starts a fresh builder and returns it, ready to be set on a
 * view.
 */
package decoration;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import java.util.List;

import app.gallery.model.KeyValue;
import cn.telrirex.magicBeauty.R;

/**
 * Builds the praise line and the comment lines of a moment, with the names coloured.
 */
public class SummaryGenerator {

    /**
     * The names of the links' keys, joined by commas.
     */
    public static SpannableStringBuilder generate(Context context, List<KeyValue> links) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (KeyValue link : links) {
            // The full-width comma goes only between names, so one name gives no comma and an
            // empty list gives an empty builder.
            if (builder.length() > 0) {
                builder.append("，");
            }
            appendName(context, builder, link.getKey());
        }
        return builder;
    }

    /**
     * "title: body".
     */
    public static SpannableStringBuilder summarize(Context context, String title, String body) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendName(context, builder, title);
        // Text appended after the name stays uncoloured, because the span is exclusive at its end.
        return builder.append(": ").append(body);
    }

    /**
     * "title 回复 subtitle: body".
     */
    public static SpannableStringBuilder summarizeWithSubtitle(Context context, String subtitle,
                                                               String title, String body) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The order is title, then the reply word, then subtitle: title "A", subtitle "B" and body
        // "hi" give "A" + reply + "B: hi", with A and B coloured.
        appendName(context, builder, title);
        builder.append(context.getString(R.string.reply));
        appendName(context, builder, subtitle);
        return builder.append(": ").append(body);
    }

    private static void appendName(Context context, SpannableStringBuilder builder, String name) {
        // The span covers exactly the characters just appended, from the old length to the new
        // one.
        int start = builder.length();
        builder.append(name);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.name_color)),
                start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
