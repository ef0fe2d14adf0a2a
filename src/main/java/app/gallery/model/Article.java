/*
 * Mutable data holder for one gallery article: heading with its rich-text form, summary, pictures,
 * comments, praises, user, pin flag, view type, source/time and translation state. setHeading and
 * setRich are linked: setHeading wraps the heading in a SpannableStringBuilder and passes it to
 * setRich. setRich recomputes validSummary from that text with TextChecker. setPraises and
 * setComments store the list and cache whether it is non-empty. Other setters only store their
 * value.
 */
package app.gallery.model;

import android.text.SpannableStringBuilder;

import app.alignment.Alignment;
import decoration.TextChecker;

import java.util.List;

/**
 * hasComments, hasPraises and validSummary are derived in the setters, so set them through those
 * setters.
 */
public class Article {
    private List<TextItem> comments;
    private List<KeyValue> praises;
    private String heading;
    private SpannableStringBuilder rich;
    private List<String> pictures;
    private boolean pinned;
    private Resource user;
    private int viewType;
    private SourceAndTime sourceAndTime;
    /**
     * Cached when setPraises runs; adding to or clearing the stored list afterwards does not
     * update it, so call setPraises again.
     */
    private boolean hasPraises;
    private boolean hasComments;
    private SpannableStringBuilder summary;
    private boolean validSummary;
    /**
     * Starts at Alignment.START until setTranslationState changes it.
     */
    private Alignment translationState = Alignment.START;

    public List<TextItem> getComments() {
        return comments;
    }

    public String getHeading() {
        return heading;
    }

    public SpannableStringBuilder getRich() {
        return rich;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setSourceAndTime(SourceAndTime sourceAndTime) {
        this.sourceAndTime = sourceAndTime;
    }

    public void setTranslationState(Alignment translationState) {
        this.translationState = translationState;
    }

    public void setPraises(List<KeyValue> praises) {
        // Example: null gives false, an empty list gives false, a one-element list gives true.
        hasPraises = praises != null && praises.size() > 0;
        this.praises = praises;
    }

    public void setSummary(SpannableStringBuilder summary) {
        this.summary = summary;
    }

    /**
     * Overwritten by the next setRich or setHeading, so call this after those if the value must
     * stick.
     */
    public void setValidSummary(boolean validSummary) {
        this.validSummary = validSummary;
    }

    public SourceAndTime getSourceAndTime() {
        return sourceAndTime;
    }

    public Resource getUser() {
        return user;
    }

    public List<KeyValue> getPraises() {
        return praises;
    }

    public SpannableStringBuilder getSummary() {
        return summary;
    }

    public Alignment getTranslationState() {
        return translationState;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean hasPraises() {
        return hasPraises;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isValidSummary() {
        return validSummary;
    }

    public boolean hasComments() {
        return hasComments;
    }

    public void setComments(List<TextItem> comments) {
        // Same rule as hasPraises: false for null or empty, fixed at set time.
        hasComments = comments != null && comments.size() > 0;
        this.comments = comments;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public void setHeading(String heading) {
        this.heading = heading;
        // Routing through setRich keeps rich and validSummary in step with every heading change.
        setRich(new SpannableStringBuilder(heading));
    }

    public void setRich(SpannableStringBuilder rich) {
        this.rich = rich;
        // validSummary is the result of TextChecker.check on the plain text of rich. A null rich
        // throws NullPointerException here after the field has already been assigned.
        validSummary = TextChecker.check(rich.toString());
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setUser(Resource user) {
        this.user = user;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
