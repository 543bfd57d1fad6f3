/*
 * Sends caught errors either to stack trace output or to Crashlytics, depending on whether the
 * installed package is signed with the Android debug certificate. It can also write out a fixed
 * ring of log entries.
 */
package com.renrarix.music.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.format.Time;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.renrarix.music.App;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

public class ErrorLogger {
	private static final String TAG = ErrorLogger.class.getSimpleName();

	/**
	 * Returns true if any signing certificate's subject equals the debug principal, or if the
	 * package reports no signatures. A missing package or an unreadable certificate gives false.
	 */
	public static boolean isDebugSigned(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			if (signatures == null) return true;
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (int i = 0; i < signatures.length; i++) {
				ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
				X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
				if (cert.getSubjectX500Principal().equals(DEBUG_PRINCIPAL)) return true;
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException", e);
		} catch (CertificateException e) {
			Log.e(TAG, "CertificateException", e);
		}
		return false;
	}

	public static void report(Exception e) {
		if (isDebugSigned(App.getInstance())) {
			e.printStackTrace();
		} else {
			Crashlytics.logException(e);
		}
	}

	// Writes the ring buffer of entries, oldest first
	public static void dump(PrintWriter out) {
		// Starts at index and wraps past the end. For example, with 100 slots and index 95 the
		// order is 95 to 99, then 0 to 94. Empty slots are skipped.
		for (int i = 0; i < entries.length; i++) {
			int j = index + i;
			if (j >= entries.length) {
				j -= entries.length;
			}
			LogEntry entry = entries[j];
			if (entry != null) {
				entry.write(out);
			}
		}
	}

	private static final X500Principal DEBUG_PRINCIPAL = new X500Principal("CN=Android Debug,O=Android,C=US");


	/**
	 * Fixed at 100 slots; index marks the slot dump starts from.
	 */
	private static LogEntry[] entries = new LogEntry[100];

	private static int index = 0;

	static Time time = new Time();

}
