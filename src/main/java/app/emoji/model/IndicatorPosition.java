/*
 * Value pair for an emoji pager page: the group type and the icon index, read through getters
 * only.
 */
package app.emoji.model;

/**
 * Where a pager page stands among the indicator icons: its emoji group type and its icon index.
 * Immutable, set only in the constructor.
 */
public class IndicatorPosition {
    private int type;
    private int index;

    public IndicatorPosition(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }


}
