/*
 * Lists the byte order marks of five Unicode encodings, each computed by encoding U+FEFF in its
 * charset, and finds which one starts a byte array.
 */
package net.selsania.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public enum UnicodeBOM {
	UTF_16BE(StandardCharsets.UTF_16BE),
	UTF_16LE(StandardCharsets.UTF_16LE),
	UTF_32BE(Charset.forName("UTF-32BE")),
	UTF_32LE(Charset.forName("UTF-32LE")),
	UTF_8(StandardCharsets.UTF_8);
	private final byte[] bytes;
	private final Charset charset;
	private UnicodeBOM(Charset charset) {
		this.charset = charset;
		bytes = "\uFEFF".getBytes(charset);
	}
	public byte[] bytes() {
		return bytes.clone();
	}
	public Charset charset() {
		return charset;
	}
	public int length() {
		return bytes.length;
	}
	/**
	 * Throws if off and len fall outside bom; a mark longer than len never matches.
	 */
	private boolean match(byte[] bom, int off, int len) {
		Objects.checkFromIndexSize(off, len, bom.length);
		return len >= bytes.length && Arrays.equals(bytes, 0, bytes.length, bom, off, off + bytes.length);
	}
	public static Optional<UnicodeBOM> find(byte[] bom, int off, int len) {
		// UTF-32 marks are tried first because the UTF-32LE mark begins with the UTF-16LE mark;
		// fewer than two bytes can match no mark.
		return len < 2 ? Optional.empty() : Stream.of(UTF_32BE, UTF_32LE, UTF_16BE, UTF_16LE, UTF_8)
				.filter(value -> value.match(bom, off, len))
				.findFirst();
	}
}
