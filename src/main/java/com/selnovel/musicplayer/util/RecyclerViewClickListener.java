package com.selnovel.musicplayer.util;

import android.view.View;

/**
 * Implemented by a screen whose list rows report a tap on one of their buttons with the row's
 * position.
 */
public interface RecyclerViewClickListener {
    void recyclerViewListClicked(View v, int position);
}
