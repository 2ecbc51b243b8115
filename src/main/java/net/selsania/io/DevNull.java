/*
 * A channel that stores nothing: reads always report end of stream, writes consume no bytes and
 * report zero written, size and position stay at 0, and position and truncate return the same
 * instance. It is always open and close has no effect, so one instance can be reused.
 */
package net.selsania.io;

import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.InterruptibleChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SeekableByteChannel;

public record DevNull() implements InterruptibleChannel, SeekableByteChannel, GatheringByteChannel, ScatteringByteChannel {
	private static final int EOF = -1;
	@Override
	public void close() {
		//Nothing to do
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public long position() {
		return 0L;
	}

	@Override
	public DevNull position(long newPosition) {
		return this;
	}

	@Override
	public int read(ByteBuffer dst) {
		return EOF;
	}

	@Override
	public long read(ByteBuffer[] dsts) {
		return EOF;
	}

	@Override
	public long read(ByteBuffer[] dsts, int offset, int length) {
		return EOF;
	}

	@Override
	public long size() {
		return 0L;
	}

	@Override
	public DevNull truncate(long size) {
		return this;
	}

	/**
	 * The source buffer is left untouched; its position does not advance.
	 */
	@Override
	public int write(ByteBuffer src) {
		return 0;
	}

	@Override
	public long write(ByteBuffer[] srcs) {
		return 0L;
	}

	@Override
	public long write(ByteBuffer[] srcs, int offset, int length) {
		return 0L;
	}
}
