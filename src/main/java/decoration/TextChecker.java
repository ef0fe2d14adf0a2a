/*
 * Reports true for a text longer than 100 characters or one with more than four lines.
 */
package decoration;

/**
 * Tells whether a text is long enough to be shown collapsed to four lines.
 */
public class TextChecker {
    private static final int MAX_LINES = 4;
    private static final int MAX_CHARS = 100;

    public static boolean check(String text) {
        // The limit -1 keeps trailing empty lines: "a\n\n\n\n" splits into five pieces and counts
        // as long.
        return text.length() > MAX_CHARS || text.split("\n", -1).length > MAX_LINES;
    }
}
