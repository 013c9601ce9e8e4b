package com.pelmerio.commons.platform.impl;

import com.pelmerio.commons.platform.Plugin;
import com.pelmerio.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Default extension loader.
 * <p>
 * This loads the plugins named in the META-INF/services of the class path. Another environment
 * installs its own loader through setExtensionLoader().
 * </p>
 */
public class ExtensionLoader {

	private static volatile ExtensionLoader extensionLoader = new ExtensionLoader(); // The loader in use
	
	private static List<Plugin> defaultPlugins; // The plugins from the class path, found once
	
	public static void setExtensionLoader(ExtensionLoader loader) {
		extensionLoader = loader;
	}
	
	public static List<Plugin> getAllPlugins() {
		return extensionLoader.getPlugins();
	}
	
	public static synchronized List<Plugin> _getPlugins() {
		if(defaultPlugins==null) {
			defaultPlugins = new ArrayList<Plugin>();
			Iterator<Plugin> it = ServiceLoader.load(Plugin.class, Plugin.class.getClassLoader()).iterator();
			while(it.hasNext()) {
				try {
					// A class that cannot be loaded fails here, and the iterator goes on with the next one
					Plugin plugin = it.next();
					if(plugin.isAvailable()) {
						defaultPlugins.add(plugin);
					}
				} catch(ServiceConfigurationError e) {
					System.err.println(StringUtil.format("Exception while loading plugin: {0}",e.getMessage()));
				}
			}
		}
		return defaultPlugins;
	}
	
	protected List<Plugin> getPlugins() {
		return _getPlugins();
	}
	
	protected boolean hasPlugin(Class<?> clazz) {
		for(Plugin plugin : getPlugins()) {
			if(plugin.getClass()==clazz) {
				return true;
			}
		}
		return false;
	}
	
	protected boolean isPluginAvailable(Plugin plugin) {
		return plugin.isAvailable();
	}
}
