/*
 * Holds one text entry (title, body, optional subtitle, index, width, mode and load state) and
 * builds its display text on request. render picks a SummaryGenerator format by mode and stores
 * the result in rendered. rendered stays null until render runs. Setters do not refresh it, so
 * call render again after changing title, body, subtitle or mode. Article holds a list of these as
 * its comments.
 */
package app.gallery.model;

import android.content.Context;
import android.text.SpannableStringBuilder;

import app.alignment.Alignment;
import decoration.SummaryGenerator;

public class TextItem {

    private String title;
    private String body;
    private int index;
    private int width;
    /**
     * Read only by render: 0 selects the plain summary; any other value adds the subtitle.
     */
    private int mode;
    private String subtitle;
    private SpannableStringBuilder rendered;
    /**
     * Starts at Alignment.START until setLoadState changes it.
     */
    private Alignment loadState = Alignment.START;

    /**
     * Replaces rendered on every call; needs a Context for SummaryGenerator.
     */
    public void render(Context context) {
        if (mode == 0) {
            rendered = SummaryGenerator.summarize(context, title, body);
        } else {
            // Subtitle comes first in the argument list here, ahead of title and body.
            rendered = SummaryGenerator.summarizeWithSubtitle(context, subtitle, title, body);
        }
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public SpannableStringBuilder getRendered() {
        return rendered;
    }

    public Alignment getLoadState() {
        return loadState;
    }

    public int getMode() {
        return mode;
    }

    public int getWidth() {
        return width;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLoadState(Alignment loadState) {
        this.loadState = loadState;
    }

}
