/*
 * Groups SDK helpers: the locale tag and channel id used in request parameters, reading the
 * analytics app key from manifest meta-data, event recording that is skipped without a key,
 * opening a URL in another app, and two requests. The request helpers build their parameter lists
 * with RequestParams and pass them to PostRequest or GetRequest with a callback, which handles the
 * results.
 */
package com.pelvobex.android.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pelvobex.android.sdk.PelvoBex;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.message.BasicNameValuePair;

import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.network.PostRequest;

/*
 * SdkUtils
 * Note: Sdk工具类，包括语言代码、key、一些常用接口请求，发送友盟事件统计请求等等...
 */
public class SdkUtils {
	
	static final String logTag = SdkUtils.class.getSimpleName();
	
	private static HashMap localeMap = null;
	
	public static String getLocaleTag(){
		// The map is built on the first call, and only zh has entries.
		if(StringUtils.isEmpty(localeMap)){
			localeMap = new HashMap();
			HashMap hans = new HashMap();
			hans.put("default", "cn");
			hans.put("HANS", "cn");
			hans.put("HANT", "tw");
			hans.put("TW", "tw");
			localeMap.put("zh", hans);
		}
		String lang = Locale.getDefault().getLanguage();
		// The country code serves as the lookup key. A zh locale with country TW gives zh-tw; with
		// country CN, which is not a key, it falls to default and gives zh-cn. Any other language,
		// such as en, is returned alone.
		String script = Locale.getDefault().getCountry();
		HashMap defs = (HashMap) localeMap.get(lang);
		if(StringUtils.isNotEmpty(defs)){
			if(defs.containsKey(script)){
				lang = lang+"-"+(String) defs.get(script);
			}else if(defs.containsKey("default")){
				lang = lang+"-"+(String) defs.get("default");
			}
		}
		return lang;
	}
	
	public static String getChannelId(Context context){
		// The file is read only once, because the read mark is set even when reading yields
		// nothing, so an empty or null result is cached as well.
		if(!LoginManager.getInstance().isChannelIdRead()){
			LoginManager.getInstance().setChannelId(readChannelConfig(context));
			LoginManager.getInstance().markChannelIdRead();
		}
		return LoginManager.getInstance().getChannelId();
	}
	
	public static String getUmengKey(Context context, String pkgname){
		String umengkey = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
			       .getApplicationInfo(pkgname,
			         PackageManager.GET_META_DATA); 
			if(appInfo != null){
				Bundle bundle = appInfo.metaData;
				// Returns an empty string when the package is not found or has no such meta-data
				// key.
				if(StringUtils.isNotNull(bundle) && bundle.containsKey("UMENG_APPKEY")){
					umengkey	= appInfo.metaData.getString("UMENG_APPKEY");
					Logger.debug(logTag, "得到友盟key: "+umengkey);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return umengkey;
	}
	
	/**
	 * 发送友盟统计事件
	 * @param id 事件id
	 * @param desc 描述
	 */
	public static void recordEvent(Context c, String id, String desc){ 
		// Events are recorded only when LoginManager holds a non-empty analytics key.
		if(StringUtils.isNotEmpty(LoginManager.getUmengKey())){
			MobclickAgent.onEvent(c, id, desc);
		}
	}
	
	/*
	 * 发送广告点击记录给后台
	 */
	public static void sendAdClick(String id){
		
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("ver", "3"));
		params.add(new BasicNameValuePair("adcode", id));
		params.add(new BasicNameValuePair("data", RequestParams.buildDataString()));
		AdClickCallback callback = new AdClickCallback();
		new PostRequest("http://ads.sdk.example/click.php", params, RequestParams.buildQueryString(), callback);
	}
	
	public static void openUrl(String url, Context context){		
		try{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			context.startActivity(i);
		}catch(ActivityNotFoundException ef){
			// When no activity can handle the URL, a hint string looked up by resource name is
			// shown as a toast instead.
			AppUtil.showShortToast((CharSequence)context.getString(StringUtils.getStringId(context, PelvoBex.getPackageName(), "pelvobex_hint_intentview_error")));
		}
	}
	
	private static String readChannelConfig(Context context){
		String channelid = "";
		try (InputStream stream = context.getAssets().open("ChannelConfig.properties")) {
			Properties properties = new Properties();
			properties.load(stream);
			// getProperty returns null when the key is absent; a missing or unreadable file leaves
			// the empty default.
			channelid = properties.getProperty("pelvobex_channelid");
		} catch (IOException e) {}
		return channelid;
	}
	
	/**
	 * 是否有更新以及错误日志等请求
	 * @param olog 错误日志
	 */
	public static void reportDeviceUpdate(String olog){
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("v", "3"));
		params.add(new BasicNameValuePair("data", RequestParams.buildQueryString()));
		if(StringUtils.isNotEmpty(olog)){
			params.add(new BasicNameValuePair("ollog", olog)); 
		}else{
			params.add(new BasicNameValuePair("ollog", ""));
		}
		// Compares the version saved by the previous call with the current one. A value of 2 means
		// a saved version exists and differs; 1 covers both a first run with nothing saved and an
		// unchanged version.
		String lastversion = FileStore.read(FileStore.getBaseDir().concat("pelvobex_version")); //获取上一次保存的版本号
		String version = AppUtil.getVersionName();
		if(StringUtils.isNotEmpty(lastversion) && !lastversion.equals(version)){
			params.add(new BasicNameValuePair("is_device_update", "2"));
		}else{
			params.add(new BasicNameValuePair("is_device_update", "1"));
		}
		
		try{
			// Saving the current version makes the next call compare against it; if the write
			// fails, the error is only logged and the request is still sent.
			FileStore.write(version, FileStore.getBaseDir(), "pelvobex_version");
		}catch(IOException e){
			e.printStackTrace();
			Logger.info(logTag, "保存版本信息出错..");
		}
		DeviceUpdateCallback callback = new DeviceUpdateCallback();
		new GetRequest("http://serv.sdk.example/idsapi.php", params, RequestParams.buildQueryString(), callback, (byte) 0);
	}
}
