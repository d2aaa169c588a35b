/*
 * Binds a list of Chal entries to rows of an MListView. Each row shows the name, the id padded to
 * three digits by addZero, a play tag when the name matches curName, and an icon loaded through
 * Glide into an MImageTarget. The target holds the ImageView weakly and is stored in the image
 * view's tag. When a row is recycled, getView finds the previous target, releases it and blanks
 * the image before starting a new load. While the list reports it is scrolling, rows are returned
 * without being bound.
 */
package com.vallarex.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.sotv.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.views.MListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChalAdapter extends BaseAdapter {
    /**
     * Never null after construction: a null argument becomes an empty list, so getCount returns 0;
     * a non-null list is kept by reference, not copied.
     */
    private List<Chal> chals;
    /**
     * Reused for every row's name; getView resets its length first so text from the previous row
     * is not carried over.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    public ChalAdapter(List<Chal> chals) {
        this.chals = chals;
        if (this.chals == null) {
            this.chals = new ArrayList<Chal>();
        }
    }

    /**
     * Pads to three digits: 7 gives "007", 42 gives "042", and 123 or larger comes back unchanged.
     * The n == 0 branch is overridden by the n < 10 branch, so 0 gives "000".
     */
    public String addZero(int n) {
        String s= "";
        if (n == 0) {
            s="";
        } else {
            s=String.valueOf(n);
        }
        if (n < 10) {
            s= "00" + n + "";//数字小于10是两个零
        } else if ((n >= 10) && (n < 100)) {//大于十个数小于九十九个加一个零
            s= "0" + n + "";
        }

        return s;
    }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.epg_item, null);


                viewHolder.playTag = convertView.findViewById(R.id.imgPlayTag);
                viewHolder.nameText = convertView.findViewById(R.id.channelName);
                viewHolder.channelNumber =convertView.findViewById(R.id.channelNumber);
                viewHolder.channelImg =convertView.findViewById(R.id.channelImg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                /**
                 * 判断是否有旧的加载Glide在处理
                 */
                MImageTarget oldTarget = (MImageTarget) viewHolder.channelImg.getTag();
                // A recycled row may still have a load in flight for its old channel. Clearing
                // that target's reference makes its later callbacks skip the image, so the old
                // icon cannot land on the new row.
                if (oldTarget != null) {
                    MLog.e("ChalAdapter", "have old glide request, release");
                    oldTarget.release();
                }
                viewHolder.channelImg.setTag(null);
                viewHolder.channelImg.setImageDrawable(null);
            }
            /**
             * 判断是否处于滑动过程中，如果处于滑动过程中，则id不加载数据，减少滑动时的卡顿
             */
            if (((MListView) viewGroup).isScrolling) {
                // Rows returned here get no name, number, tag or icon from this call; they are
                // bound only when getView runs again while isScrolling is false.
                return convertView;
            }
            Chal chal = chals.get(position);
            stringBuilder.setLength(0);
            viewHolder.nameText.setText(stringBuilder.append(chal.getName()));
            viewHolder.channelNumber.setText(addZero(chal.getId()));
            // The play tag marks the row named by setCurName (the playing channel or decoder).
            if (!TextUtils.isEmpty(curName) && curName.equals(chal.getName())) {
                viewHolder.playTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playTag.setVisibility(View.GONE);
            }
            String icon = chal.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                //复合一下数据网址
                if (!icon.startsWith("http")) {
                    // Relative paths get the current data host prepended with no separator added,
                    // so icon "a.png" becomes that host followed directly by "a.png"; values
                    // already starting with http are kept, and an empty or null icon is passed on
                    // to mapHost unchanged.
                    icon = String.format("%s%s", HostUtil.Ins().getCurDataHost(), icon);
                }
            }
            Log.i("ChalAdapter","icon " +  icon);
            Context context = convertView.getContext();
            // A new target is created on each bind and stored in the image view's tag, so the next
            // recycle of this row can find and release it.
            MImageTarget imageTarget = new MImageTarget(viewHolder.channelImg);
            viewHolder.channelImg.setTag(imageTarget);
            Glide.with(context).load(HostUtil.mapHost(icon)).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageTarget);
            return convertView;
        }

        @Override
        public int getCount() {
            return chals.size();
        }

        @Override
        public Object getItem(int i) {
            return chals.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

    /**
     * Name of the row to mark with the play tag; null or empty marks none.
     */
    private String curName;

    /**
     * Only stores the name and requests no refresh, so the play tag moves the next time the list
     * calls getView for the affected rows.
     */
    public void setCurName(String curName) {
        this.curName = curName;
    }



    /**
     * Glide target that writes into the ImageView only while the weak reference still holds it;
     * release() clears the reference so callbacks after a recycle do nothing.
     */
    public static class MImageTarget extends SimpleTarget<Drawable> {
        private WeakReference<ImageView> reference;

        public MImageTarget(ImageView channelImg) {
            reference = new WeakReference<ImageView>(channelImg);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }

        /**
         * A failed load falls back to the default live drawable, centered with FIT_CENTER, while a
         * loaded icon is stretched with FIT_XY in onResourceReady.
         */
        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            ImageView channelImg = reference.get();
            if (channelImg != null) {
                channelImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                channelImg.setImageResource(R.drawable.live_default);
            }
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            ImageView channelImg = reference.get();
            if (channelImg != null) {
                channelImg.setScaleType(ImageView.ScaleType.FIT_XY);
                channelImg.setImageDrawable(resource);
            }
        }

        /**
         * Keeps no Request: setRequest discards the one it is given, so this target always reports
         * null for the load attached to it.
         */
        @Override
        public Request getRequest() {
            return null;
        }

        @Override
        public void setRequest(Request request) {
        }

        @Override
        public void removeCallback(SizeReadyCallback callback) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }

        public void release() {
            reference.clear();
        }
    }
}
