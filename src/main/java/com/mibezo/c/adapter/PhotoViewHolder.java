/*
 * Plain holder pairing one title TextView with one ImageView, with no behavior.
 */
package com.mibezo.c.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class PhotoViewHolder {

    public TextView tvTitle;
    public ImageView ivImage;
}
