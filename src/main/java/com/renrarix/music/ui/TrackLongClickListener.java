/*
 * Long-press handler for the track list that opens the track popup menu, anchored to the row's
 * overflow button.
 */
package com.renrarix.music.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.renrarix.music.R;

/**
 * Обработчик всплывающего меню.
 */
class TrackLongClickListener implements AdapterView.OnItemLongClickListener {

    final TracksFragment fragment;//добавим владельца
    
    TrackLongClickListener(TracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int index, long id) {
        // Position 0 is the header, so it gets no menu; other positions are shifted down by one,
        // so list position 3 is adapter row 2.
        if(index != 0) {
            int newIndexWithoutHeader = index - 1;
            ViewGroup listItem = (ViewGroup) fragment.adapter.getView(newIndexWithoutHeader, view, adapterView);
            View button = listItem.findViewById(R.id.button_overflow);//находим меню
            fragment.bindView(button, fragment.adapter.getTitleAt(newIndexWithoutHeader), newIndexWithoutHeader, id);
        }
        // Returns true for every position, header included, so every long press is consumed.
        return true;
    }
    
}
