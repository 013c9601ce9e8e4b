/*
 * Installs an Equinox extension loader while the bundle runs and puts back a class-path loader on
 * stop, also exposing the running activator and its context statically.
 */
package com.pelmerio.equinox;

import com.pelmerio.commons.platform.impl.ExtensionLoader;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the bundle: installs the Equinox extension loader while the bundle runs.
 */
public class PelmerioEquinoxActivator implements BundleActivator {

	private static PelmerioEquinoxActivator instance;
	
	private BundleContext bundleContext;
	
	public static PelmerioEquinoxActivator getDefault() {
		return instance;
	}
	
	public BundleContext getBundleContext() {
		return bundleContext;
	}
	
	@Override
	public void start(BundleContext context) {
		bundleContext = context;
		instance = this;
		ExtensionLoader.setExtensionLoader(new EquinoxExtensionLoader());
	}
	
	@Override
	public void stop(BundleContext context) {
		// A fresh default loader reuses the cached class-path list, since that cache is static.
		ExtensionLoader.setExtensionLoader(new ExtensionLoader());
		instance = null;
		bundleContext = null;
	}
}
