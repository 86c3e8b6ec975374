package com.leo.incomingcall;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app under Robolectric with the stubs' ITelephony (the one with endCall()) instead of SDK 35's,
 * and with the whole of httpclient instead of the few org.apache.http classes that SDK 35 keeps.
 */
public class PhoneRunner extends RobolectricTestRunner {
	public PhoneRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.android.internal.telephony.ITelephony").doNotAcquirePackage("org.apache.http").build();
	}
}
