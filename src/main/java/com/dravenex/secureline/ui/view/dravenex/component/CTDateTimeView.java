/*
 * Stacks a digital clock and a date line, centred vertically. The constructor reads the text sizes
 * from styled attributes, inflates the layout into itself, and then uses children 0 and 2 as the
 * clock and the date text. The date is formatted only once, in the constructor.
 */
package com.dravenex.secureline.ui.view.dravenex.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.DigitalClock;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravenex.secureline.ui.view.dravenex.component.ctwidget.SecureTextView;
import com.dravenex.sl2_bb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CTDateTimeView extends LinearLayout {
	
	// ========================================================================
	// Constructors
	// ========================================================================

	public CTDateTimeView(Context context) {
		// Passing null attrs still reaches obtainStyledAttributes, so every value falls back to
		// its default.
		this(context, null);
	}

	public CTDateTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Load attributes
		final TypedArray typedArray = context.obtainStyledAttributes(
				attrs, R.styleable.CTDateTimeViewStyle, 0, 0);

		final String valueString = typedArray.getString(0);
		final int defaultValueColor = context.getResources().getColor(R.color.holo_blue_light);
		final int valueColor = typedArray.getColor(4, defaultValueColor);
		final boolean valueVisible = typedArray.getBoolean(2, true);
		// Defaults are 40 for the time and 20 for the date. TextView.setTextSize(float) reads them
		// as sp.
		final float timeSize = typedArray.getFloat(3, 40);
		final float dateSize = typedArray.getFloat(1, 20);
		typedArray.recycle();
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		
		final LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ct_date_time_view, this, true);

		// Depends on the inflated layout's child order: index 0 is the clock and index 2 is the
		// date, while index 1 is left untouched.
		final DigitalClock digitalClock = (DigitalClock) this.getChildAt(0);
		digitalClock.setTextSize(timeSize);

		TextView dateText = (SecureTextView) this.getChildAt(2);

		// Full weekday, standalone month name and two-digit day in the default locale, for example
		// "Monday, March 05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, LLLL dd", Locale.getDefault());
		String currentDate = dateFormat.format(Calendar.getInstance().getTime());
		dateText.setText(currentDate);
		dateText.setTextSize(dateSize);
	}

	public void setValueColor(int valueColor) {
	}

	public void setImageVisible(boolean valueVisible) {
	}

}
