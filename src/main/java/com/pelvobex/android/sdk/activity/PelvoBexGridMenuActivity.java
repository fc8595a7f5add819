/*
 * Shows a grid menu of up to twelve entries split across pages of a ViewFlipper, and routes a
 * tapped entry to its screen. onCreate finds the views, then initViews either waits for a
 * menu-update broadcast or calls loadMenu at once. loadMenu reads the menu JSON from preferences,
 * a raw resource or a built-in string, fills the main and more grids, and starts one icon download
 * per item; the results go to handler. The flipper shows child 0 while waiting, child 1 for the
 * main grid and child 2 for the more grid. onDestroy unregisters the update receiver if one was
 * registered.
 */
package com.pelvobex.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.adapter.MenuGridAdapter;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.MenuItem;
import com.pelvobex.android.sdk.paths.PathConstants;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DownloadThread;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.PreferenceStore;
import com.pelvobex.android.sdk.util.SdkUtils;
import com.pelvobex.android.sdk.util.StringCodec;
import com.pelvobex.android.sdk.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class PelvoBexGridMenuActivity extends PelvoBexBaseActivity {
	public static final String TAG = PelvoBexGridMenuActivity.class
			.getSimpleName();

	ImageView iconView;
	ImageButton backButton, closeButton;
	ViewFlipper viewFlipper;
	GridView menuView;
	MenuGridAdapter mainAdapter;
	/**
	 * Holds the first six parsed items, shown on flipper child 1.
	 */
	ArrayList mainItems;

	GridView moreMenuView;
	MenuGridAdapter moreAdapter;
	/**
	 * Holds items seven to twelve, shown on flipper child 2.
	 */
	ArrayList moreItems;

	/**
	 * Holds every parsed item, including any past the twelfth that no grid shows; icons are still
	 * fetched for all of them.
	 */
	ArrayList allItems;

	String packageName = "";
	BroadcastReceiver updateReceiver = null;

	String language = "";
	

	/**
	 * Receives results from the DownloadThread instances started in loadMenuIcons.
	 */
	Handler handler = new GridMenuMessageHandler(this);

	// 根据菜单项 id 打开对应页面，或切换到更多菜单
	static void onMenuItemSelected(PelvoBexGridMenuActivity activity, MenuItem item) {
		// Every id except "6" opens another screen and finishes this one. "6" stays here: it swaps
		// the icon for the back button and flips to the more grid.
		if ("2".equals(item.id)) {
			PelvoBexNavigator.startVoucherActivity(activity, activity.flag, "");
			activity.finish();
		} else if ("4".equals(item.id)) {
			PelvoBexNavigator.startAccountOrLogin(activity, activity.flag);
			activity.finish();
		} else if ("6".equals(item.id)) {
			activity.iconView.setVisibility(View.GONE);
			activity.backButton.setVisibility(View.VISIBLE);
			activity.viewFlipper.setDisplayedChild(2);
		} else if ("7".equals(item.id)) {
			PelvoBexNavigator.showLoginHint(activity, activity.flag, activity.packageName);
			activity.finish();
		} else {
			// Any id not listed above is treated as a web entry using the item's title and URL.
			PelvoBexNavigator.openWebViewOrLogin(activity, item.title, item.url, activity.flag, item.id);
			activity.finish();
		}
	}

	final void loadMenu() {
		String jsonstring = PreferenceStore.getInstance().getString(
				"PELVOBEX_KEY_MENUINFO");
		// Falls back to the raw resource when no menu is stored; both sources go through
		// StringCodec.decode next.
		jsonstring = StringUtils.isEmpty(jsonstring) ? getDefaultJsonString()
				: jsonstring;
		jsonstring = StringCodec.decode(jsonstring);
		// If decoding yields an empty string, a built-in encoded menu is decoded and used instead.
		jsonstring = StringUtils.isEmpty(jsonstring) ? StringCodec
				.decode("356AC391C283362E17C3ACC3ABC2A07351C28264C39BC2B5C380360D3BC3B7C2B12FC38CC291C38AC29F037A6D4DC2BCC3BB5B17C3BCC29966C29E57C2AA00C3B360C299C3AB00C3A04B592140C38EC3A0C2AEC286016BE6BABCE6898BE4B89DE5BCB7C395C382C296C391C2A25866C3A70561C383C38942654BC38B1AC387462D0E16C2AFC38335613A1954C2BD097C54C386C380C292C38E5DC3BC2EC3A1C2BF3578244800C287C2B1C3A473E8B688E58DA0E4BAB3E5BCBE174876C3A523C2A3C2B4C387C2A07046C399C38AC2BDC2A0C29A23C3B8515EC3B6C38A276DC382C2B73C32232B66C2884BC2A3C2AFC3804234C2A2C3B6C3906D3631C2B4C3A4C3AEE6B9B2E688B5E6B19AE997A7C3AA24C294") : jsonstring;
		allItems = MenuItem
				.parseMenuItems(jsonstring);
		mainItems = new ArrayList();
		moreItems = new ArrayList();
		if (StringUtils.isNotEmpty(allItems)) {
			// Split example: 9 items put indices 0–5 in the main grid and 6–8 in the more grid. 15
			// items give six to each grid, and indices 12–14 are not shown.
			int itemCount = allItems.size() > 6 ? 6 : allItems.size();
			for (int i = 0; i < itemCount; i++) {
				mainItems.add(allItems.get(i));
			}
			itemCount = 0;
			if (allItems.size() > 6) {
				itemCount = allItems.size() > 12 ? 6 : allItems.size() - 6;
			}
			if (itemCount > 0) {
				for (int i = 6; i < itemCount + 6; i++) {
					moreItems.add(allItems.get(i));
				}
			}
		}
		mainAdapter = new MenuGridAdapter(this, packageName, mainItems);
		menuView.setAdapter(mainAdapter);

		moreAdapter = new MenuGridAdapter(this, packageName, moreItems);
		moreMenuView.setAdapter(moreAdapter);

		// Switches to the main grid before any icon download is started.
		showContent();

		loadMenuIcons();

		backButton.setOnClickListener(new BackButtonClickListener(this));
		menuView.setOnItemClickListener(new MainMenuItemClickListener(this));
		moreMenuView.setOnItemClickListener(new MoreMenuItemClickListener(this));
	}

	private void loadMenuIcons() {
		language = SdkUtils.getLocaleTag();
		if (StringUtils.isNotEmpty(allItems)) {
			for (int i = 0; i < allItems.size(); i++) {
				MenuItem item = (MenuItem) allItems.get(i);
				// For zh-cn only the path without a language folder is passed. Other languages put
				// the language tag and a separator before the item id, and also pass the
				// unprefixed path.
				if ("zh-cn".equals(language)) {
					new DownloadThread(String.format(
							"http://static.menuhost.example/menu/%s%s.png", "", item.id),
							handler, item.id, PathConstants.menuDir,
							NetworkUtil.isNetworkAvailable(this)).start();
				} else {
					new DownloadThread(String.format(
							"http://static.menuhost.example/menu/%s%s.png", language
									+ File.separator, item.id),
							String.format(
									"http://static.menuhost.example/menu/%s%s.png", "",
									item.id), handler, item.id,
							PathConstants.menuDir,
							NetworkUtil.isNetworkAvailable(this)).start();
				}
			}
		}
	}

	private String getDefaultJsonString() {
		String jsonstring = "";
		try (InputStream inputStream = AppUtil.getAppContext().getResources()
				.openRawResource(AppUtil.getRawIdByName("pelvobex_menu"))) {
			// Sizes the buffer from available() and reads once. On any exception the trace is
			// printed and an empty string is returned.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			jsonstring = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonstring;
	}

	
	final void showContent() {
		iconView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
		viewFlipper.setDisplayedChild(1);
	}

	@Override
	protected final void initViews() {
		packageName = PelvoBex.getPackageName();
		// While a menu update is in progress, the screen waits on flipper child 0. It registers a
		// receiver for the package-specific completion action instead of loading now.
		if(LoginManager.getInstance().isMenuUpdating()) {
			updateReceiver = new GridMenuUpdateReceiver(this);
			IntentFilter updateFilter = new IntentFilter(packageName.concat("_APPAAME_ACTION_UPDATEMENUCOMPLETE_MENU"));
			registerReceiver(updateReceiver,updateFilter);
			iconView.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			viewFlipper.setDisplayedChild(0);
		} else {
			loadMenu();
		}
		// The close button is wired in both branches, so it works while waiting as well.
		closeButton.setOnClickListener(new CloseButtonClickListener(this));
	}
	@Override
	public void onBackPressed() {
		// Back is routed to the right title button's handler instead of the default behavior.
		onRightButtonClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getLayoutIdByName("pelvobex_view_menugrid"));
		// Views are found before initViews because both loadMenu and the waiting branch use them
		// at once.
		iconView = (ImageView) findViewById(AppUtil.getViewIdByName("mIconView_pelvobex_view_menugrid"));
		backButton = (ImageButton) findViewById(AppUtil.getViewIdByName("mBackView_pelvobex_view_menugrid"));
		closeButton = (ImageButton) findViewById(AppUtil.getViewIdByName("mCloseView_pelvobex_view_menugrid"));
		viewFlipper = (ViewFlipper) findViewById(AppUtil.getViewIdByName("mViewflipper_pelvobex_view_menugrid"));
		menuView = (GridView) findViewById(AppUtil.getViewIdByName("mMenuView_pelvobex_view_menugrid"));
		moreMenuView = (GridView) findViewById(AppUtil.getViewIdByName("mMenuView_more_pelvobex_view_menugrid"));
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters only a receiver that initViews registered; clearing the field keeps a later
		// call from unregistering it twice.
		if(updateReceiver != null) {
			unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
		super.onDestroy();
	}

}
