/*
 * Signals that a service at a given URL could not be reached, keeping that URL for callers.
 */
package net.selsania.apputils.web;

import java.net.URL;
import java.util.Objects;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class ServiceNotAvailableException extends Exception {
	private static final long serialVersionUID = 505869616047700446L;
	
	private final URL url;

	public ServiceNotAvailableException(URL url) {
		// Every constructor rejects a null URL, so getUrl() never returns null.
		this.url = Objects.requireNonNull(url);
	}

	public ServiceNotAvailableException(URL url, String message) {
		super(message);
		this.url = Objects.requireNonNull(url);
	}

	public ServiceNotAvailableException(URL url, @Nullable String message, Throwable cause) {
		super(message, cause);
		this.url = Objects.requireNonNull(url);
	}

	public ServiceNotAvailableException(URL url, Throwable cause) {
		super(cause);
		this.url = Objects.requireNonNull(url);
	}

	@Override
	@NonNull
	public String getMessage() {
		// A null message becomes "", for example one built from only a URL.
		return Objects.toString(super.getMessage(), "");
	}

	public URL getUrl() {
		return this.url;
	}
}
