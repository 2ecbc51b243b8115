package net.selsania.apputils.web.authorization;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import net.selsania.util.Try;

import org.jspecify.annotations.Nullable;

/**
 * Supports the Authorization and WWW-Authenticate headers with Basic scheme.
 */
public final class BasicScheme {
	/**
	 * Contains the information required for the Scheme-specific challenge sent with a WWW-Authenticate
	 * header for “Basic” Scheme.
	 *
	 * @param realm The realm that applies to the challenge
	 * @param charset The charset that client MUST use for username and password (typically “UTF-8” or “”)
	 */
	public record Challenge(
		String realm,
		String charset) implements Serializable {

		/**
		 * An empty charset makes toString() leave out the charset parameter.
		 */
		public Challenge(String realm) {
			this(realm, "");
		}
		
		public Challenge(String realm, Charset charset) {
			this(realm, charset.name());
		}

		public <T> T transform(Function<Challenge, ? extends T> transformation) {
			return transformation.apply(this);
		}
		
		@Override
		public String toString() {
			// Example: Challenge("x", "UTF-8") renders as Basic realm="x", charset="UTF-8".
			return "Basic realm=\""+this.realm+"\""+(this.charset.isEmpty() ? "" : ", charset=\""+this.charset+"\"");
		}
	}

	/**
	 * Contains a set of credentials that is compatible with valid Authorization Header's “Basic” Scheme.
	 *
	 * @param userId The user id. This MUST NOT contain a : character.
	 * @param password The password
	 */
	public record Credentials(
		String userId,
		String password) implements CredentialsParseResult {

		/**
		 * Encodes as "Basic Og==", the Base64 form of ":". Parsing a bare "Basic" also yields
		 * equal credentials.
		 */
		public static final Credentials EMPTY = new Credentials("", "");
		
		/**
		 * A colon in the user-id is rejected because parsing splits at the first colon, so such an
		 * id could not come back unchanged. A null userId fails in indexOf.
		 */
		public Credentials {
			if (userId.indexOf(':') >= 0)
				throw new IllegalArgumentException("The user-id must not contain a : character");
			password = Objects.requireNonNull(password);
		}

		public String toString(Charset charset) {
			// Example: ("a", "b") encodes "a:b" and gives "Basic YTpi".
			return "Basic "+Base64.getEncoder().encodeToString((this.userId+":"+this.password).getBytes(charset));
		}
		
		@Override
		public String toString() {
			return toString(StandardCharsets.UTF_8);
		}
		
		@Override
		public Optional<Credentials> toOptional() {
			return Optional.of(this);
		}
		
		@Override
		public Try<Credentials> toTry() {
			return Try.success(this);
		}
		
		@Override
		public Credentials orElseThrow() throws CredentialsParseException {
			return this;
		}
		
		/**
		 * Tries to parse the given Authorization Header credentials using “Basic” Scheme and
		 * “UTF-8” as charset.
		 *
		 * @param s The credentials as given in the header
		 * @return The parsed credentials or, in case of parse errors, a failure; see
		 *         {@link #parse(Charset)} for more details.
		 */
		public static CredentialsParseResult parse(@Nullable String s) {
			// A null or empty header gives InvalidSchemeException with an empty scheme.
			return parse(StandardCharsets.UTF_8).apply(s);
		}

		/**
		 * Returns a function that tries to parse the given Authorization Header credentials
		 * using “Basic” Scheme and the indicated charset.
		 *
		 * @param charset The charset that must be used for the userId and password. Typically
		 *        <code>UTF-8</code> or given as the charset argument of the WWW-Authenticate header.
		 * @return The parsed credentials as described in the following.
		 *         <p>If the credentials conform to the “Basic” scheme then the respective Credentials;
		 *         otherwise:</p>
		 *         <ul>
		 *         <li>{@link CredentialsParseException.InvalidSchemeException} if other scheme given</li>
		 *         <li>{@link CredentialsParseException.DecodingFailedException} if credentials do not
		 *         conform to “Basic” scheme</li>
		 *         </ul>
		 */
		public static Function<@Nullable String, CredentialsParseResult> parse(Charset charset) {
			return s -> {
				// The limit of 2 keeps all text after the first space. Extra spaces stay in the
				// parameter and make Base64 decoding fail. The scheme name is matched
				// case-insensitively.
				String[] parts = Objects.toString(s, "").split(" ", 2);
				final String scheme = parts[0];
				if (!NAME.equalsIgnoreCase(scheme))
					return new CredentialsParseException.InvalidSchemeException(scheme);
				final String param = parts.length > 1 ? parts[1] : "";
				try {
					final String credentials = new String(Base64.getDecoder().decode(param), charset);
					// The limit of 2 keeps later colons in the password: "a:b:c" gives user-id "a"
					// and password "b:c". Text without a colon becomes the password with an empty
					// user-id.
					parts = credentials.split(":", 2);
					final boolean hasUserId = parts.length > 1;
					return new Credentials(hasUserId ? parts[0] : "", hasUserId ? parts[1] : parts[0]);
				} catch (IllegalArgumentException e) {
					return new CredentialsParseException.DecodingFailedException(param, e);
				}
			};
		}
	}

	/**
	 * Failure side of CredentialsParseResult. It is returned as a value and thrown only by
	 * orElseThrow().
	 */
	public sealed static abstract class CredentialsParseException extends Exception implements CredentialsParseResult {
		private static final long serialVersionUID = 1762328274348320493L;
		
		public final static class InvalidSchemeException extends CredentialsParseException {
			private static final long serialVersionUID = -7402140307522634479L;
			
			private final String scheme;

			public InvalidSchemeException(String scheme) {
				super("Scheme \"Basic\" is required but was \""+scheme+"\"");
				this.scheme = scheme;
			}

			public String scheme() {
				return this.scheme;
			}
		}
		
		public final static class DecodingFailedException extends CredentialsParseException {
			private static final long serialVersionUID = 3733111444148815212L;
			
			private final String credentials;

			public DecodingFailedException(String credentials, IllegalArgumentException cause) {
				super("Decoding of credentials "+credentials+" has failed.", cause);
				this.credentials = credentials;
			}

			public String credentials() {
				return this.credentials;
			}
		}

		protected CredentialsParseException(String message) {
			super(message);
		}

		protected CredentialsParseException(String message, Throwable cause) {
			super(message, cause);
		}

		@Override
		public final Credentials orElseThrow() throws CredentialsParseException {
			// The stack trace shows where parsing failed, not where orElseThrow() was called,
			// because it is filled in when the exception is created.
			throw this;
		}
		
		@Override
		public Optional<Credentials> toOptional() {
			return Optional.empty();
		}
		
		@Override
		public Try<Credentials> toTry() {
			return Try.failure(this);
		}
	}
	
	/**
	 * Sealed to the two outcomes, so the instanceof Credentials checks below cover every success.
	 */
	public static sealed interface CredentialsParseResult extends Serializable permits Credentials, CredentialsParseException {
		default CredentialsParseResult or(Supplier<? extends CredentialsParseResult> other) {
			Objects.requireNonNull(other);
			// other is called only on failure and may itself return a failure.
			return (this instanceof Credentials credentials) ? credentials : other.get();
		}
		
		default Credentials orElse(Credentials other) {
			return (this instanceof Credentials credentials) ? credentials : other;
		}
		
		default Credentials orElseGet(Supplier<? extends Credentials> other) {
			Objects.requireNonNull(other);
			return (this instanceof Credentials credentials) ? credentials : other.get();
		}
		
		Credentials orElseThrow() throws CredentialsParseException;
		
		Optional<Credentials> toOptional();
		
		Try<Credentials> toTry();
		
		default <T> T transform(Function<? super CredentialsParseResult, ? extends T> transformation) {
			return transformation.apply(this);
		}
	}
	
	public static final String NAME = "Basic";

	private BasicScheme() {
	}
}
