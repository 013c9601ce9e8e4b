/*
 * Builds, on first request, one list of Plugin instances drawn from the base loader, the Equinox
 * extension registry and META-INF/services files inside OSGi bundles. getPlugins creates the list
 * under the object lock and then runs both loaders, which add entries by calling getPlugins again.
 * Classes that hasPlugin reports are skipped, and an instance is kept only when isPluginAvailable
 * accepts it. Each loading failure is printed and skipped, so one broken contribution does not
 * stop the others.
 */
package com.pelmerio.equinox;

import com.pelmerio.commons.platform.Plugin;
import com.pelmerio.commons.platform.impl.ExtensionLoader;
import com.pelmerio.commons.util.StringUtil;
import com.pelmerio.commons.util.io.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Eclipse-based extension loader.
 * <p>
 * This is in charge of loading the executable extensions from Eclipse and Equinox.
 * </p>
 */
public class EquinoxExtensionLoader extends ExtensionLoader {

	/**
	 * Each configuration element of this point must give a "class" attribute naming a Plugin
	 * implementation.
	 */
	public static final String EQUINOX_EXT_POINT = "pelmerio.eclipse.pelmerioPlugin"; //$NON-NLS-1$
	
	/**
	 * Stays null until the first getPlugins call, then holds one synchronized list shared by both
	 * loading passes.
	 */
	private List<Plugin> plugins; // The list of Plugins
	
    protected synchronized List<Plugin> getPlugins() {
        if(plugins==null) {
        	// The field is set before the loaders run, so their nested getPlugins calls on the
        	// same thread return this list instead of starting a second initialization.
        	plugins = Collections.synchronizedList(new ArrayList<Plugin>());
        	
        	// Add plugins from the default loader
        	plugins.addAll(ExtensionLoader._getPlugins());
        	
        	// Add plugins from Equinox
        	loadEquinoxPlugins();
        	
    		// Scans the list of Plugins in the META-INF/services of each bundles
        	loadMetaInfServicesPluginsFromBundles();
        }
        return plugins;
    }

    /**
     * Scan the bundles to load META-INF/services entries
     */
    protected void loadMetaInfServicesPluginsFromBundles() {
        BundleContext ctx = PelmerioEquinoxActivator.getDefault().getBundleContext();
        for(Bundle bundle : ctx.getBundles()) {
        	
            // This is a non-recursive search for a file named after Plugin's fully qualified class
            // name, and it gives null when the bundle has no such entry.
            Enumeration<URL> pluginUrls = bundle.findEntries("META-INF/services", Plugin.class.getName(), false); //$NON-NLS-1$
            // Bundles that are neither active nor resolved are skipped even when they contain the
            // file.
            if(bundle.getState()==Bundle.ACTIVE || bundle.getState()==Bundle.RESOLVED) {
	            while( (pluginUrls!=null) && pluginUrls.hasMoreElements() ) {
	                URL url = pluginUrls.nextElement();
	                if(url!=null) {
	                    try {
                            InputStream is = url.openStream();
                            try {
	                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                                String pluginClass;
                                while( (pluginClass=reader.readLine())!=null ) {
                                	// A blank line is dropped here, and a comment-only line such
                                	// as "  # note" becomes empty after stripping and trimming and
                                	// is dropped by the check below. For example, "com.x.MyPlugin
                                	// # main" becomes "com.x.MyPlugin".
                                	if(StringUtil.isEmpty(pluginClass)) continue;
                                	// Trim the comments at the end (or even in the middle of the string...)
                                	int comment = pluginClass.indexOf('#');
                                	if(comment>=0) {
                                		pluginClass = pluginClass.substring(0,comment);
                                	}
                                	pluginClass = pluginClass.trim();
                                	if(StringUtil.isNotEmpty(pluginClass)) {
                                		try {
                                			@SuppressWarnings("unchecked")
											Class<? extends Plugin> clazz = (Class<? extends Plugin>)bundle.loadClass(pluginClass);
                                			if(clazz!=null && !hasPlugin(clazz)) {
                                                // This needs an accessible no-argument constructor,
                                                // and anything the constructor throws is caught
                                                // below.
                                                Plugin plugin = clazz.newInstance();
                                                if(isPluginAvailable(plugin)) {
                                                	getPlugins().add(plugin);
                                                }
                                			}
                                		} catch(UnsupportedClassVersionError t) {
                                    		// The property is read inside doPrivileged so the
                                    		// lookup runs with this code's own permissions.
                                    		String jvmVersion = AccessController.doPrivileged(new PrivilegedAction<String>() {
												@Override
												public String run() {
													return System.getProperty("java.version"); //$NON-NLS-1$
												}
											});
                                    		// A class version mismatch goes to standard output
                                    		// without a stack trace, unlike the other failures.
                                    		System.out.println(StringUtil.format("Plugin contributed by {0} was compiled with a newer Java version than the active JVM, which is {1}",bundle.getSymbolicName(),jvmVersion));                            
                                		} catch(Throwable t) {
                                			System.err.println(StringUtil.format("Exception while loading plugin from {0}",bundle.getSymbolicName()));
                                			t.printStackTrace();                                    		
                                    	}
                                	}
                                }
                            } finally {
                            	// The stream is closed whether or not reading throws. An
                            	// IOException abandons only this file, and later URLs are still
                            	// read.
                            	StreamUtil.close(is);
                            }
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
	                }
	            }
            }
        }
    }
	
	protected void loadEquinoxPlugins() {
		try {
			// The registry can be null, and in that case the Equinox pass adds nothing.
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			if(reg!=null) {
				IConfigurationElement[] elt = reg.getConfigurationElementsFor(EQUINOX_EXT_POINT);
				if(elt!=null) {
					for(int i=0; i<elt.length; i++) {
						try {
							// This instantiates the class named by the element's "class"
							// attribute. A ClassCastException means the created object is not a
							// Plugin as seen by this class loader.
							Plugin p = (Plugin)elt[i].createExecutableExtension("class"); //$NON-NLS-1$
							if(!hasPlugin(p.getClass())) {
								if(isPluginAvailable(p)) {
									getPlugins().add(p);
								}
							}
						} catch(ClassCastException ex) {
							System.out.println(StringUtil.format("Received ClassCastException for the Equinox extension {0}; this is likely due to development",elt[i]));                            
						} catch (Throwable ex) {
							System.err.println(StringUtil.format("Cannot create an instance of an Equinox extension from the bundle {0}, providing class {1}",elt[i].getContributor().getName(),elt[i].getAttribute("class")));
							ex.printStackTrace();
						}
					}
				}
			}
		} catch(Throwable t) {
			// The outer catch keeps any registry failure from escaping getPlugins, which then goes
			// on to the bundle scan.
			t.printStackTrace();			
		}
	}
}
