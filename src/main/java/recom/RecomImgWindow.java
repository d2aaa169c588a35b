package recom;

import android.app.Activity;
import android.os.Handler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.sotv.R;
import com.melmeria.db.datas.TitleData;
import com.vallarex.live.RecomImgAdapter;

import app.speech2.ActionDispatcher;

/**
 * Voice result window of the live screen for film titles ("VOD_TITLE" queries): a poster grid of
 * live_speech_num_each_page items, two rows a page. The activity sets the title and asks for the
 * first page; pages arrive in the adapter through the activity and are focused here. D-pad up on
 * the top row and down on the bottom row turn the page; a click hands the title to the
 * dispatcher's selection task, whose answer (message 88) opens the film screen.
 */
public final class RecomImgWindow extends RecomWindowBase<RecomImgAdapter> {

    public static final int ROWS = 2;

    /**
     * This field must have no initializer. The base constructor sets it through newLayoutManager,
     * and an initializer would reset it afterwards.
     */
    public int spanCount;

    public RecomImgWindow(Activity activity, Handler handler) {
        super(activity, handler, R.layout.live_recom_img_window);
    }

    @Override
    RecyclerView.LayoutManager newLayoutManager() {
        // Integer division: 12 per page gives 6 columns, 9 gives 4, and anything under 2 gives 1.
        spanCount = Math.max(activity.getResources().getInteger(R.integer.live_speech_num_each_page) / ROWS, 1);
        return new GridLayoutManager(activity, spanCount);
    }

    @Override
    RecomImgAdapter newAdapter() {
        RecomImgAdapter adapter = new RecomImgAdapter(activity);
        // The base constructor sets itemClickListener before calling this, so clicks and keys
        // reach ItemListener.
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
        // With 12 items and 6 columns, 0..5 is the top row and 6..11 the bottom.
        return top ? position < spanCount : position >= adapter.getItemCount() - spanCount;
    }

    @Override
    void open(int position) {
        TitleData data = adapter.getItemObject(position);
        if (data == null) {
            return;
        }
        // The task gets the activity's handler, which receives its answer.
        ActionDispatcher.getInstance().submit(new ActionDispatcher.SpeechSelResultTask(handler, meanParser, data));
        // The window closes on submit, without waiting for the answer.
        dismiss();
    }
}
