package app.gallery.model;

import android.text.SpannableStringBuilder;

import app.alignment.Alignment;
import decoration.TextChecker;

import java.util.List;

/**
 * hasItems, hasPraises and validSummary are derived in the setters, so set them through those
 * setters.
 */
public class Article {
    private List<TextItem> items;
    private List<KeyValue> praises;
    private String heading;
    private SpannableStringBuilder rich;
    private List<String> labels;
    private boolean pinned;
    private Resource meta;
    private int total;
    private SourceAndTime sourceAndTime;
    private boolean hasPraises;
    private boolean hasItems;
    private SpannableStringBuilder summary;
    private boolean validSummary;
    private Alignment status = Alignment.START;

    public List<TextItem> getItems() {
        return items;
    }

    public String getHeading() {
        return heading;
    }

    public SpannableStringBuilder getRich() {
        return rich;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setSourceAndTime(SourceAndTime sourceAndTime) {
        this.sourceAndTime = sourceAndTime;
    }

    public void setStatus(Alignment status) {
        this.status = status;
    }

    public void setPraises(List<KeyValue> praises) {
        // False for null or empty. It is computed once here, so later adds or removes on the same
        // list leave it stale.
        hasPraises = praises != null && praises.size() > 0;
        this.praises = praises;
    }

    public void setSummary(SpannableStringBuilder summary) {
        this.summary = summary;
    }

    /**
     * Takes effect only until the next setRich or setHeading.
     */
    public void setValidSummary(boolean validSummary) {
        this.validSummary = validSummary;
    }

    public SourceAndTime getSourceAndTime() {
        return sourceAndTime;
    }

    public Resource getMeta() {
        return meta;
    }

    public List<KeyValue> getPraises() {
        return praises;
    }

    public SpannableStringBuilder getSummary() {
        return summary;
    }

    public Alignment getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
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

    public boolean hasItems() {
        return hasItems;
    }

    public void setItems(List<TextItem> items) {
        // Same rule as hasPraises: false for null or empty, fixed at set time.
        hasItems = items != null && items.size() > 0;
        this.items = items;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    /**
     * Also replaces rich and recomputes validSummary, so a setValidSummary call made before this
     * is overwritten.
     */
    public void setHeading(String heading) {
        this.heading = heading;
        setRich(new SpannableStringBuilder(heading));
    }

    /**
     * rich must not be null, since toString is called on it. This always overwrites validSummary
     * with the check result.
     */
    public void setRich(SpannableStringBuilder rich) {
        this.rich = rich;
        validSummary = TextChecker.check(rich.toString());
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setMeta(Resource meta) {
        this.meta = meta;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
