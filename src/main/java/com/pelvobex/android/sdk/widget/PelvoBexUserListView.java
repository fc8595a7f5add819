/*
 * Shows saved users as non-scrolling rows, each with a nickname that selects the user and a delete
 * button, inside a vertical LinearLayout. init keeps the list for getItem and wires both controls
 * of each row to the UserItemListener by row index. Entries must be User objects, because their
 * nickname field fills the row text.
 */
package com.pelvobex.android.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.util.AppUtil;

import java.util.ArrayList;

/**
 * 历史登录用户列表(不滚动), 每行显示昵称和删除按钮
 */
public class PelvoBexUserListView extends LinearLayout {
	private ArrayList users = new ArrayList();

	public PelvoBexUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Clears existing rows first, so each call shows only the users passed in. The listener is
	 * used only when a control is tapped, so a null listener fails on tap, not here.
	 */
	public final void init(ArrayList users, final UserItemListener listener) {
		this.users = users;
		removeAllViews();
		for (int i = 0; i < users.size(); i++) {
			// A final copy of the index for the anonymous click handlers, because they cannot
			// capture the changing loop variable.
			final int position = i;
			LinearLayout row = new LinearLayout(getContext());
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Minimum row height of 48 dp in pixels, for example 144 px at density 3.0.
			row.setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
			TextView name = new TextView(getContext());
			name.setText(((User) users.get(i)).nickname);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			name.setGravity(Gravity.CENTER_VERTICAL);
			name.setPadding(24, 0, 24, 0);
			name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSelect(position);
				}
			});
			Button delete = new Button(getContext());
			// The int overload of setText reads a string resource, whose id AppUtil looks up by
			// this name.
			delete.setText(AppUtil.getStringIdByName("pelvobex_btn_delete"));
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDelete(position);
				}
			});
			// Width 0 with weight 1 lets the name take all the width that the delete button
			// leaves.
			row.addView(name, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			row.addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Same bounds check as PelvoBexListView: positions outside the list give null.
	 */
	public final Object getItem(int position) {
		return position >= 0 && position < users.size() ? users.get(position) : null;
	}
}
