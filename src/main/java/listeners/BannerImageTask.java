package listeners;

import android.os.Handler;
import android.text.TextUtils;

import com.android.sotv.R;
import com.renbevia.MainActivity;

import java.util.ArrayList;
import java.util.List;

import uiutils.BannerItem;

/**
 * Puts the notice list's banner images (from index start on) into the home screen's banner, one
 * page each, in place of the placeholder page. An empty list keeps the pages shown. Runs on the
 * main thread; handler is the home screen's MessageHandler.
 */
public final class BannerImageTask implements Runnable {

    public Handler handler;
    public List<String> imgUrls;
    public int start;

    public BannerImageTask(Handler handler, List<String> imgUrls, int start) {
        this.handler = handler;
        this.imgUrls = imgUrls;
        this.start = start;
    }

    @Override
    public void run() {
        try {
            // Only the home screen's handler carries the activity. Any other handler, or no list,
            // leaves the banner untouched.
            if (!(handler instanceof MainActivity.MessageHandler) || imgUrls == null) {
                return;
            }
            MainActivity activity = ((MainActivity.MessageHandler) handler).activity;
            if (activity == null || activity.xBanner == null) {
                return;
            }
            List<BannerItem> items = new ArrayList<>();
            // A negative start reads from 0. A start past the end gives no items.
            for (int i = Math.max(0, start); i < imgUrls.size(); i++) {
                String url = imgUrls.get(i);
                if (!TextUtils.isEmpty(url)) {
                    items.add(new BannerItem(url));
                }
            }
            // Empty urls are dropped. If none remain, the pages already shown stay.
            if (items.isEmpty()) {
                return;
            }
            activity.xBanner.setBannerData(R.layout.ad_item, items);
            activity.xBanner.startAutoPlay();
        } finally {
            // References are dropped after one run, so a second run returns at once and a held
            // task does not keep the activity.
            handler = null;
            imgUrls = null;
        }
    }
}
