package listeners;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.models.vod.datas.VODMovie;
import com.renbevia.MainActivity;

import adapters.HomeTopRvAdapter;
import listener.ItemClickListener;

/**
 * Item clicks of the home screen's movie row. type 0: the clicked movie opens in the VOD screen's
 * detail page (the VODMovie under R.string.load_datas), for a result like every home tile.
 */
public final class HomeItemClickListener implements ItemClickListener {

    public MainActivity activity;
    public int type;

    public HomeItemClickListener(MainActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onItemClick(View view, int position) {
        MainActivity act = activity;
        // Only type 0 acts. Other types, or a cleared activity, ignore the click.
        if (act == null || type != 0) {
            return;
        }
        // The clicked item is a child of the row, whose adapter holds the movies.
        VODMovie movie = null;
        if (view != null && view.getParent() instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view.getParent()).getAdapter();
            if (adapter instanceof HomeTopRvAdapter) {
                movie = ((HomeTopRvAdapter) adapter).getItem(position);
            }
        }
        // Nothing opens if the view is outside a HomeTopRvAdapter row or getItem gives null.
        if (movie == null) {
            return;
        }
        Intent intent = new Intent(act, com.models.vod.newvod.MainActivity.class);
        intent.putExtra(act.getString(R.string.load_datas), movie);
        // DEFAULT_CODE makes the result come back the same way as for every other home tile.
        act.startActivityForResult(intent, MainActivity.DEFAULT_CODE);
        // execStop is called only after the detail screen has been requested.
        act.execStop();
    }

    @Override
    public void onItemSelected(int position) {
    }
}
