/*
 * Turns the Intent that opened the app into an OpenMessageEvent. It tries five sources in a fixed
 * order and stops at the first non-null result: the app's own "base" extra, a Xiaomi message, and
 * then the "pid" extra read as OPPO, vivo and Huawei in turn. Each resolFrom method pulls its raw
 * value out of the Intent and passes it to the matching handlerFrom method, which builds the event
 * and drops any event without data. pushToFlutter keeps the latest accepted event in eventCahce,
 * and clear empties it. FlushRunnable sends an event's data as JSON over the gzb channel on the
 * main thread, retrying each second while that channel is absent.
 */
package com.velreren.gzb.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.bean.OpenMessageEvent;
import com.velreren.gzb.utils.ExecutorThreadFactory;
import com.velreren.gzb.utils.MethodChannelUtils;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ResolPushIntentManager {
	public static final String TAG = "ResolPushIntentManager";
	/**
	 * Single-thread scheduler used only for FlushRunnable's one-second retries, so retries run one
	 * at a time; nothing in this class shuts it down.
	 */
	ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new ExecutorThreadFactory("PushManager Executor"));
	Context mContext;
	/**
	 * Set by init; while it is null, FlushRunnable posts nothing once the channel exists.
	 */
	Handler mHandler;

	private ResolPushIntentManager() {
	}


	/**
	 * The holder class is initialized by the JVM on the first call here, so the instance is
	 * created once, lazily, without explicit locking.
	 */
	public static final ResolPushIntentManager getInstance() {
		return ResolPushIntentManager.SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final ResolPushIntentManager INSTANCE = new ResolPushIntentManager();
	}

	public void clear() {
		Log.d(TAG,"clear()");
		// After this, sendLastEventJsonToFlutter finds no event until pushToFlutter stores a new
		// one.
		eventCahce = null;
	}

	public void init(Context context) {
		// Bound to the main looper so FlushRunnable's posted work, which calls the gzb channel,
		// runs on the UI thread.
		mHandler = new Handler(context.getMainLooper());
	}


	public OpenMessageEvent resolIntent(Intent intent) {
		OpenMessageEvent openMessageEvent = null;
		// An exception from any resolver, for example a failed MiPushMessage cast, is logged and
		// ends the chain, so later resolvers are skipped and null is returned. OPPO, vivo and
		// Huawei all read the same "pid" extra, so a later one runs only when the earlier builders
		// return null.
		try {
			openMessageEvent = resolFromGzb(intent);
			if (null == openMessageEvent) {
				openMessageEvent = resolFromXiaoMi(intent);
			}
			if (null == openMessageEvent) {
				openMessageEvent = resolFromOppo(intent);
			}
			if (null == openMessageEvent) {
				openMessageEvent = resolFromVivo(intent);
			}
			if (null == openMessageEvent) {
				openMessageEvent = resolFromHuaWei(intent);
			}
		} catch (Exception e) {
			Log.e(TAG,"resolIntent() Exception e:"+e.getMessage());
		}
		return openMessageEvent;
	}


	/**
	 * 解析 华为 的数据
	 *
	 * @param pid
	 */
	public OpenMessageEvent handlerFromHuaWei(String pid) {
		Log.e(TAG,"handlerFromHuaWei():");
		// A null or empty pid returns null before the builder is called.
		if (TextUtils.isEmpty(pid)){
			Log.e(TAG,"handlerFromHuaWei() pid == null");
			return null;
		}
		Log.d(TAG,"handlerFromHuaWei() pid:"+pid);
		// The result is null when the builder returns null or gives an event whose data is null,
		// so callers only need a single null check.
		OpenMessageEvent openMessageEvent = OpenMessageEvent.buildOpenMessageEventFromHuaWei(pid);
		if (openMessageEvent == null){
			Log.e(TAG,"handlerFromHuaWei() openMessageEvent == null");
			return null;
		}
		if (openMessageEvent.getData() == null){
			Log.e(TAG,"handlerFromHuaWei() openMessageEvent.getData() == null");
			return null;
		}
		return openMessageEvent;
	}

	/**
	 * 解析 vivo 的数据
	 *
	 * @param pid
	 */
	public OpenMessageEvent handlerFromVivo(String pid) {
		Log.e(TAG,"handlerFromVivo():");
		if (TextUtils.isEmpty(pid)){
			Log.e(TAG,"handlerFromVivo() pid == null");
			return null;
		}
		Log.d(TAG,"handlerFromVivo() pid:"+pid);
		OpenMessageEvent openMessageEvent = OpenMessageEvent.buildOpenMessageEventFromVivo(pid);
		if (openMessageEvent == null){
			Log.e(TAG,"handlerFromVivo() openMessageEvent == null");
			return null;
		}
		if (openMessageEvent.getData() == null){
			Log.e(TAG,"handlerFromVivo() openMessageEvent.getData() == null");
			return null;
		}
		return openMessageEvent;
	}

	/**
	 * 解析 OPPO 的数据
	 *
	 * @param pid
	 */
	public OpenMessageEvent handlerFromOppo(String pid) {
		Log.e(TAG,"handlerFromOppo():");
		if (TextUtils.isEmpty(pid)){
			Log.e(TAG,"handlerFromOppo() pid == null");
			return null;
		}
		Log.d(TAG,"handlerFromOppo() pid:"+pid);
		OpenMessageEvent openMessageEvent = OpenMessageEvent.buildOpenMessageEventFromOppo(pid);
		if (openMessageEvent == null){
			Log.e(TAG,"handlerFromOppo() openMessageEvent == null");
			return null;
		}
		if (openMessageEvent.getData() == null){
			Log.e(TAG,"handlerFromOppo() openMessageEvent.getData() == null");
			return null;
		}
		return openMessageEvent;
	}

	/**
	 * 解析XIaoMi 的数据
	 *
	 * @param miPushMessage
	 */
	public OpenMessageEvent handlerFromXiaoMi(MiPushMessage miPushMessage) {
		Log.e(TAG,"handlerFromXiaoMi():");
		if (miPushMessage == null){
			Log.e(TAG,"handlerFromXiaoMi() miPushMessage == null");
			return null;
		}
		Log.d(TAG,"handlerFromXiaoMi() miPushMessage:"+miPushMessage);
		OpenMessageEvent openMessageEvent = OpenMessageEvent.buildOpenMessageEventFromXiaoMi(miPushMessage);
		if (openMessageEvent == null){
			Log.e(TAG,"handlerFromXiaoMi() openMessageEvent == null");
			return null;
		}
		if (openMessageEvent.getData() == null){
			Log.e(TAG,"handlerFromXiaoMi() openMessageEvent.getData() == null");
			return null;
		}
		return openMessageEvent;
	}

	/**
	 * 解析自家推送数据
	 *
	 * @param base
	 */
	public OpenMessageEvent handlerFromGzb(String base) {
		// Unlike the pid handlers, this one does no empty check of its own; resolFromGzb has
		// already rejected an empty base.
		Log.d(TAG,"handlerFromGzb() gzb:"+base);
		OpenMessageEvent openMessageEvent = OpenMessageEvent.buildOpenMessageEventFromGzb(base);
		if (openMessageEvent == null){
			Log.e(TAG,"handlerFromGzb() openMessageEvent == null");
			return null;
		}
		if (openMessageEvent.getData() == null){
			Log.e(TAG,"handlerFromGzb() openMessageEvent.getData() == null");
			return null;
		}
		return openMessageEvent;
	}


	public OpenMessageEvent resolFromHuaWei(Intent intent) {
		String pid;
		if (intent == null) {
			Log.d(TAG,"resolFromHuaWei(): intent == null");
			return null;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			Log.e(TAG,"resolFromHuaWei() bundle == null");
			return null;
		}
		// Same "pid" key as resolFromOppo and resolFromVivo; the fixed order in resolIntent
		// decides which builder sees it first.
		pid = bundle.getString("pid");
		if (TextUtils.isEmpty(pid)){
			Log.e(TAG,"resolFromHuaWei() TextUtils.isEmpty(pid)");
			return null;
		}
		Log.e(TAG,"resolFromHuaWei() pid:"+pid);

		return  handlerFromHuaWei(pid);
	}

	public OpenMessageEvent resolFromOppo(Intent intent) {
		String pid;
		if (intent == null) {
			Log.d(TAG,"resolFromOppo(): intent == null");
			return null;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			Log.e(TAG,"resolFromOppo() bundle == null");
			return null;
		}
		pid = bundle.getString("pid");
		if (TextUtils.isEmpty(pid)){
			Log.e(TAG,"resolFromOppo() TextUtils.isEmpty(pid)");
			return null;
		}
		Log.e(TAG,"resolFromOppo() pid:"+pid);

		return  handlerFromOppo(pid);
	}


	public OpenMessageEvent resolFromVivo(Intent intent) {
		String pid;
		if (intent == null) {
			Log.d(TAG,"resolFromVivo(): intent == null");
			return null;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			Log.e(TAG,"resolFromVivo() bundle == null");
			return null;
		}
		pid = bundle.getString("pid");
		if (TextUtils.isEmpty(pid)){
			Log.e(TAG,"resolFromVivo() TextUtils.isEmpty(pid)");
			return null;
		}
		Log.e(TAG,"resolFromVivo() pid:"+pid);

		return handlerFromVivo(pid);
	}

	public OpenMessageEvent resolFromGzb(Intent intent) {
		Log.d(TAG,"resolFromGzb():");
		String base;
		if (intent == null) {
			Log.d(TAG,"resolFromGzb(): intent == null");

			return null;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			Log.d(TAG,"resolFromGzb(): bundle == null");
			return null;
		}
		Log.d(TAG,"resolFromGzb(): bundle:"+bundle.toString());
		// "base" marks a push from the app's own channel; when it is absent, resolIntent moves on
		// to the vendor resolvers.
		base = bundle.getString("base");
		if (TextUtils.isEmpty(base)) {
         Log.e(TAG,"resolFromGzb(): base:"+base);
			return null;
		}

		return handlerFromGzb(base);
	}

	public OpenMessageEvent resolFromXiaoMi(Intent intent) {
		Log.d(TAG,"resolFromXiaoMi()");
		if (intent == null) {
			Log.d(TAG,"resolFromXiaoMi(): intent == null");
			return null;
		}
		if (intent != null) {
			Log.d(TAG, "Intent Component: " + intent.getComponent());
			Log.d(TAG, "Intent Action: " + intent.getAction());
			Log.d(TAG, "Intent Data: " + intent.getData());
			Log.d(TAG, "Intent Type: " + intent.getType());
			Log.d(TAG, "Intent Categories: " + intent.getCategories());
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Logs every extra for diagnostics; the values are read again below by key.
				for (String key : bundle.keySet()) {
					Object value = bundle.get(key);
					Log.d(TAG, "Intent Extra " + key + ": " + value);
				}
			}
		}
		// "messageId" and "key_message" are the extras XiaoMiMessageReceiver puts on the Intent it
		// starts; without a messageId the Intent is not treated as Xiaomi.
		String messageId = intent.getStringExtra("messageId");
		if (TextUtils.isEmpty(messageId)) {
			return null;
		}
		// Throws ClassCastException if "key_message" holds some other Serializable; resolIntent
		// catches it and returns null.
		MiPushMessage miPushMessage = (MiPushMessage) intent.getSerializableExtra("key_message");
		if (miPushMessage == null){
			Log.e(TAG,"resolFromXiaoMi() miPushMessage == null");
			return null;
		}
		Log.d(TAG,"resolFromXiaoMi():"+miPushMessage);

		return handlerFromXiaoMi(miPushMessage);
	}


	/**
	 * Holds one event and delivers it once the gzb channel is available.
	 */
	class FlushRunnable implements Runnable
	{
		OpenMessageEvent openMessageEvent;

		public FlushRunnable(OpenMessageEvent openMessageEvent) {
			this.openMessageEvent = openMessageEvent;
		}

		@Override
		public void run() {
			// With no channel yet, it reschedules itself one second later, without limit, until
			// the channel appears.
			if ( MethodChannelUtils.getGzbChannel() == null ) {
				Log.e(TAG,"FlushRunnable run() eventSink == null postDelayed");
				scheduledExecutorService.schedule(this, 1,TimeUnit.SECONDS);
			}
			else {
				if (mHandler != null){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Checked again on the main thread because the channel could
								// become null between the scheduler's check and this posted run.
								if (MethodChannelUtils.getGzbChannel() == null) {
									Log.e(TAG,"FlushRunnable error: MethodChannelUtils.getGzbChannel() == null");
									return;
								}
								// Only the event's data map is serialized with fastjson, not the
								// whole event.
								String jsonStr = JSONObject.toJSONString(openMessageEvent.getData());
								MethodChannelUtils.getGzbChannel().openMessageEvent(jsonStr);
							} catch (Exception e) {
								Log.e(TAG, "FlushRunnable error: " + e.getMessage());
							}
						}
					});
				}
			}
		}
	}


	/**
	 * Stores rather than sends: it keeps a single slot, so a newer event replaces any older one.
	 * Events that are null or have null data are ignored and leave the cache unchanged.
	 */
	public void pushToFlutter(final OpenMessageEvent openMessageEvent) {
		Log.d(TAG,"pushToFlutter()");
		if (openMessageEvent == null){
			Log.e(TAG,"pushToFlutter() openMessageEvent == null");
			return;
		}
		if (openMessageEvent.getData() == null){
			Log.e(TAG,"pushToFlutter() openMessageEvent.getData() == null");
			return;
		}
		Log.d(TAG,"pushToFlutter() :openMessageEvent:"+openMessageEvent);
		eventCahce = null;
		// Stamped when cached, so the time reflects when the event was accepted, not when it is
		// delivered.
		openMessageEvent.setCreateTime(System.currentTimeMillis());
		eventCahce = openMessageEvent;
	}


	/**
	 * Only logs the cached event; it neither sends nor clears it.
	 */
	public void sendLastEventJsonToFlutter(){
		if (eventCahce == null){
			Log.e(TAG,"sendLastEventJsonToFlutter() openMessageEvent is null");
			return;
		} else {
			Log.d(TAG,"sendLastEventJsonToFlutter() lastEvent :key:"+eventCahce);
		}
	}

	/**
	 * Returns the last entry the iterator visits, or null for an empty map. ConcurrentHashMap
	 * iterates in hash-table order, not insertion order.
	 */
	private <K,V> Map.Entry<K,V> getTail(ConcurrentHashMap<K,V> map){
		Iterator<Map.Entry<K,V>> iterator = map.entrySet().iterator();
		Map.Entry<K,V> obj = null;
		while (iterator.hasNext()){
			obj = iterator.next();
		}
		return obj;
	}


	/**
	 * Single cached event written by pushToFlutter and cleared by clear and pushToFlutter; it is
	 * public, so other classes can read it directly.
	 */
	public OpenMessageEvent eventCahce;


	// VIVO
	public static class VivoMessageReceiver extends OpenClientPushMessageReceiver {
		public static final String TAG = "VivoMessageReceiver";

		@Override
		public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
			// Only logs; it builds no event and starts no Activity.
			Log.d(TAG,"onNotificationMessageClicked:"+msg.toString());
		}

		@Override
		public void onReceiveRegId(Context context, String s) {
			Log.d(TAG,"onReceiveRegId:"+s);
		}
	}


}
