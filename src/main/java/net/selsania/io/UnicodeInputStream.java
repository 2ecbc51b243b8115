/*
 * Reads an underlying stream with any leading byte order mark removed and reports the charset that
 * mark names. Detection runs once, on the first read, available or encoding call, and afterwards
 * every read goes through the pushback stream it creates; close goes to the base stream directly.
 */
package net.selsania.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class UnicodeInputStream extends InputStream {
	private @Nullable PushbackInputStream backed;
	private final InputStream base;
	private @Nullable Charset encoding;
	public UnicodeInputStream(InputStream base) {
		this.base = Objects.requireNonNull(base);
	}
	@Override
	public int available() throws IOException {
		return backed().available();
	}
	@Override
	public void close() throws IOException {
		base.close();		
	}
	public Optional<Charset> encoding() throws IOException {
		backed();
		return Optional.ofNullable(encoding);
	}
	@Override
	public int read() throws IOException {
		return backed().read();
	}
	@Override
	public int read(byte @NonNull [] b) throws IOException {
		return backed().read(b);
	}
	@Override
	public int read(byte @NonNull [] b, int off, int len) throws IOException {
		return backed().read(b, off, len);
	}
	/**
	 * One read of up to four bytes, which may return fewer; the bytes after the mark are pushed
	 * back. Example: four bytes with a three-byte UTF-8 mark push back one byte. At end of stream,
	 * detection sees zero bytes and nothing is pushed back.
	 */
	private synchronized PushbackInputStream backed() throws IOException {
		if (backed == null) {
			byte[] bomBuf = new byte[4];
			PushbackInputStream in = new PushbackInputStream(base, bomBuf.length);
			int read = in.read(bomBuf);
			Optional<UnicodeBOM> bom = UnicodeBOM.find(bomBuf, 0, Math.max(0, read));
			int bomLen = bom.map(UnicodeBOM::length).orElse(0);
			if (read >= 0) {
				in.unread(bomBuf, bomLen, read - bomLen);
			}
			encoding = bom.map(UnicodeBOM::charset).orElse(null);
			backed = in;
		}
		return backed;
	}
}
