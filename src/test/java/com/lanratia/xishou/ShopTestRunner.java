/*
 * Starts the server when each test class's runner is built, and keeps shopserver classes out of
 * Robolectric's instrumenting class loader, so the server runs as one ordinary instance that every
 * test reaches.
 */
package com.lanratia.xishou;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import shopserver.ShopServer;

/**
 * Runs the tests under Robolectric with the stand-in shop server up. The server's classes stay
 * outside the sandbox, so every test and the server share one running instance.
 */
public class ShopTestRunner extends RobolectricTestRunner {

	public ShopTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		ShopServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("shopserver.").build();
	}
}
