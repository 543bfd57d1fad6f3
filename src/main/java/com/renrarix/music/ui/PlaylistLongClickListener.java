/*
 * Turns a long press on a now-playing list row into the action of that row's overflow button: it
 * gets the row view from the activity's adapter, finds the overflow button inside it and passes
 * it, with the row's title, position and id, to the activity's bindView.
 */
package com.renrarix.music.ui;

import android.view.View;
import android.widget.AdapterView;

import com.renrarix.music.R;

class PlaylistLongClickListener implements AdapterView.OnItemLongClickListener {
   final NowPlayingActivity activity;

   PlaylistLongClickListener(NowPlayingActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
      View button = activity.adapter.getView(pos, v, av);
      button = button.findViewById(R.id.button_overflow);
      activity.bindView(button, activity.adapter.getTitleAt(pos), pos, id); 
      // Returning true consumes the long press, so no ordinary item click follows it.
      return true;
   }
}
