/*
 * Builds one TextView row per list entry inside a vertical LinearLayout, with no scrolling or view
 * recycling. init takes the data list and a MenuItemCallback together. The callback supplies each
 * row's text and gets the row index back when that row is tapped, while getItem reads from the
 * same list.
 */
package com.pelvobex.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 不滚动的竖直列表, 每项一行
 */
public class PelvoBexListView extends LinearLayout implements View.OnClickListener {
	private ArrayList items = new ArrayList();
	private MenuItemCallback callback;

	public PelvoBexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Rebuilds every row from scratch, so a second call replaces the old rows. Only items.size()
	 * decides how many rows appear, and the callback must be non-null because getItemText is
	 * called for each entry.
	 */
	public final void init(ArrayList items, MenuItemCallback callback) {
		this.items = items;
		this.callback = callback;
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView row = new TextView(getContext());
			row.setText(callback.getItemText(i));
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// 48 dp converted to pixels, for example 96 px at density 2.0; the padding on the next
			// line is in raw pixels, not dp.
			row.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
			row.setPadding(24, 0, 24, 0);
			// The row index stored as the tag is what onClick hands back, so no lookup by view is
			// needed.
			row.setTag(Integer.valueOf(i));
			row.setOnClickListener(this);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Positions out of range, negative ones included, give null instead of throwing.
	 */
	public final Object getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.onItemClick(((Integer) v.getTag()).intValue());
		}
	}
}
