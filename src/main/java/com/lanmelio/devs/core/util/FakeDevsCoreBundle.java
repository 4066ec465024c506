/*
 * Implements the OSGi Bundle interface with fixed answers and no real bundle behind it. It reports
 * ACTIVE, id -1 and Log.id as both location and symbolic name, with an empty version and empty
 * headers. Every resource, entry, service, context, adapt and data-file lookup returns null. The
 * lifecycle methods do nothing.
 */
package com.lanmelio.devs.core.util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.Version;

/**
 * The bundle under which Log writes to the platform log: it names the core bundle and holds no
 * resources or services.
 */
public class FakeDevsCoreBundle implements Bundle {

	public FakeDevsCoreBundle() {
	}

	public int compareTo(Bundle o) {
		// Orders bundles by id; at -1, this bundle sorts before any bundle with a non-negative id.
		return Long.compare(getBundleId(), o.getBundleId());
	}

	public int getState() {
		return ACTIVE;
	}

	public void start(int options) {
	}

	public void start() {
	}

	public void stop(int options) {
	}

	public void stop() {
	}

	public void update(InputStream input) {
	}

	public void update() {
	}

	public void uninstall() {
	}

	public Dictionary<String, String> getHeaders() {
		// Returns a new empty table on each call, so a caller that changes it affects no later
		// call.
		return new Hashtable<String, String>();
	}

	public long getBundleId() {
		return -1;
	}

	public String getLocation() {
		return Log.id;
	}

	public ServiceReference<?>[] getRegisteredServices() {
		return null;
	}

	public ServiceReference<?>[] getServicesInUse() {
		return null;
	}

	public boolean hasPermission(Object permission) {
		// Every permission check passes.
		return true;
	}

	public URL getResource(String name) {
		return null;
	}

	public Dictionary<String, String> getHeaders(String locale) {
		return getHeaders();
	}

	public String getSymbolicName() {
		return Log.id;
	}

	public Class<?> loadClass(String name) throws ClassNotFoundException {
		// Class.forName resolves the name with the class loader of this class.
		return Class.forName(name);
	}

	public Enumeration<URL> getResources(String name) {
		return null;
	}

	public Enumeration<String> getEntryPaths(String path) {
		return null;
	}

	public URL getEntry(String path) {
		return null;
	}

	public long getLastModified() {
		return 0;
	}

	public Enumeration<URL> findEntries(String path, String filePattern, boolean recurse) {
		return null;
	}

	public BundleContext getBundleContext() {
		return null;
	}

	public Map<X509Certificate, List<X509Certificate>> getSignerCertificates(int signersType) {
		// No signers: an empty map rather than null.
		return Collections.emptyMap();
	}

	public Version getVersion() {
		return Version.emptyVersion;
	}

	public <A> A adapt(Class<A> type) {
		return null;
	}

	public File getDataFile(String filename) {
		return null;
	}
}
