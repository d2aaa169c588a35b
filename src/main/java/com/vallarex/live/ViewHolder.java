/*
 * Plain holder for a channel row's number, image, play-tag image and name views.
 */
package com.vallarex.live;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	
    public TextView channelNumber;
    public ImageView channelImg;
    public ImageView playTag;
    public TextView nameText;
}
