package com.renrarix.music.ui.widgets;

import android.view.View;
import android.widget.TextView;

import com.renrarix.music.R;

import java.text.DateFormatSymbols;

/**
 * AM/PM strings are read once from the default locale, so a later locale change shows only after
 * the clock is inflated again.
 */
class DigitalClock$AmPm
{
	private String      amString;
	private String      pmString;
	private TextView    amPmView;

	DigitalClock$AmPm(View view) {
		amPmView = (TextView) view.findViewById(R.id.am_pm);
		String[] amPm = (new DateFormatSymbols()).getAmPmStrings();
		amString = amPm[0];
		pmString = amPm[1];
	}

	void setVisible(boolean visible) {
		amPmView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void setAmPmText(boolean isAM) {
		amPmView.setText(isAM ? amString : pmString);
	}
}
