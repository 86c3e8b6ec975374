/*
 * Stand-in for the phone's telephony service that TelephonyManager's hidden getITelephony()
 * answers with. A host here has no phone line, so ending the ringing call only counts it.
 */
package standin;

import com.android.internal.telephony.ITelephony;

public class TelephonyStandIn implements ITelephony {
	public int endedCalls;

	@Override
	public boolean endCall() {
		endedCalls++;
		return true;
	}
}
