/*
 * Hosts the library's tabbed pager. The pager adapter is created once in onCreate with the child
 * fragment manager. Each onCreateView attaches it to a freshly inflated pager and then binds the
 * tab strip to that pager.
 */
package com.renrarix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrarix.music.R;
import com.astuetz.PagerSlidingTabStrip;

public class LibraryBrowserFragment extends Fragment {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private LibraryPagerAdapter pagerAdapter;

	public LibraryBrowserFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_library_browser,
				container, false);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// The adapter must be set before setViewPager, because the tab strip builds its tabs from
		// the pager's adapter.
		pager.setAdapter(pagerAdapter);
		tabStrip.setViewPager(pager);
		return view;
	}
}
