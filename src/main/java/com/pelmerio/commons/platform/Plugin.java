package com.pelmerio.commons.platform;

/**
 * A plugin, loaded by the extension loader in use.
 */
public interface Plugin {

	/**
	 * Says whether the plugin can run here; the loaders keep only the available plugins.
	 */
	default boolean isAvailable() {
		return true;
	}
}
