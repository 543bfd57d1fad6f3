/*
 * Base fragment that inflates the layout and list view given to its constructor, routes item
 * clicks to itself and long clicks to ListItemLongClickListener, and keeps an empty-state view in
 * step with the adapter. Subclasses must assign adapter before onResume, because the data observer
 * is registered there and removed in onPause, so changes are tracked only while resumed.
 */
package com.renrarix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renrarix.music.R;
import com.renrarix.music.ui.activity.ItemViewBinder;

/**
 * Abstract Fragment that manages a generic AbsListView.
 */
public abstract class AbstractListFragment extends Fragment implements AdapterView.OnItemClickListener,
        ItemViewBinder {
    private static final String TAG = AbstractListFragment.class.getSimpleName();

    protected TrackCursorAdapter adapter;
    protected AbsListView listView;

    private final int layoutId;
    private final int listViewId;
    protected int menuResId;

    /**
     * Created once per fragment instance, so the same object is registered and later unregistered.
     */
    private final AdapterChangeObserver dataObserver = new AdapterChangeObserver(this);

    /**
     * Constructor
     * 
     * @param layoutId Identifier pointing to this fragment's layout
     * @param listViewId Identifier pointing to an AbsListView contained in the
     *            layout
     * @param menuResId Popup menu resource stored for subclasses
     */
    public AbstractListFragment(final int layoutId, final int listViewId, final int menuResId) {
        super();
        this.layoutId = layoutId;
        this.listViewId = listViewId;
        this.menuResId = menuResId;
    }

    @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(layoutId, container, false);
        this.listView = (AbsListView)view.findViewById(listViewId);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(new ListItemLongClickListener(this));

        return view;
    }

    @Override
	public void onResume() {
        super.onResume();

        // monitor data changes while in resumed state.
        adapter.registerDataSetObserver(dataObserver);        
        // Runs on every resume, because changes made while paused were not observed.
        updateEmptyView();
    }

    @Override
	public void onPause() {
        adapter.unregisterDataSetObserver(dataObserver);
        super.onPause();
    }

    @Override
	public void onDestroyView() {
        // Dropped so the fragment holds no view after its hierarchy is destroyed; listView stays
        // null until the next onCreateView.
        listView = null;
        super.onDestroyView();
    }

    /**
     * Show or hide empty view according to current adapter state
     */
    void updateEmptyView() {
        // empty check
        final View root = getView();
        // The layout must contain a view with id empty_list; getView() is non-null here only
        // between onCreateView and onDestroyView.
        final View emptyView = root.findViewById(R.id.empty_list);

        if (adapter == null || adapter.getCount() == 0) {
            // INVISIBLE rather than GONE keeps both views' layout space in place while they are
            // swapped.
            listView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }
    
}
