// Stand-in for the Getui push SDK, which no registry serves: gives a client id made at initialize; pushes reach the app as an intent to its own receiver, not through here.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private String clientId;

	public static PushManager getInstance() {
		return instance;
	}

	/** Makes the client id once; later calls keep it. */
	public synchronized void initialize(Context context) {
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** Null until initialize has run. */
	public synchronized String getClientid(Context context) {
		return clientId;
	}
}
