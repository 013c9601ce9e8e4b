package com.pelmerio.sample;

import com.pelmerio.commons.platform.Plugin;
import com.pelmerio.commons.platform.impl.ExtensionLoader;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;

/**
 * Sample contributor bundle: its plugins come through plugin.xml and META-INF/services, and it
 * prints ExtensionLoader.getAllPlugins() once the bundles have started.
 */
public class SampleActivator implements BundleActivator, FrameworkListener {

	public static class ExtensionPlugin implements Plugin {
	}
	
	public static class ServicesPlugin implements Plugin {
	}
	
	public static class BothWaysPlugin implements Plugin {
	}
	
	public static class UnavailablePlugin implements Plugin {
		@Override
		public boolean isAvailable() {
			return false;
		}
	}
	
	@Override
	public void start(BundleContext context) {
		// While this runs the bundle is STARTING and its services file is skipped, so the list waits for the start level
		context.addFrameworkListener(this);
	}
	
	@Override
	public void stop(BundleContext context) {
	}
	
	@Override
	public void frameworkEvent(FrameworkEvent event) {
		if(event.getType()==FrameworkEvent.STARTLEVEL_CHANGED) {
			System.out.println("Plugins: "+ExtensionLoader.getAllPlugins());
		}
	}
}
