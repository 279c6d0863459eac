package com.bradetro.slots.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bradetro.slots.SlotsApplication;

/**
 * Shows a short message over the game as an Android toast.
 */
public class ATToastMessage {

	/** Prints the message and shows it as a toast on the main thread. */
	public static void displayMessage(final String message) {
		System.out.println("Toast: " + message);
		Object contextObject = SlotsApplication.deviceApp == null ? null : SlotsApplication.deviceApp.getContextObject();
		if (!(contextObject instanceof Context))
			return;
		final Context context = (Context) contextObject;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
