/*
 * Records where a launch came from by reading an app link target URL. The URL comes both from the
 * intent that started the activity and from deferred app link data that the Facebook SDK returns
 * later through a callback. Each URL is parsed two ways: as query parameters after the Facebook
 * page prefix, or as path segments after the custom scheme. The decoded URL and the seven known
 * parameters are stored under "launch_"-prefixed keys. onActivityCreate is the entry point and
 * also hands the activity to AnalyticsHelper, whose getters fall back to these values.
 */
package com.zenvario.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;
import com.zenvario.AndroidLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class AppLaunchAnalytics {
	private static String TAG = AppLaunchAnalytics.class.getName();
	private static AppLaunchAnalytics instance;

	
	/**
	 * The prefix ends with "?", so cutting it off leaves just the query string.
	 */
	public static final String FACEBOOK_LAUNCH_SCHEME = "https://www.facebook.com/ExampleStudioGame?";
	/**
	 * Links with this scheme carry parameter values as path segments, in the order of paramterArr.
	 */
	public static final String LAUNCH_SCHEME = "farmdozer://";

	public static final String[] paramterArr = {"utm_source", "utm_campaign", "utm_medium", "utm_term", "utm_content", "anid", "gclid"}; 	
	public static final String KEY_PREFIX = "launch_";
	public static final String KEY_DEEP_LINK = "deep_link";
	
	public static final String KEY_UTM_SOURCE = "utm_source";
	public static final String KEY_UTM_CAMPAIGN = "utm_campaign";
	public static final String KEY_UTM_MEDIUM = "utm_medium";
	public static final String KEY_UTM_TERM = "utm_term";
	public static final String KEY_UTM_CONTENT = "utm_content";
	public static final String KEY_ANID = "anid";
	public static final String KEY_GCLID = "gclid";
	
	
	/**
	 * Set by onActivityCreate and used as the context for intent parsing, the deferred callback
	 * and every cache write.
	 */
	private Activity mActivity;
	
	
	
	/**
	 * @return the instance
	 */
	public static AppLaunchAnalytics instance() {
		// Lazily creates the single instance whose mActivity every call shares.
		if (instance == null) {
			instance = new AppLaunchAnalytics();
		}
		return instance;
	}

	public AppLaunchAnalytics() {

	}
	
	public static String getLaunchDeepLink(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_DEEP_LINK);
	}
	
	public static String getUTMSource(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_SOURCE);
	}
	
	public static String getUTMCampaign(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_CAMPAIGN);
	}
	
	public static String getUTMMedium(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_MEDIUM);
	}
	
	public static String getUTMTerm(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_TERM);
	}
	
	public static String getContent(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_UTM_CONTENT);
	}
	
	public static String getANID(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_ANID);
	}
	
	public static String getGCLID(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX+KEY_GCLID);
	}
	

	public static void onActivityCreate(Activity activity) {
		AppLaunchAnalytics appLaunchManager = AppLaunchAnalytics.instance();
		// mActivity must be set before the two fetches, which read it for the app-link lookup and
		// the cache writes.
		appLaunchManager.mActivity = activity;
		
		appLaunchManager.fetchDeeplinkWithIntent(activity.getIntent());
		appLaunchManager.fetchDeferredAppLinkData();
		
		AnalyticsHelper.CurrentActivity(activity);
		
	}
	
	
	private void fetchDeeplinkWithIntent(Intent intent) {
		AndroidLogUtil.i(TAG, "App Link intoent Info " + intent.toString());
	
		Bundle bundle = AppLinks.getAppLinkExtras(intent);
		if(bundle != null){
			AndroidLogUtil.i(TAG, "App Link Info " + bundle.toString());
		}
		
		// When no target URL is found, nothing is stored and earlier launch values stay.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mActivity, intent);
		if (targetUrl != null) {
			try {
				Map<String, String> utmPairsMap = new java.util.LinkedHashMap<String, String>();
				// Both parsers fill the same map; because the two prefixes differ, at most one of
				// them adds entries for a given URL.
				utmPairsMap = parserAppLink(targetUrl, utmPairsMap);
				utmPairsMap = parserAppLinkWithFacebookStory(targetUrl, utmPairsMap);
				AnalyticsCache.saveToCache(mActivity, KEY_PREFIX+KEY_DEEP_LINK, URLDecoder.decode(targetUrl.toString(), "UTF-8"));
				saveUTMPairs(mActivity, utmPairsMap);
			}catch (Exception ex) {
				AndroidLogUtil.i(TAG, "App Link Target URL error");
			}
			AndroidLogUtil.i(TAG, "App Link Target URL: " + targetUrl.toString());
		} else {
			AndroidLogUtil.i(TAG, "App Link Target URL: empty");
		}
	}
	
	private Map<String, String> parserAppLink(Uri targetUri, Map<String, String> utmPairsMap) throws UnsupportedEncodingException {
		
		if (targetUri != null) {
			// The URL is decoded before matching, so escaped "&" or "=" characters in the link act
			// as separators.
			String uriStr = URLDecoder.decode(targetUri.toString(), "UTF-8");
			AndroidLogUtil.i(TAG, "AppActivity Deep Link fetchDeferredAppLinkData DeepLink: " + uriStr);

			if(uriStr.startsWith(FACEBOOK_LAUNCH_SCHEME)){
				String[] result = uriStr.substring(FACEBOOK_LAUNCH_SCHEME.length()).split("&");
				for (String pair : result) {
					int idx = pair.indexOf("=");
					if (idx < 0) continue;
					String strKey = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
					String strValue = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
					utmPairsMap.put(strKey, strValue);
					AndroidLogUtil.i(TAG, "Install Referrer Param " + strKey + " = " + strValue);
					
					// A fb_action_types value is also copied into utm_source. Pairs are applied in
					// order, so whichever of fb_action_types or utm_source comes last decides
					// utm_source.
					if(strKey.equalsIgnoreCase("fb_action_types")){
						utmPairsMap.put(KEY_UTM_SOURCE, strValue);
					}
				}	
			} 
		} 
		
		return utmPairsMap;
	}
	
	
	private Map<String, String> parserAppLinkWithFacebookStory(Uri targetUri, Map<String, String> utmPairsMap) throws UnsupportedEncodingException {
		
		if (targetUri != null) {
			String uriStr = URLDecoder.decode(targetUri.toString(), "UTF-8");
			AndroidLogUtil.i(TAG, "AppActivity Deep Link fetchDeferredAppLinkData DeepLink: " + uriStr);

			if(uriStr.startsWith(LAUNCH_SCHEME)){
				String[] result = uriStr.substring(LAUNCH_SCHEME.length()).split("/");
				String value = "";
				for (int i = 0; i < paramterArr.length; ++i) {
					value ="";
					if(i < result.length){
						value = URLDecoder.decode(result[i], "UTF-8");
					}
					utmPairsMap.put(paramterArr[i], value);
					AndroidLogUtil.i(TAG, "Launche Deep Link " + paramterArr[i] + " = " + value);
				}	
			} 
		} 
		
		return utmPairsMap;
	}
	
	private void fetchDeferredAppLinkData() {
		
		// The SDK calls this handler asynchronously after the launch intent has been handled, so
		// anything it saves replaces values stored from that intent.
		AppLinkData.fetchDeferredAppLinkData(mActivity, 
			      new AppLinkData.CompletionHandler() {
			      
				      @Override
				      public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				    	  
				    	  // A null result means no deferred link, and nothing is stored. A result
				    	  // with a null target URI fails at toString below, is caught, and also
				    	  // stores nothing.
				    	  if(appLinkData != null){
				    		  try{
							    Uri targetUri = appLinkData.getTargetUri();
							    Map<String, String> utmPairsMap = new java.util.LinkedHashMap<String, String>();
								utmPairsMap = parserAppLink(targetUri, utmPairsMap);
								utmPairsMap = parserAppLinkWithFacebookStory(targetUri, utmPairsMap);
								AnalyticsCache.saveToCache(mActivity, KEY_PREFIX+KEY_DEEP_LINK, URLDecoder.decode(targetUri.toString(), "UTF-8"));
								saveUTMPairs(mActivity, utmPairsMap);
							}catch (Exception ex) {
								AndroidLogUtil.i(TAG, "AppActivity Deep Link fetchDeferredAppLinkData error");
							}
				    	  }
				    	  AndroidLogUtil.i(TAG, "AppActivity Deep Link fetchDeferredAppLinkData: " + (appLinkData == null ? "empty": String.valueOf(appLinkData.getTargetUri())));
				      }
			    });	
	}
		
	private void saveUTMPairs(Context context, Map<String, String> utmPairsMap) {
		try {
			for (String sourceType : paramterArr) {
				String source = utmPairsMap.get(sourceType);
				// Missing parameters are written as "", so each parsed link replaces all seven
				// values from the previous one instead of merging with them.
				if (source != null) {
					AnalyticsCache.saveToCache(mActivity, KEY_PREFIX+sourceType, source);
				}else {
					AnalyticsCache.saveToCache(mActivity, KEY_PREFIX+sourceType, "");
				}
			}
		} catch (Throwable t) {
			AndroidLogUtil.e(TAG, "saveUTMPairs Error", t.getMessage());
		}
	}

}
