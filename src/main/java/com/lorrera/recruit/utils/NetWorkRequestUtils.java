/*
 * Sends form POST requests through Volley to UrlConfig's base URL plus an API name. The callback
 * receives the server body, a fixed failure body when the session has expired, or an error body
 * built when the request fails. LifecycleStringRequest ties each request to an AppCompatActivity's
 * lifecycle, so destroying the activity cancels it.
 */
package com.lorrera.recruit.utils;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.app.ClientHolder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class NetWorkRequestUtils {
	public interface ResponseCallback {
		void onResponse(String result);
	}
	
	public static class LifecycleStringRequest extends StringRequest implements LifecycleObserver {

		/**
		 * Held weakly, so the request does not keep the lifecycle reachable.
		 */
		private WeakReference<Lifecycle> lifecycleRef;

		public LifecycleStringRequest(Activity activity, int method, String url,
									  Response.Listener<String> listener, Response.ErrorListener errorListener) {
			// Non-ASCII characters and spaces go out percent-encoded (UTF-8), as Android's HTTP client sends them.
			super(method, Uri.encode(url, ":/?#[]@$&+,;=%"), listener, errorListener);

			// Only an AppCompatActivity gets lifecycle tracking. With any other activity, or null,
			// the request runs to completion whatever happens to the screen.
			if (activity instanceof AppCompatActivity) {
				Lifecycle lifecycle = ((AppCompatActivity) activity).getLifecycle();
				this.lifecycleRef = new WeakReference<>(lifecycle);
				lifecycle.addObserver(this);
			}
		}

		private void detachLifecycle() {
			if (lifecycleRef != null && lifecycleRef.get() != null) {
				lifecycleRef.get().removeObserver(this);
				lifecycleRef.clear();
			}
		}

		@Override
		protected void deliverResponse(String response) {
			// Removes the observer before delivery, so a finished request no longer reacts to
			// ON_DESTROY. deliverError does the same.
			detachLifecycle();
			super.deliverResponse(response);
		}

		@Override
		public void deliverError(VolleyError error) {
			detachLifecycle();
			super.deliverError(error);
		}

		/**
		 * On destroy the observer is removed before cancel() runs.
		 */
		@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
		public void onDestroy() {
			Log.d("jdoe_network", "onDestroy: cancel ---- " + getUrl());
			detachLifecycle();
			cancel();
		}
	}

	public static void request(Activity activity, final String apiName, final Map<String, String> params, final ResponseCallback callback) {
		final String url = UrlConfig.getBaseUrl() + apiName;
		LogUtil.debug("jdoe_network", "url: " + url + " ---> " + params);

		// Method 1 is Volley's POST. The params go out as the form body through getParams below.
		LifecycleStringRequest request = new LifecycleStringRequest(activity, 1, url, new Response.Listener<String> () {
			@Override
			public void onResponse(String result) {
				// When an expired session is handled, the body is replaced with a fixed failure
				// JSON (code -3, success false), so the caller sees a failed call after the login
				// screen opens. org.json accepts the single-quoted form.
				if (handleSessionExpired(result, activity)) {
					result = "{'msg':'对不起,没找到你要的信息','code':-3,'success':false,'data':[]}";
				}

				LogUtil.debug("jdoe_network", "apiName: " + apiName + " <--- " + result);

				if (callback != null) {
					callback.onResponse(result);
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					// The error's toString carries the Volley class name, which buildErrorResponse
					// matches on.
					String message = error.toString().trim();
					callback.onResponse(buildErrorResponse(message));
				}
				LogUtil.logError("error" + " apiName: " + apiName + " <--- " + (error != null?error.getMessage() : "error"));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};

		//三十秒超时设置
		request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1.0f));

		// Queued after the 30-second policy is set, which allows one retry. With a 1.0 backoff
		// Volley adds the full timeout again, so the retry waits 60 s.
		ClientHolder.getSecureClient().add(request);
	}

	public static String buildErrorResponse(String message) {
		String msg = "";
		// Gives the network message for connection, timeout or network errors. It also gives it
		// when the error names none of ParseError, ServerError or VolleyError and the device is
		// offline. For example, a ServerError always gets the not-found message, while an
		// unrecognised error gets the network message only when offline.
		if (message.contains("com.android.volley.NoConnectionError") ||
				message.contains("com.android.volley.TimeoutError") ||
				message.contains("com.android.volley.NetworkError") ||
				(((!message.contains("com.android.volley.ParseError") &&
						!message.contains("com.android.volley.ServerError")) &&
						!message.contains("com.android.volley.VolleyError"))
						&& !CommonUtils.isNetworkAvailable())) {
			msg = "网络不给力呀,请检查网络后重试";
		} else {
			msg = "对不起没找到你要的信息";
		}
		return "{'msg':'" + msg + "','code':-946503,'success':false,'data':{}}";
	}

	/**
	 * 处理登录过期时的重新登录操作
	 * @param result 接口调用返回结果
	 * @param activity 当前Activity
	 * @return 是否返回登录界面
	 */
	private static boolean handleSessionExpired(String result, Activity activity) {
		try {
			JSONObject json = new JSONObject(result);
			int errorCode = json.optInt("code");
			// Acts only on code -3 with a non-null activity and a non-empty token. It then clears
			// the session, shows the server's msg and opens login. An unparseable body returns
			// false.
			if (errorCode == -3 && activity != null && !TextUtils.isEmpty(UserSession.getToken())) {
				UserSession.clear();

				ToastUtils.show(json.optString("msg"));

				LoginNavigator.openLogin(activity, false, 872);

				return true;
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		
		return false;
	}
}
