/*
 * Scans the text for every emoji code in two tables and lays a centred image span over each
 * occurrence. Each table pairs a code array with a picture array, and the characters themselves
 * stay in place under the span.
 */
package decoration;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import app.config.ImageUrls;
import app.span.CenteredImageSpan;

/**
 * Turns the emoji codes of a text ("[微笑]") into their pictures.
 */
public class EmojiTextUtils {

    /** What a code stands for when inserted. */
    public enum EmojiInsertMode {
        EMOJI
    }

    /**
     * The EditText serves only as the Context for loading drawables; the spans are built on a new
     * SpannableString made from the raw text.
     */
    public static CharSequence format(EditText editText, String text, EmojiInsertMode mode) {
        SpannableString spannable = new SpannableString(text);
        replace(editText.getContext(), spannable, ImageUrls.firstSetUrls, ImageUrls.firstSetIndexes);
        replace(editText.getContext(), spannable, ImageUrls.secondSetUrls, ImageUrls.secondSetIndexes);
        return spannable;
    }

    /**
     * codes[i] and pictures[i] must match by index. Each picture is a drawable resource id, and a
     * fresh drawable is loaded for every occurrence.
     */
    private static void replace(Context context, SpannableString text, String[] codes, int[] pictures) {
        for (int i = 0; i < codes.length; i++) {
            // Searching again from at + 1 finds every occurrence: "[a][a]" with the code "[a]"
            // gets spans at 0 and at 3.
            for (int at = text.toString().indexOf(codes[i]); at >= 0; at = text.toString().indexOf(codes[i], at + 1)) {
                text.setSpan(new CenteredImageSpan(ContextCompat.getDrawable(context, pictures[i])),
                        at, at + codes[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
