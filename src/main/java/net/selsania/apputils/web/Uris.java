package net.selsania.apputils.web;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

public final class Uris {
	private Uris() {
	}
	
	public static URI resolve(URI base, String relative) {
		return resolve(base, URI.create(relative));
	}
	
	public static URI resolve(URI base, URI relative) {
		try {
			final URI baseNormalized = Objects.toString(base.getPath(), "").isEmpty()
					? new URI(base.getScheme(), base.getAuthority(), "/", base.getQuery(), base.getFragment())
					: base;
			// A relative URI with an empty path, such as "?q=1", takes the base path, so only the
			// query or fragment changes.
			return baseNormalized.resolve(Objects.toString(relative.getPath(), "").isEmpty()
					? new URI(relative.getScheme(), relative.getAuthority(), baseNormalized.getPath(), relative.getQuery(), relative.getFragment())
					: relative);
		} catch (URISyntaxException e) {
			// Rethrown unchecked to match URI.create, which the String overload uses and which
			// also throws IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
