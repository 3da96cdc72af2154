/*
 * When the instance ID token is refreshed, starts GCMRegistrationService to fetch a new token and
 * register it.
 */
package com.caltador.latestnewsms.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, GCMRegistrationService.class);
		startService(intent);
	}
	
}
