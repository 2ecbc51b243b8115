/*
 * Holds a sequence of bytes in a private array that is never written after construction. Factories
 * copy their input or build a fresh array, accessors return clones or read-only wrappers, and
 * every transforming method works on a clone and returns a new ByteData. Equality and hashing
 * follow the contents, and natural ordering is signed lexicographic. IndexRange values turn a
 * range into indices clamped to a given array length, which the comparing, searching, sorting and
 * copying methods pass to java.util.Arrays; Collector gathers bytes into a ByteData.
 */
package net.selsania.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class ByteData implements Comparable<ByteData>, Serializable {
	/**
	 * Maps one byte to another; andThen applies this mapping first, and compose applies before
	 * first.
	 */
	@FunctionalInterface
	public interface ByteMapping {
		default ByteMapping andThen(ByteMapping after) {
	        Objects.requireNonNull(after);
	        return (byte b) -> after.apply(apply(b));
	    }
		byte apply(byte b);
		default ByteMapping compose(ByteMapping before) {
	        Objects.requireNonNull(before);
	        return (byte b) -> apply(before.apply(b));
	    }
		static ByteMapping identity() {
	        return (byte b) -> b;
	    }
	}
	/**
	 * Growable byte buffer starting at 8192 bytes by default; the overrides drop the IOException
	 * that the inherited close, flush and write(byte[]) declare, so callers need no try blocks.
	 */
	public static final class Collector extends ByteArrayOutputStream {
		public Collector() {
			super(8192);
		}
		public Collector(int initialSize) {
			super(initialSize);
		}
		public void add(int b) {
			write(b);
		}
		@Override
		public void close() {
			try {
				super.close();
			} catch (IOException e) {
				//NOP
			}
		}
		/**
		 * Appends the first count bytes of other's buffer, read directly through the inherited
		 * fields; only this collector's lock is held, not other's.
		 */
		public synchronized void combine(Collector other) {
			write(other.buf, 0, other.count);
		}
		@Override
		public void flush() {
			try {
				super.flush();
			} catch (IOException e) {
				//NOP
			}
		}
		/**
		 * Copies the current contents, so later writes do not change the returned ByteData.
		 */
		public ByteData toByteData() {
			return new ByteData(super.toByteArray());
		}
		/**
		 * Reads the live buffer up to the current count without copying it.
		 */
		public synchronized InputStream toInputStream() {
			return new ByteArrayInputStream(buf, 0, count);
		}
		@Override
		public void write(byte @NonNull [] b) {
			try {
				super.write(b);
			} catch (IOException e) {
				//NOP
			}
		}
	}
	@FunctionalInterface
	public interface IndexedByteMapping {
		default IndexedByteMapping andThen(IndexedByteMapping after) {
	        Objects.requireNonNull(after);
	        return (int index, byte b) -> after.apply(index, apply(index, b));
	    }
		byte apply(int index, byte b);
		default IndexedByteMapping compose(IndexedByteMapping before) {
	        Objects.requireNonNull(before);
	        return (int index, byte b) -> apply(index, before.apply(index, b));
	    }
		static IndexedByteMapping identity() {
	        return (int index, byte b) -> b;
	    }
	}
	@FunctionalInterface
	public interface IndexedByteSupplier {
		byte getAt(int index);
	}
	/**
	 * Describes a range without knowing the array; each method clamps against the length passed
	 * in, so a range past the end selects fewer bytes instead of throwing.
	 */
	public sealed interface IndexRange extends Serializable {
		int fromInclusive(int arrayLength);
		int toExclusive(int arrayLength);
		record FromTo(int from, int to) implements IndexRange {
			public FromTo {
				// Requires 0 <= from <= to, and the Integer.MAX_VALUE bound lets any non-negative
				// to pass. Example: FromTo(2, 10) on a 5-byte array gives indices 2 to 5.
				Objects.checkFromToIndex(from, to, Integer.MAX_VALUE);
			}
			@Override
			public String toString() {
				return "[" + from + ".." + to + ")";
			}
			@Override
			public int fromInclusive(int arrayLength) {
				return Math.min(from, arrayLength);
			}
			@Override
			public int toExclusive(int arrayLength) {
				return Math.min(to, arrayLength);
			}
		}
		record OfLenght(int length) implements IndexRange {
			public OfLenght {
				if (length < 0) {
					throw new IllegalArgumentException("Length cannot be less than zero.");
				}
			}
			@Override
			public String toString() {
				return "[0.." + length + ")";
			}
			@Override
			public int fromInclusive(int arrayLength) {
				return 0;
			}
			@Override
			public int toExclusive(int arrayLength) {
				// Example: OfLenght(8) on a 5-byte array selects indices 0 to 5.
				return Math.min(length, arrayLength);
			}
		}
		record OfOffsetAndLenght(int offset, int length) implements IndexRange {
			public OfOffsetAndLenght {
				if (offset < 0) {
					throw new IllegalArgumentException("Offset cannot be less than zero.");
				}
				if (length < 0) {
					throw new IllegalArgumentException("Length cannot be less than zero.");
				}
			}
			@Override
			public String toString() {
				// The sum is widened to long so a large offset plus length prints without int
				// overflow.
				return "[" + offset + ".." + (offset + (long) length) + ")";
			}
			@Override
			public int fromInclusive(int arrayLength) {
				return Math.min(offset, arrayLength);
			}
			@Override
			public int toExclusive(int arrayLength) {
				// Adding at most arrayLength - offset keeps the end inside the array without
				// overflow. Example: offset 3, length 10 on 5 bytes gives 3 + min(10, 2) = 5;
				// offset 7 gives from 5 and to 7 + min(10, -2) = 5, an empty range.
				return offset + Math.min(length, arrayLength - offset);
			}
		}
	}
	public static final ByteData EMPTY = new ByteData(new byte[0]);
	@java.io.Serial
    private static final long serialVersionUID = 8566642099423128056L;
	private final byte[] value;
	
	private ByteData(byte[] value) {
		this.value = Objects.requireNonNull(value);
	}
	/**
	 * Meaningful only if the bytes are sorted in signed order; returns the index found or, if
	 * absent, -(insertion point) - 1.
	 */
	public int binarySearch(byte key) {
		return Arrays.binarySearch(value, key);
	}
	/**
	 * The returned index counts from the start of the whole array, not from the range.
	 */
	public int binarySearch(byte key, IndexRange range) {
		return Arrays.binarySearch(value, range.fromInclusive(value.length), range.toExclusive(value.length), key);
	}
	public byte byteAt(int index) {
		return value[index];
	}
	/**
	 * Signed lexicographic order: the first differing byte decides, and a proper prefix sorts
	 * first, so {1} is less than {1, 0}.
	 */
	public int compare(byte[] other) {
		return Arrays.compare(value, other);
	}
	public int compare(ByteData other) {
		return Arrays.compare(value, other.value);
	}
	public int compare(IndexRange range, IndexRange otherRange, byte... other) {
		return Arrays.compare(value, range.fromInclusive(value.length), range.toExclusive(value.length),
				other, otherRange.fromInclusive(other.length), otherRange.toExclusive(other.length));
	}
	public int compare(IndexRange range, IndexRange otherRange, ByteData other) {
		return compare(range, otherRange, other.value);
	}
	/**
	 * Consistent with equals, since Arrays.compare returns 0 exactly when the contents are equal.
	 */
	@Override
	public int compareTo(ByteData other) {
		return compare(other);
	}
	/**
	 * Bytes compare as 0 to 255, so a byte -1 (0xFF) sorts after 1 here while it sorts before 1 in
	 * compare.
	 */
	public int compareUnsigned(byte[] other) {
		return Arrays.compareUnsigned(value, other);
	}
	public int compareUnsigned(ByteData other) {
		return compareUnsigned(other.value);
	}
	public int compareUnsigned(IndexRange range, IndexRange otherRange, byte... other) {
		return Arrays.compareUnsigned(value, range.fromInclusive(value.length), range.toExclusive(value.length),
				other, otherRange.fromInclusive(other.length), otherRange.toExclusive(other.length));
	}
	public int compareUnsigned(IndexRange range, IndexRange otherRange, ByteData other) {
		return compareUnsigned(range, otherRange, other.value);
	}
	public ByteData copyOf(IndexRange range) {
		return new ByteData(Arrays.copyOfRange(value, range.fromInclusive(value.length), range.toExclusive(value.length)));
	}
	/**
	 * Truncates or pads with zero bytes to newLength; a negative length throws
	 * NegativeArraySizeException.
	 */
	public ByteData copyOf(int newLength) {
		return new ByteData(Arrays.copyOf(value, newLength));
	}
	/**
	 * Copies straight from the internal array, so out-of-range positions throw as System.arraycopy
	 * does.
	 */
	public void copyTo(int srcPos, byte[] dest, int destPos, int length) {
		System.arraycopy(value, srcPos, dest, destPos, length);
	}
	@Override
	public boolean equals(@Nullable Object obj) {
		return this == obj || (obj instanceof ByteData other && isEqualTo(other));
	}
	/**
	 * Keeps the length and sets every byte to b; the clone only supplies an array of the right
	 * size.
	 */
	public ByteData filled(byte b) {
		byte[] newData = value.clone();
		Arrays.fill(newData, b);
		return new ByteData(newData);
	}
	public ByteData filled(IndexRange range, byte b) {
		byte[] newData = value.clone();
		Arrays.fill(newData, range.fromInclusive(value.length), range.toExclusive(value.length), b);
		return new ByteData(newData);
	}
	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}
	public boolean isEmpty() {
		return value.length == 0;
	}
	public boolean isEqualTo(byte... other) {
		return Arrays.equals(value, other);
	}
	public boolean isEqualTo(ByteData other) {
		return isEqualTo(other.value);
	}
	public boolean isEqualTo(IndexRange range, IndexRange otherRange, byte... other) {
		return Arrays.equals(value, range.fromInclusive(value.length), range.toExclusive(value.length),
				other, otherRange.fromInclusive(other.length), otherRange.toExclusive(other.length));
	}
	public boolean isEqualTo(IndexRange range, IndexRange otherRange, ByteData other) {
		return isEqualTo(range, otherRange, other.value);
	}
	public int length() {
		return value.length;
	}
	public ByteData mapBytes(ByteMapping mapping) {
		byte[] newData = new byte[value.length];
		for (int index = 0; index < value.length; index++) {
			newData[index] = mapping.apply(value[index]);
		}
		return new ByteData(newData);
	}
	public ByteData mapBytes(IndexedByteMapping mapping) {
		byte[] newData = new byte[value.length];
		for (int index = 0; index < value.length; index++) {
			newData[index] = mapping.apply(index, value[index]);
		}
		return new ByteData(newData);
	}
	/**
	 * Returns the first index where the bytes differ, the shorter length if one is a prefix of the
	 * other, or -1 if they are equal.
	 */
	public int mismatch(byte... other) {
		return Arrays.mismatch(value, other);
	}
	public int mismatch(ByteData other) {
		return mismatch(other.value);
	}
	/**
	 * The index returned counts from the start of each range, not from the start of the arrays.
	 */
	public int mismatch(IndexRange range, IndexRange otherRange, byte... other) {
		return Arrays.mismatch(value, range.fromInclusive(value.length), range.toExclusive(value.length),
				other, otherRange.fromInclusive(other.length), otherRange.toExclusive(other.length));
	}
	public int mismatch(IndexRange range, IndexRange otherRange, ByteData other) {
		return mismatch(range, otherRange, other.value);
	}
	public ByteData parallelSorted() {
		byte[] newData = value.clone();
		Arrays.parallelSort(newData);
		return new ByteData(newData);
	}
	public ByteData parallelSorted(IndexRange range) {
		byte[] newData = value.clone();
		Arrays.parallelSort(newData, range.fromInclusive(value.length), range.toExclusive(value.length));
		return new ByteData(newData);
	}
	public ByteData sorted() {
		byte[] newData = value.clone();
		Arrays.sort(newData);
		return new ByteData(newData);
	}
	public ByteData sorted(IndexRange range) {
		byte[] newData = value.clone();
		Arrays.sort(newData, range.fromInclusive(value.length), range.toExclusive(value.length));
		return new ByteData(newData);
	}
	/**
	 * Each byte is sign-extended, so 0xFF appears as -1 in the stream.
	 */
	public IntStream stream() {
        return IntStream.range(0, value.length).map(i -> value[i]);
    }
	public String toBase64String() {
		return Base64.getEncoder().encodeToString(value);
	}
	public byte[] toByteArray() {
		return value.clone();
	}
	/**
	 * Wraps the internal array without copying; the read-only view keeps callers from writing into
	 * it.
	 */
	public ByteBuffer toByteBuffer() {
		return ByteBuffer.wrap(value).asReadOnlyBuffer();
	}
	public String toHexString() {
		return HexFormat.of().formatHex(value);
	}
	public InputStream toInputStream() {
		return new ByteArrayInputStream(value);
	}
	@Override
	public String toString() {
		return Arrays.toString(value);
	}
	public <R> R transform(Function<? super ByteData, ? extends R> transformation) {
		return transformation.apply(this);
	}
	public byte[] value() {
		return value.clone();
	}
	/**
	 * Re-applies the constructor's null check to the deserialized array.
	 */
	@java.io.Serial
    private Object readResolve() {
        return new ByteData(Objects.requireNonNull(value));
    }
	public static ByteData filled(int length, byte value) {
		byte[] data = new byte[length];
		Arrays.fill(data, value);
		return new ByteData(data);
	}
	/**
	 * The supplier is called once per index, in order from 0 to length - 1.
	 */
	public static ByteData filled(int length, IndexedByteSupplier byteSupplier) {
		byte[] data = new byte[length];
		for (int index = 0; index < data.length; index++) {
			data[index] = byteSupplier.getAt(index);
		}
		return new ByteData(data);
	}
	public static ByteData fromAllBytesOf(Path file) throws IOException {
		return new ByteData(Files.readAllBytes(file));
	}
	public static ByteData fromBase64String(String encoded) throws IllegalArgumentException {
		return new ByteData(Base64.getDecoder().decode(encoded));
	}
	public static ByteData fromByteArray(byte... value) {
		return new ByteData(value.clone());
	}
	/**
	 * The range is clamped against value.length, so it may select fewer bytes than asked for.
	 */
	public static ByteData fromByteArray(byte[] value, IndexRange range) {
		return new ByteData(Arrays.copyOfRange(value, range.fromInclusive(value.length), range.toExclusive(value.length)));
	}
	public static ByteData fromByteArray(byte[] value, int length) {
		return new ByteData(Arrays.copyOf(value, length));
	}
	/**
	 * Consumes the buffer's remaining bytes, leaving its position at its limit.
	 */
	public static ByteData fromByteBuffer(ByteBuffer buffer) {
		int remaining = buffer.remaining();
		byte[] value = new byte[remaining];
		buffer.get(value);
		return new ByteData(value);
	}
	/**
	 * Needs an even number of hex digits, in either case; otherwise HexFormat throws
	 * IllegalArgumentException.
	 */
	public static ByteData fromHexString(String encoded) throws IllegalArgumentException {
		return new ByteData(HexFormat.of().parseHex(encoded));
	}
}
