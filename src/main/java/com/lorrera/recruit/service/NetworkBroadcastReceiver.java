/*
 * Recomputes the static UrlConfig.networkAvailable on every broadcast, then reports the new value
 * to an optional single listener.
 */
package com.lorrera.recruit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import com.lorrera.recruit.utils.UrlConfig;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
	private NetworkChangeListener listener;

	public interface NetworkChangeListener {
		void onNetworkChanged(boolean hasNetwork);
	}
	
	public void setListener(NetworkChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//小于6.0系统的用法
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo gprsInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			// Below Android 6.0 the flag is true when Wi-Fi or mobile data is connected.
			UrlConfig.networkAvailable = wifiInfo.isConnected() || (gprsInfo != null && gprsInfo.isConnected());
		} else {//6.0系统以上的用法
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network[] networks = manager.getAllNetworks();
			
			// From 6.0 on, only the network type counts, not its connection state. The first Wi-Fi
			// or mobile network sets true and stops the loop, and any other type sets false. So
			// [VPN, Wi-Fi] ends true, [VPN] ends false, and no networks at all gives false.
			if (networks.length > 0) {
				for (Network network : networks) {
					NetworkInfo networkInfo = manager.getNetworkInfo(network);
					
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						UrlConfig.networkAvailable = true;
						break;
					} else {
						UrlConfig.networkAvailable = false;
					}
				}
			} else {
				UrlConfig.networkAvailable = false;
			}
		}
		
		if (listener != null) {
			listener.onNetworkChanged(UrlConfig.networkAvailable);
		}
	}
}
