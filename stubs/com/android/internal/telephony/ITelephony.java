/*
 * Stand-in for the phone's hidden telephony interface as the app calls it: SDK 35 has this
 * interface without endCall(). The phone's telephony service implements it (here standin.TelephonyStandIn).
 */
package com.android.internal.telephony;

public interface ITelephony {
	boolean endCall();
}
