/*
 * Builds request parameters for the SDK's network calls. buildQueryString and buildDataString join
 * device, app and login details into an ampersand-separated string and pass it through
 * Encryptor.encrypt. The build*Params methods wrap values in BasicNameValuePair lists that start
 * with a version pair of 3, and some of them include the encrypted data string. Device identity
 * comes from getDeviceKey, which falls back from the telephony id to the system serial and then to
 * a value derived from Build fields.
 */
package com.pelvobex.android.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

import com.pelvobex.android.sdk.model.LoginManager;

/*
 * RequestParams
 * Note: 用于存放网络请求的参数, 还有生成queryString参数..
 */
public class RequestParams {
	private final static String logTag = RequestParams.class.getSimpleName();
	
	/**
	 * Holds the most recent encrypted query string; every call to buildQueryString overwrites it.
	 */
	private static String cachedParams;
	
	public static String buildQueryString(){
		
		ConnectivityManager connectionManager = (ConnectivityManager) AppUtil.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		// net is 1 for a Wi-Fi connection, 2 for any other type, and empty when there is no active
		// network.
		int nwsT = 0;
		if (networkInfo != null) {
			nwsT = "wifi".equalsIgnoreCase(networkInfo.getTypeName()) ? 1 : 2;
		} 
				
		// Values are appended raw except login and nickname, which pass through Uri.encode. Null
		// login fields become empty values, and keys with no value, such as token and openid, are
		// still sent.
		StringBuilder paramsBuilder = new StringBuilder("sid=").append(getDeviceKey())        
		    .append("&dt=50")                                                           
		    .append("&mtype=").append(Build.MANUFACTURER)                                     
		    .append("&lang=").append(SdkUtils.getLocaleTag())                                      
		    .append("&net=").append(networkInfo!=null?nwsT:"")                                        
		    .append("&mac=").append(AppUtil.getMacAddress())                                        
		    .append("&osver=").append(android.os.Build.VERSION.RELEASE)                             
		    .append("&adtid=")                                                          
		    .append("&token=")                                                          
		    .append("&openid=")                                                          
		    .append("&pid=").append(LoginManager.getInstance().getAppId())                      
		    .append("&pt=11")                                                            
		    .append("&ch=").append(SdkUtils.getChannelId(AppUtil.getAppContext()))    
		    .append("&ver=").append(AppUtil.getVersionName())                                        
		    .append("&uno=")                                                          
		    .append("&login=").append(LoginManager.getInstance().getUserId()==null?"":Uri.encode(LoginManager.getInstance().getUserId()))
		    .append("&loginkey=").append(LoginManager.getInstance().getLoginKey()==null?"":LoginManager.getInstance().getLoginKey())   
		    .append("&nickname=").append(LoginManager.getInstance().getNickname()==null?"":Uri.encode(LoginManager.getInstance().getNickname()))
		    .append("&mode=").append(LoginManager.getInstance().getUserLoginType()==null?"":LoginManager.getInstance().getUserLoginType())
		    .append("&isbbsbind=")                                                          
		    .append("&usertoken=").append(LoginManager.getInstance().getToken()==null?"":LoginManager.getInstance().getToken());
		
		cachedParams = Encryptor.encrypt(paramsBuilder.toString());

		return cachedParams;
	}
	
	
	public static ArrayList buildTypeParams(String type) {
		ArrayList params = new ArrayList();
		
		params.add(new BasicNameValuePair("v", "3"));
		params.add(new BasicNameValuePair("type", type));

		return params;
	}
	
	/**
	 * 构造广告参数
	 * @param adslot 广告位标识码
	 * @param width  广告宽度
	 * @param height 广告高度
	 * @return arraylist
	 */
	public static ArrayList buildAdParams(String adslot, int width, int height){
		ArrayList arr = new ArrayList();
		arr.add(new BasicNameValuePair("v","3"));
		arr.add(new BasicNameValuePair("ad",adslot));
		arr.add(new BasicNameValuePair("width",""+width));
		arr.add(new BasicNameValuePair("height",""+height));
		arr.add(new BasicNameValuePair("data",buildDataString()));
		arr.add(new BasicNameValuePair("f", "1"));
		return arr;
	}
	
	public static ArrayList buildUserParams(String userId, String nickname, String serverCode, String serverName){
		ArrayList arr = new ArrayList();
		arr.add(new BasicNameValuePair("v","3"));
		// Each user field passes through CodecUtil.encode before it is paired with its key.
		arr.add(new BasicNameValuePair("appuserid",CodecUtil.encode(userId)));
		arr.add(new BasicNameValuePair("appservercode",CodecUtil.encode(serverCode)));
		arr.add(new BasicNameValuePair("appnickname",CodecUtil.encode(nickname)));
		arr.add(new BasicNameValuePair("appservername",CodecUtil.encode(serverName)));
		return arr;
	}
	
	
	/**
	 * 构建更新菜单的参数
	 * @return arraylist
	 */
	public static ArrayList buildUpdateMenuParams(){
		ArrayList arr = new ArrayList();
		arr.add(new BasicNameValuePair("v","3"));
		// The stored time of the last menu update is sent as a decimal string.
		arr.add(new BasicNameValuePair("timestamp",PreferenceStore.getInstance().getLong("PELVOBEX_KEY_LASTUPDATE_MENU")+""));
		return arr;
	}
	
	/**
	 * 建立data数据
	 */
	public static String buildDataString(){
		// Unlike the query string, language here comes directly from the default Locale, with no
		// region suffix.
		StringBuilder str = new StringBuilder("appid=").append(LoginManager.getInstance().getAppId()).append("&sid=").append(getDeviceKey()).append("&mac=").append(AppUtil.getMacAddress()).append("&mtype=").append(Build.MANUFACTURER)
				.append("&os=").append(Build.VERSION.RELEASE).append("&appver=").append(AppUtil.getVersionName()).append("&lan=").append(Locale.getDefault().getLanguage()).append("&crc=").append("1234");
		return Encryptor.encrypt(str.toString());
	}
	
	/**
	 * 获取deviceId，为空时取序列号，仍为空则根据Build信息生成。
	 */
	private static String getDeviceKey(){
		TelephonyManager tm = (TelephonyManager) AppUtil.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if(StringUtils.isEmpty(deviceId)){
			deviceId = getSerialNumber();
		}
		if(StringUtils.isEmpty(deviceId)){
			// The fallback is the fixed prefix followed by thirteen digits, each the last decimal
			// digit of one Build field's length; a BOARD of length 12, for example, contributes 2.
			// The result is fifteen characters long and stays the same for a given build of the
			// device.
			deviceId = "35"  
			+ Build.BOARD.length()%10 + Build.BRAND.length()%10  
			+ Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10  
			+ Build.DISPLAY.length()%10 + Build.HOST.length()%10  
			+ Build.ID.length()%10 + Build.MANUFACTURER.length()%10  
			+ Build.MODEL.length()%10 + Build.PRODUCT.length()%10  
			+ Build.TAGS.length()%10 + Build.TYPE.length()%10  
			+ Build.USER.length()%10;
		}
		return deviceId;
	}
	
	private static String getSerialNumber(){
		String serial = null;
	    try {
	        Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getMethod("get", String.class);
	        // Reads the ro.serialno system property through reflection. Any failure leaves serial
	        // null, so the caller moves on to the next fallback.
	        serial = (String) get.invoke(c, "ro.serialno");
	    } catch (Exception ignored) { }
	    return serial;
	}
}
