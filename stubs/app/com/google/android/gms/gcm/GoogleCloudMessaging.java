package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (not served by Maven Central; Google's push service is not
 * rebuilt): register hands back a registration id of its own making.
 */
public class GoogleCloudMessaging {

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	public String register(String... senderIds) throws IOException {
		// A random id made without any network; the real call contacts Google and can throw.
		return "reg-" + UUID.randomUUID().toString().replace("-", "");
	}
}
