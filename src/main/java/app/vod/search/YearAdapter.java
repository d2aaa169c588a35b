package app.vod.search;

import android.view.View;

/**
 * The year row of the VOD filter window: "all" (allLabel) first, then currentYear, currentYear-1,
 * ... (itemCount entries in all), every item itemWidth wide. The chosen year (selectedPos) is
 * marked selected.
 */
public final class YearAdapter extends FilterRowAdapter<YearAdapter.YearHolder> {

    public String allLabel = "";
    public int currentYear;

    public YearAdapter(int itemWidth) {
        super(itemWidth);
    }

    /** The text of the item at position: allLabel, then the years counting down. */
    @Override
    public String labelAt(int position) {
        // Position 1 gives currentYear itself and position 3 gives currentYear - 2, so itemCount -
        // 1 years follow "all".
        return position == 0 ? allLabel : String.valueOf(currentYear - position + 1);
    }

    @Override
    protected YearHolder newHolder(View itemView) {
        return new YearHolder(itemView);
    }

    public static final class YearHolder extends RowHolder {
        public YearHolder(View itemView) {
            super(itemView);
        }
    }
}
