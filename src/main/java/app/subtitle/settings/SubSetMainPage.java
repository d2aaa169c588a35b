/*
 * Right-side settings dialog that hosts the subtitle menu pages as child fragments and holds the
 * playback subtitle view those pages change. onStart styles the window as a full-height panel on
 * the right and shows a TitlePage. showPage swaps pages and pushes each swap onto the child back
 * stack. Back pops child pages until a TitlePage is on top; after that it falls through to the
 * dialog's default handling. Each dismissal saves SubHelper's config.
 */
package app.subtitle.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.sotv.R;
import com.widget.subtitle.widget.SimpleSubtitleView;

import app.subtitle.SubHelper;

import java.util.List;

public final class SubSetMainPage extends DialogFragment {
    
    public BackKeyListener keyListener;
    /**
     * Null after recreation through the no-argument constructor; child pages check for null before
     * using it.
     */
    public SimpleSubtitleView subtitleView;
    
    public SubSetMainPage(SimpleSubtitleView subtitleView) {
        super();
        this.subtitleView = subtitleView;
    }

    /** Used when the activity is recreated: the restored dialog holds no subtitle view. */
    public SubSetMainPage() {
        this(null);
    }

    /**
     * 切换到新的Fragment页面
     */
    public final void showPage(Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Every swap, including the first TitlePage, is recorded, so Back can undo it.
        transaction.addToBackStack(null);
        transaction.replace(R.id.sub_set_page_root_v, fragment);
        // commit runs asynchronously, so the new page shows up in getFragments only after the
        // transaction executes.
        transaction.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyListener = new BackKeyListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestWindowFeature has to come before the dialog's content is set, which happens
            // after onCreateView returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setOnKeyListener(keyListener);
        }
        return inflater.inflate(R.layout.sub_set_page_layout, container, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        subtitleView = null;
        if (keyListener != null) {
            keyListener.page = null;
            keyListener = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        
        Window window;
        WindowManager.LayoutParams lp;
        Dialog dialog = getDialog();
        // When there is no dialog window, both the styling and the first TitlePage are skipped.
        if (dialog == null || (window = dialog.getWindow()) == null) {
            return;
        }
        
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#a0000000")));
        window.getDecorView().setSystemUiVisibility(0x00001706);
        
        lp = window.getAttributes();
        // Width scales with horizontal density: at an xdpi of 160, 500 × 160 / 72 is about 1111.1,
        // which rounds to 1111px.
        lp.width = Math.round(500 * getResources().getDisplayMetrics().xdpi / 72);
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT;
        // The dim flag is set, but an amount of 0 leaves the content behind the dialog at full
        // brightness.
        lp.dimAmount = 0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        
        Resources res = getResources();
        String title = res.getString(R.string.subtitle_set);
        // Runs on every start of the dialog, and each run pushes a new TitlePage.
        showPage(new TitlePage(title));
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Saving on dismiss covers changes made by any child page in one write.
        SubHelper.getInstance().saveConfig();
    }
    
    public static final class BackKeyListener implements DialogInterface.OnKeyListener {
        public SubSetMainPage page;
        public BackKeyListener(SubSetMainPage page) {
            super();
            this.page = page;
        }

        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            Fragment fragment;
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_BACK) {
                List<Fragment> fragments = page.getChildFragmentManager().getFragments();
                Log.d("SubSetMainPage", "onKey fragments=" + fragments);
                if (fragments != null && !fragments.isEmpty()) {
                    // The last fragment in the list is taken as the page on top.
                    fragment = fragments.get(fragments.size() - 1);
                    if (!(fragment instanceof TitlePage)) {
                        // Pops back to the previous page; returning true consumes Back so the
                        // dialog stays open.
                        page.getChildFragmentManager().popBackStack();
                        return true;
                    }
                }
            }
            // When the top page is a TitlePage, or for any other key, false lets the dialog handle
            // the key itself.
            return false;
        }
    }
}
