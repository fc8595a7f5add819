/*
 * Feeds the menu grid. Each cell holds a button and a title. When an item's icon path names a file
 * that decodes as an image, the bitmap becomes the button background and the title is hidden;
 * otherwise the default drawable and a visible title are used. Layout, view and drawable ids are
 * looked up by name for the given package name.
 */
package com.pelvobex.android.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelvobex.android.sdk.model.MenuItem;
import com.pelvobex.android.sdk.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class MenuGridAdapter extends BaseAdapter {

	private static final String TAG = MenuGridAdapter.class.getSimpleName();
	/**
	 * Raw list; each element must be a MenuItem, or getView throws ClassCastException.
	 */
	private ArrayList items;
	private Context context;
	private String packageName;
	LayoutInflater inflater;

	public MenuGridAdapter(Context context, String packageName, ArrayList items) {
		this.context = context;
		this.packageName = packageName;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MenuItem item = (MenuItem) items.get(position);
		View newView = null;
		// A recycled cell keeps its old background and title visibility, so every branch below
		// sets both values again.
		if (null == convertView) {
			newView = inflater.inflate(StringUtils.getLayoutId(context, packageName, "pelvobex_view_menugrid_item"), null);

		} else {
			newView = convertView;
		}
		Button button = (Button) newView.findViewById(StringUtils.getViewId(context, packageName, "mBtnView_pelvobex_view_menugrid_item"));
		TextView titleView = (TextView) newView.findViewById(StringUtils.getViewId(context, packageName, "mTextView_pelvobex_view_menugrid_item"));

		// 判断,如果有图标文件就使用,没有再使用默认图标
		String url = item.iconPath;
		// A null or empty icon path, a missing file, or a file that does not decode all fall back to
		// bindItem.
		if (StringUtils.isNotEmpty(url)) {
			File file = new File(url);
			if (file.exists()) {
				// 读图
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Purgeable and input-shareable options let older Android versions reclaim the
				// pixel memory and decode it again from the source. The decode uses a 32 KB
				// temporary buffer.
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inTempStorage = new byte[32 * 1024];

				Bitmap bitmap = null;
				FileInputStream fs = null;
				try {
					fs = new FileInputStream(file);
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
				}

				if (fs != null) {
					try {
						// The stream is closed in the finally block whether or not decoding
						// succeeds. A file that is not an image gives a null bitmap rather than an
						// exception.
						bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fs != null) {
							try {
								fs.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 判断是否能读成图片
				if (bitmap != null) {
					Drawable drawable = new BitmapDrawable(bitmap);
					button.setBackgroundDrawable(drawable);
					titleView.setVisibility(View.GONE);
					
				} else {
					// 默认图片
					bindItem(button, titleView, item.title);
				}

			} else {
				// 默认图片
				bindItem(button, titleView, item.title);
			}

		} else {
			// 默认图片
			bindItem(button, titleView, item.title);
		}
		return newView;
	}

	/**
	 * 绑定按钮
	 * 
	 * @param button
	 * @param titleView
	 * @param title
	 */
	private void bindItem(Button button, TextView titleView, String title) {
		// Resets the background to the default drawable and shows the title, undoing any icon left
		// on a recycled cell.
		button.setBackgroundResource(StringUtils.getDrawableId(context, packageName, "pelvobex_menu_grid_btn_default")); // 设置背景
		titleView.setText(title); // 设置文字
		titleView.setVisibility(View.VISIBLE); // 可视
	}
}
