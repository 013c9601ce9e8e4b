package com.pelmerio.commons.platform.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

public class ExtensionLoaderTest {

	@Test
	public void loadsTheAvailablePluginsOfTheClassPath() {
		// The services file of the test resources also names an unavailable plugin and a missing class
		assertEquals(Arrays.asList("ServicesPlugin", "BothWaysPlugin"), ExtensionLoader.getAllPlugins().stream()
				.map(plugin -> plugin.getClass().getSimpleName()).collect(Collectors.toList()));
	}
}
