package com.pelmerio.equinox;

import static org.junit.Assert.assertEquals;

import com.pelmerio.commons.platform.impl.ExtensionLoader;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class EquinoxExtensionLoaderTest {

	@Test
	public void loadsThePluginsOfTheExtensionPointAndOfTheBundles() throws Exception {
		// The bundles of equinox/config.ini resolve from target/bundles, as under the launcher
		System.setProperty("osgi.syspath", new File("target/bundles").getAbsolutePath());
		BundleContext context = EclipseStarter.startup(new String[] {"-configuration", "equinox"}, null);
		try {
			for(Bundle bundle : context.getBundles()) {
				if("pelmerio.eclipse".equals(bundle.getSymbolicName())) {
					// The loader in use inside Equinox, from the bundle's own class loader
					List<?> plugins = (List<?>)bundle.loadClass(ExtensionLoader.class.getName()).getMethod("getAllPlugins").invoke(null);
					// Unavailable, missing and non-Plugin classes are left out, and the class listed both ways comes once
					assertEquals(Arrays.asList("ExtensionPlugin", "BothWaysPlugin", "ServicesPlugin"),
							plugins.stream().map(plugin -> plugin.getClass().getSimpleName()).collect(Collectors.toList()));
					return;
				}
			}
			throw new AssertionError("pelmerio.eclipse is not installed");
		} finally {
			EclipseStarter.shutdown();
		}
	}
}
