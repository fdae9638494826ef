package com.selnovel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * What the playback tests do as a user: tap a row's item, follow the screen an activity started,
 * let time pass on the main looper.
 */
final class Taps {

    private Taps() {
    }

    /**
     * Lays the row out wide enough for every item, then taps the item at position.
     */
    static void item(RecyclerView row, int position) {
        row.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 4000, 600);
        row.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Starts the screen that from asked for last, which must be of the given type.
     */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
