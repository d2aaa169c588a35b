package recom;

import android.app.Activity;
import android.os.Handler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.melmeria.db.datas.TitleData;
import com.vallarex.live.RecomAdapter;

/**
 * Voice result window of the live screen for channel titles ("LIVE_TITLE" queries): a list of
 * names at the left, one result page at a time. Pages are asked from liveHelper with the window's
 * handler (the activity's), and the activity fills the adapter when a page arrives; the window
 * then focuses it. D-pad up on the first row and down on the last row turn the page; a click
 * plays the channel through the selector's speech-result task and closes the window.
 */
public final class RecomWindow extends RecomWindowBase<RecomAdapter> {

    public RecomWindow(Activity activity, Handler handler) {
        super(activity, handler, R.layout.live_recom_window);
    }

    @Override
    RecyclerView.LayoutManager newLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    @Override
    RecomAdapter newAdapter() {
        RecomAdapter adapter = new RecomAdapter(activity);
        // Without this listener, clicks and paging keys would never reach the base window.
        adapter.addAdapterItemListener(itemClickListener);
        return adapter;
    }

    @Override
    void select(int pos, boolean focus) {
        adapter.setSelIndex(pos);
        if (focus) {
            adapter.setSelection(pos);
        }
    }

    @Override
    boolean onEdgeRow(int position, boolean top) {
        // A single column: only the first and last positions page. An empty list gives -1, which
        // never matches.
        return position == (top ? 0 : adapter.getItemCount() - 1);
    }

    @Override
    void open(int position) {
        // Until the activity sets liveHelper, clicks are ignored and the window stays open.
        if (liveHelper == null) {
            return;
        }
        TitleData data = adapter.getItemObject(position);
        if (data == null) {
            return;
        }
        // The item's source text becomes the title before the task is submitted with meanParser.
        meanParser.setTitle(data.getSrcText());
        liveHelper.submitSpeechResult(handler, meanParser, data);
        // The window closes on submit, without waiting for the channel to play.
        dismiss();
    }

    /** Shows the result count in the title. */
    @Override
    boolean onPageArrived() {
        if (titleText == null || meanParser == null) {
            return false;
        }
        // The count shown comes from meanParser, not from the items on this page.
        titleText.setText(activity.getString(R.string.speech_search_result_jm, meanParser.getItemNum()));
        // True, so the page still gets focused after the title is set.
        return true;
    }
}
