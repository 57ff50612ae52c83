/*
 * Starts the background sync service and fetches remote JSON for the guide. startAutoSyncIfNeeded
 * and requestAutoSync both end in startService on AutoSyncManadgerIntentService with an "action"
 * extra. When there is no network, startAutoSync records a pending-sync flag in AppPreferences
 * instead of starting the service. fetchJson builds a per-day key through buildDataKey and
 * encryptString, and retries with older day keys when a request fails. fetchConfigJson reads its
 * URL from GuideStore.
 */
package com.velbevik.dao.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velbevik.data.GuideStore;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Base64;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public final class AutoSyncLauncher {
	
	/**
	 * Starts the service with action 0 only when the auto-sync preference is on; otherwise nothing
	 * happens.
	 */
	public static void startAutoSyncIfNeeded(Activity activity){
		Context context = activity.getApplicationContext();
		if(AppPreferences.isAutoSync(context)){
			startAutoSync(activity, 0);
		}
	}
	
	/**
	 * Sends action 4 without the network check or the flag updates that startAutoSync performs; a
	 * null activity or any exception ends silently.
	 */
	public static void requestAutoSync(Activity activity){
		try{
			if(activity == null){
				return;
			}
			Intent intent = new Intent(activity, AutoSyncManadgerIntentService.class);
			intent.putExtra("action", 4);
			activity.startService(intent);
		}catch(Exception e){
		}
	}
		
	public static void startAutoSync(Activity activity, int action){
		try{
			if(activity == null){
				return;
			}
			Context context = activity.getApplicationContext();
			// Online, both ask flags are cleared before the service starts. Offline, action 0 sets
			// the AskSyncJ flag and any other action sets AskSync, so the request is remembered
			// for later.
			if(StringUtils.isNetworkAvailable(context)){
				AppPreferences.setAskSync(activity, false);
				AppPreferences.setAskSyncJ(activity, false);
				Intent intent = new Intent(activity, AutoSyncManadgerIntentService.class);
				intent.putExtra("action", action);
				activity.startService(intent);
			}else{
				if(action == 0){
					AppPreferences.setAskSyncJ(context, true);
				}else{
					AppPreferences.setAskSync(context, true);
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Tries key offsets i, i+1 and so on, up to 3. An empty reply recurses with the next offset,
	 * an exception advances i inside the loop, and the first non-empty reply ends the search. For
	 * example, with i=0, two exceptions followed by a good reply return the JSON for offset 2.
	 * Returns null if i starts above 3, the SKU string is empty, or no offset yields data.
	 */
	public static JSONObject fetchJson(int i, boolean checkLastConsult,String userID,String mobileNum, Context context) {
		JSONObject result = null;
		while (i <= 3) {
			try {
				String sku = context.getString(R.string.guide_product_sku);
				if(!StringUtils.isEmpty(sku)){
					// '+', '=' and '/' are replaced so the SKU and the key can sit in URL path
					// segments; '=' becomes '-' in the SKU but '_' in the key.
					String str = StringUtils.fetchUrl("http://data.example/android/"+sku.toLowerCase(Locale.getDefault()).replace("+", "-").replace("=", "-").replace("/", "~")+"/"+context.getString(R.string.andV)+"/"+userID+"/"+mobileNum+"/"+buildDataKey(i,userID,context).replace("+", "-").replace("=", "_").replace("/", "~")+".data");
						if(StringUtils.isEmpty(str)){
							result = fetchJson(++i, checkLastConsult,userID,mobileNum, context);
						}else{
							result = new JSONObject(str);
						}
				}
			} catch (Exception e) {
				// retry with the key of one more day back
				i++;
				continue;
			}
			break;
		}
		return result;
	}	
	
	/**
	 * Returns null on an empty reply or on any exception, including a malformed JSON body.
	 */
	public static JSONObject fetchConfigJson(String domain, Context context) {
		try {
			// Called with the domain before getConfigUrl is read; its return value is not kept.
			GuideStore.getInstance(context,domain);
			String str = StringUtils.fetchUrl(GuideStore.getConfigUrl());
			if(!StringUtils.isEmpty(str)){
				return new JSONObject(str);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * The key date is UTC now plus one day, truncated, minus day_off days, in epoch seconds. For
	 * example, day_off 1 gives today's date and day_off 2 gives yesterday's; 0 or a negative value
	 * keeps tomorrow. Returns an empty string if any step fails.
	 */
	private static String buildDataKey(int day_off,String userID,Context context) {
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		today.add(Calendar.DATE, +1);
		AppUtils.truncateToDay(today);
		if(day_off>0){
			today.add(Calendar.DATE, -(day_off));
		}
		String result = "";
		try {
			result = encryptString("in_app_data_"+context.getString(R.string.guide_product_sku).toLowerCase(Locale.getDefault()).replace("+", "-").replace("=", "_").replace("/", "~")+"_"+context.getString(R.string.andV)+"_"+userID+"_"+ (today.getTimeInMillis() / 1000),context);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * AES-encrypts the UTF-8 bytes with a key that AppUtils.decryptDesCbc derives from three
	 * string resources, then Base64-encodes the result; any failure yields an empty string.
	 */
	private static String encryptString(String content, Context context) {
		String result = "";
		try {
			result = Base64.encode(AppUtils.encryptAes(content.getBytes("UTF-8"), AppUtils.decryptDesCbc(context.getString(R.string.PLQWRGGQRGTEQND_sk), context.getString(R.string.PLQWRGGQRGTEQND_em), context.getString(R.string.PLQWRGGQRGTEQND_ss))));
		} catch (Exception e) {
		}
		return result;
	}
	
}
