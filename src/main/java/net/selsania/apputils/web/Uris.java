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
			final URI baseNormalized = "".equals(base.getPath())
					? new URI(base.getScheme(), base.getAuthority(), "/", base.getQuery(), base.getFragment())
					: base;
			// A reference of only a query, such as "?q=1", takes the base path, so only the query
			// or fragment changes; raw parts keep their escapes. Other references resolve as usual.
			return baseNormalized.resolve(relative.getScheme() == null && relative.getRawAuthority() == null
					&& Objects.toString(relative.getRawPath(), "").isEmpty() && relative.getRawQuery() != null
					? new URI(baseNormalized.getRawPath() + relative)
					: relative);
		} catch (URISyntaxException e) {
			// Rethrown unchecked to match URI.create, which the String overload uses and which
			// also throws IllegalArgumentException.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
