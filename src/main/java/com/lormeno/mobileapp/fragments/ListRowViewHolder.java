package com.lormeno.mobileapp.fragments;

import android.widget.RelativeLayout;

import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;

/**
 * Views of a list row, kept in the row's tag so a recycled row is bound again without lookups.
 */
public class ListRowViewHolder {
	/**
	 * A recycled row keeps the previous record's views and guid until they are set again.
	 */
	public RelativeLayout mResultRow;
	public CanvasViewInterface mRowLayout;
	public RelativeLayout mRowOverlay;
	/** Guid of the data table record the row shows. */
	public String mDataTableGuid;
}
