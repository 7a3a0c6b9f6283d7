/*
 * Sends app events to Firebase Analytics, each tagged with a per-day session id and carrying a
 * free-text message cut to fit. Subscription events turn an item's author string into a
 * non-negative numeric id through its hash. The log methods tag each event with the first four
 * characters of a site string. Both paths end in logEvent, which splits long messages into chunk
 * parameters before handing the bundle to the lazily created analytics instance. The analytics
 * instance, the cached session id and its expiry are static state shared by every caller.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.daldebex.mobile.android.beeReader.AppHelper;
import com.daldebex.mobile.android.beeReader.BeeReader;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.channel3.ArticleItem;
import app.channel3.BaseChannelItem;
import app.channel3.ChannelObj;
import app.prefs.PreferenceStore;

public final class AnalyticsLogger
{
	public final static SimpleDateFormat timestampFormat = new SimpleDateFormat("MMdd.HHmmss.SSS", Locale.ENGLISH); // "0102.232400.034" (MMdd.HHmmss.SSS)
	public static FirebaseAnalytics firebaseAnalytics = null;
	public static String sessionId = null;
	public static long sessionExpiry = -1; // milliseconds past the epoch
	
	public static void logFreshItem(ArticleItem articleItem)
	{
		// The author string serves as the item key; an item whose author is null or empty is not
		// logged at all.
		String guid = articleItem.getAuthor();
		String title = articleItem.getTitle();
		if(true != TextUtils.isEmpty(guid))
		{
			int itemHashCode = guid.hashCode();
			// Negative hashes are moved above Integer.MAX_VALUE so they never collide with
			// non-negative ones: -5 becomes 5 + 2147483647 = 2147483652. The long cast keeps
			// Integer.MIN_VALUE from overflowing; it gives 4294967295.
			final String itemIdStr = (itemHashCode >= 0) ? Integer.toString(itemHashCode) : Long.toString((long) itemHashCode * -1 + Integer.MAX_VALUE);
			
			Bundle params = new Bundle();
			params.putString("session_id", getSessionId(AppHelper.AppContextHolder.appContext));
			params.putString("fresh", itemIdStr);
			// A title is kept whole up to 95 characters and cut to 95 beyond that, so with the
			// four-character id prefix and bar the name stays within 100; a 120-character title
			// yields 4 + 1 + 95 = 100.
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemIdStr.substring(0, 4) + "|" + ((100 >= title.length() + 5) ? title : title.substring(0, 95)));
			// Only the author string travels as the message here, while subscribe and unsubscribe
			// send title(author).
			logEvent(params, "subscription", itemIdStr, guid);
		}
	}
	public static void logSubscribe(ArticleItem articleItem)
	{
		String guid = articleItem.getAuthor();
		String title = articleItem.getTitle();
		if(true != TextUtils.isEmpty(guid))
		{
			int itemHashCode = guid.hashCode();
			final String itemIdStr = (itemHashCode >= 0) ? Integer.toString(itemHashCode) : Long.toString((long) itemHashCode * -1 + Integer.MAX_VALUE);
			
			Bundle params = new Bundle();
			params.putString("session_id", getSessionId(AppHelper.AppContextHolder.appContext));
			params.putString("subscribe", itemIdStr);
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemIdStr.substring(0, 4) + "|" + ((100 >= title.length() + 5) ? title : title.substring(0, 95)));
			logEvent(params, "subscription", itemIdStr, title + "(" + guid + ")");
		}
	}
	public static void logUnsubscribe(ArticleItem articleItem)
	{
		String guid = articleItem.getAuthor();
		String title = articleItem.getTitle();
		if(true != TextUtils.isEmpty(guid))
		{
			int itemHashCode = guid.hashCode();
			final String itemIdStr = (itemHashCode >= 0) ? Integer.toString(itemHashCode) : Long.toString((long) itemHashCode * -1 + Integer.MAX_VALUE);
			
			Bundle params = new Bundle();
			params.putString("session_id", getSessionId(AppHelper.AppContextHolder.appContext));
			params.putString("unsubscribe", itemIdStr);
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemIdStr.substring(0, 4) + "|" + ((100 >= title.length() + 5) ? title : title.substring(0, 95)));
			logEvent(params, "subscription", itemIdStr, title + "(" + guid + ")");
		}
	}
	
	/**
	 * The error, warn and debug methods differ only in the letter prefix and the parameter key;
	 * all three send the event "log" with siteUrl as logEvent's serial tag.
	 */
	public static void logError(String siteUrl, String errorType, String topic, String message)
	{
		// The first four characters of siteUrl (fewer for a blanked tag) tag the event.
		String metaMsg = "E|" + errorType + "|" + siteUrl.substring(0, Math.min(4, siteUrl.length()));
		
		Bundle params = new Bundle();
		params.putString("session_id", getSessionId(AppHelper.AppContextHolder.appContext));
		params.putString("fault", metaMsg);
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, siteUrl.substring(0, Math.min(4, siteUrl.length())) + "|" + topic);
		logEvent(params, "log", siteUrl, message);
		
		// Unlike the warn and debug variants, errors are also written to the device log.
		Log.e("i3.c", "print:" + message + ":" + siteUrl);
	}
	public static void logWarn(String siteUrl, String warnType, String topic, String message)
	{
		String metaMsg = "W|" + warnType + "|" + siteUrl.substring(0, Math.min(4, siteUrl.length()));
		
		Bundle params = new Bundle();
		params.putString("session_id", getSessionId(AppHelper.AppContextHolder.appContext));
		params.putString("warn", metaMsg);
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, siteUrl.substring(0, Math.min(4, siteUrl.length())) + "|" + topic);
		logEvent(params, "log", siteUrl, message);
	}
	public static void logDebug(String siteUrl, String debugType, String topic, String message)
	{
		String metaMsg = "D|" + debugType + "|" + siteUrl.substring(0, Math.min(4, siteUrl.length()));
		
		Bundle params = new Bundle();
		params.putString("session_id", getSessionId(AppHelper.AppContextHolder.appContext));
		params.putString("debug", metaMsg);
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, siteUrl.substring(0, Math.min(4, siteUrl.length())) + "|" + topic);
		logEvent(params, "log", siteUrl, message);
	}
	static public void logScreenView(FragmentActivity reportedFragment, String label)
	{
		// Marks the given activity as the current screen under the label; no bundle or session id
		// is sent.
		getAnalytics().setCurrentScreen(reportedFragment, label, null);
	}
	// DatabaseHelper's upgrade reports every stored channel, the way ChannelStore reports a new
	// subscription.
	public static void logChannel(BaseChannelItem channel)
	{
		logSubscribe(channel);
	}
	// A stored channel with no preset record, reported like a fresh item.
	public static void logWarn(ChannelObj channel)
	{
		logFreshItem(channel);
	}
	public static void logViewItemList(ChannelObj channelObj, String channelName)
	{
		Bundle params = new Bundle();
		params.putString("session_id", getSessionId(AppHelper.AppContextHolder.appContext));
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, channelName);
		String channelLabel = null;
		// Only types 1, 16, 32 and 256 are accepted, and every chosen label is capped at 100
		// characters, so a 130-character title keeps its first 100.
		if(1 == channelObj.channelType)
		{
			// Types 1 and 256 fall back to category when labelName is empty.
			channelLabel = (true == TextUtils.isEmpty(channelObj.labelName)) ? channelObj.category : channelObj.labelName;
			channelLabel = ((100 < channelLabel.length()) ? channelLabel.substring(0, 100) : channelLabel);
		}
		else if(32 == channelObj.channelType)
		{
			channelLabel = channelObj.subtitle;
			// A non-empty subtitle goes out separately as the source parameter; the item name
			// still comes from itemTitle below.
			if(!TextUtils.isEmpty(channelLabel))
			{
				channelLabel = (100 < channelLabel.length()) ? channelLabel.substring(0, 100) : channelLabel;
				params.putString(FirebaseAnalytics.Param.SOURCE, channelLabel);
			}
			channelLabel = channelObj.itemTitle;
			channelLabel = ((100 < channelLabel.length()) ? channelLabel.substring(0, 100) : channelLabel);
		}
		else if(256 == channelObj.channelType)
		{
			channelLabel = (true == TextUtils.isEmpty(channelObj.labelName)) ? channelObj.category : channelObj.labelName;
			channelLabel = ((100 < channelLabel.length()) ? channelLabel.substring(0, 100) : channelLabel);
		}
		else if(16 == channelObj.channelType)
		{
			channelLabel = channelObj.itemTitle;
			channelLabel = ((100 < channelLabel.length()) ? channelLabel.substring(0, 100) : channelLabel);
		}
		else
		{
			// Any other type is logged as an error and then thrown, so no view event is sent and
			// the caller must handle the exception.
			final String errMsgStr = "unknown channel type (" + Integer.toString(channelObj.channelType) + ")";
			logError("hyEtBUL2qqGPcsYNuPETgGHH", "UnsupportedOperation", "LabelChannelObj", errMsgStr);
			throw new UnsupportedOperationException(errMsgStr.concat(" at hyEtBUL2qqGPcsYNuPETgGHH"));
		}
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, channelLabel);
		getAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, params);
	}
	/**
	 * Static synchronized methods share the class lock, so this also serializes with getAnalytics.
	 */
	static synchronized public String timestampNow()
	{
		return timestampFormat.format(new Date(System.currentTimeMillis())); // formatter is not thread-safe
	}
	static synchronized public FirebaseAnalytics getAnalytics()
	{
		// Created once on first use; the user id is set only at that moment, from the stored or
		// newly made uuid.
		if(null == firebaseAnalytics)
		{
			firebaseAnalytics = FirebaseAnalytics.getInstance(BeeReader.instance.getApplicationContext());
			firebaseAnalytics.setUserId(PreferenceStore.SyncState.getOrCreateUuid());
		}
		return firebaseAnalytics;
	}
	static public String getSessionId(Context context)
	{		
		// The cached id is reused until the current time reaches sessionExpiry; the initial null
		// id and expiry of -1 force a build on the first call.
		if(null != sessionId && System.currentTimeMillis() < sessionExpiry)
			return sessionId;
		
		final String locale = ShareHelper.getCountryCode(context);
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
		Calendar today = Calendar.getInstance();
		String dateStr = "-" + df.format(today.getTime());
		String localeDate = locale + dateStr;
		String uuid = "-" + PreferenceStore.SyncState.getOrCreateUuid();
		// The id reads country-yyyyMMdd-uuid, with the date taken in the device's default time
		// zone.
		sessionId = localeDate + uuid;
		// the session lasts until the end of the local day
		today.set(Calendar.HOUR_OF_DAY, 23);
		today.set(Calendar.MINUTE, 59);
		today.set(Calendar.SECOND, 59);
		today.set(Calendar.MILLISECOND, 999);
		// Because expiry is the last millisecond of today, the first call after local midnight
		// builds an id with the new date.
		sessionExpiry = today.getTime().getTime();
		return sessionId;
	}
	/**
	 * Messages come out innermost cause first, joined by " > "; if no link in the chain has a
	 * message, the outer class name is used instead.
	 */
	public static String describeThrowable(Throwable th) // returns entire chain of messages from the exception
	{
		StringBuilder result = new StringBuilder();
		appendCauseMessages(result, th);
		if(result.length() == 0)
			result.append(th.getClass().getName());
		return result.toString();
	}
	public static String describeException(Exception ex) // returns entire chain of messages from the exception
	{
		StringBuilder result = new StringBuilder();
		// The exception's own message is appended first and the cause messages are inserted in
		// front of it, so ex "X" with cause "Y" gives "Y > X".
		String msg1 = ex.getMessage();
		if(!TextUtils.isEmpty(msg1))
			result.append(msg1);
		final Throwable cause = ex.getCause();
		if(null != cause)
			appendCauseMessages(result, cause);
		if(result.length() == 0)
			result.append(ex.getClass().getName());
		return result.toString();
	}
	public static void appendCauseMessages(StringBuilder store, Throwable cause)
	{
		// Each non-empty message is inserted at the front: for top "A" with cause "B" the builder
		// goes "A", " > A", "B > A", so text already in store ends up last.
		while(null != cause)
		{
			String msg = cause.getMessage();
			if(true != TextUtils.isEmpty(msg))
			{
				if(store.length() > 0)
					store.insert(0, " > ");
				store.insert(0, msg);
			}
			cause = cause.getCause();
		}
	}
	
	// messages longer than 100 characters are split into up to 5 chunks
	public static void logEvent(Bundle params, String event, String serialNum, String message)
	{
		// The first four characters of serialNum, fewer for a blanked tag.
		final String metaMsg = serialNum.substring(0, Math.min(4, serialNum.length())) + "|";
		// Line breaks become spaces before the length test, so a CRLF pair counts as one
		// character.
		message = message.replaceAll("\r\n|\r|\n", " ");
		final int messageLen = message.length();
		// Splitting starts when tag plus message exceed 100 characters; a four-character serial
		// gives a five-character tag, so messages up to 95 characters go out whole.
		if(metaMsg.length() + messageLen > 100)
		{
			getAnalytics();
			// The hex hash of the whole message, one to eight characters, is repeated on every
			// chunk so the chunks can be matched back to one message.
			String checksum = Integer.toHexString(message.hashCode());
			String cookingPrefix = metaMsg + checksum + "|";
			// With a five-character tag and an eight-character hash the prefix is 14 long, leaving
			// 84 characters per chunk and values of at most 98.
			final int remainLen = 100 - (cookingPrefix.length() + 2);
			int start = 0;
			// At most five chunks are written, so text past five chunk lengths (420 characters in
			// that example) is dropped; a 200-character message fills chunks 0–84, 84–168 and
			// 168–200.
			for(int i = 0; start < messageLen && i < 5; ++i)
			{
				final String chunk_key = "message";
				int end = start + remainLen;
				if(end > messageLen)
				{
					params.putString(chunk_key + Integer.toString(i), cookingPrefix + message.substring(start));
					break;
				}
				else
					params.putString(chunk_key + ((0 == i) ? "" : Integer.toString(i)), cookingPrefix + message.substring(start, end));
				start = end;
			}
		}
		else
			params.putString("message", metaMsg + message);
		// Both paths send one event that carries every parameter the caller already put in the
		// bundle.
		getAnalytics().logEvent(event, params);
	}
}
