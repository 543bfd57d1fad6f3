package com.renrarix.music.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.music.R;
import com.renrarix.music.ui.activity.ItemViewBinder;

/**
 * Shows a cursor's rows in a row layout with a title, an optional subtitle, an image and an
 * overflow button; the column indexes are given by the caller. Its listener loads each row's image
 * and opens the row's popup, and the playing row, matched by id column or by position, is shown
 * activated.
 */
public class TrackCursorAdapter extends CursorAdapter {
    private final int layoutId;
    private final int idColumn;
    private final int titleColumn;
    private final int subtitleColumn;
    private ItemViewBinder listener;
    private long playingId = -1;
    private int playingPosition = -1;

    public TrackCursorAdapter(Context context, int layoutId, int idColumn, int titleColumn) {
        this(context, layoutId, idColumn, titleColumn, -1);
    }

    public TrackCursorAdapter(Context context, int layoutId, int idColumn, int titleColumn, int subtitleColumn) {
        super(context, null, 0);
        this.layoutId = layoutId;
        this.idColumn = idColumn;
        this.titleColumn = titleColumn;
        this.subtitleColumn = subtitleColumn;
    }

    public void setListener(ItemViewBinder listener) {
        this.listener = listener;
    }

    /** Marks the row whose id column holds this id as playing. */
    public void setPlayingId(long id) {
        playingId = id;
        notifyDataSetChanged();
    }

    /** Marks the row at this position as playing. */
    public void setPlayingPosition(int position) {
        playingPosition = position;
        notifyDataSetChanged();
    }

    public String getTitleAt(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(titleColumn);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int position = cursor.getPosition();
        final long id = cursor.getLong(idColumn);
        final String title = cursor.getString(titleColumn);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        if (subtitleColumn >= 0) {
            ((TextView) view.findViewById(R.id.subtitle)).setText(cursor.getString(subtitleColumn));
        }
        view.setActivated(id == playingId || position == playingPosition);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        if (image != null && listener != null) {
            listener.bindImage(image, position, id);
        }
        view.findViewById(R.id.button_overflow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (listener != null) {
                    listener.bindView(button, title, position, id);
                }
            }
        });
    }
}
