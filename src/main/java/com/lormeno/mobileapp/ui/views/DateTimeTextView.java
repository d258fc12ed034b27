/*
 * A text component that shows its incoming string as a formatted date and time.
 * translateDataFormat passes the raw value, together with this view, to
 * DateFormatter.getDateTimeText and displays the result.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DateTimeTextView extends TextComponent {

	public DateTimeTextView(Context context, String dataType) {
		super(context, dataType);
	}

	public DateTimeTextView(Context context, String dataType, String mboid, int width, int height) {
		super(context, dataType, mboid, width, height);
	}

   
	public DateTimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DateTimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public DateTimeTextView(Context context, int positionX, int positionY, int width, int height) {
        super(context, positionX, positionY, width, height);
    }

	
	/**
	 * Does not call the superclass version, so the text shown is only the formatter's output.
	 */
	@Override
	protected void translateDataFormat(String data) {

		DebugLog.method(7, data);

		setText(DateFormatter.getDateTimeText(this, data));
	}
	
}
