/*
 * Owns a temporary file or directory and deletes it when closed, which suits try-with-resources.
 * The static factories create the path through Files.createTempFile or createTempDirectory and
 * wrap it; clear deletes a directory tree, and close also removes a plain file.
 */
package net.selsania.io;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

import net.selsania.util.Try;

public record TempPath(Path path) implements Closeable {
	public TempPath {
		Objects.requireNonNull(path);
	}
	public void clear() throws IOException {
		// A regular file or a missing path is left alone here; only close deletes a file.
		if (!Files.isDirectory(path)) {
			return;
		}
		try (Stream<Path> files = Files.walk(path)) {
			// Reverse path order puts each child before its parent, so directories are empty when
			// deleted; Files.walk includes the start path, so the directory itself goes too. The
			// first failed deletion stops the stream through findAny and is rethrown as an
			// IOException, wrapped if it is not one already.
			files.sorted(Comparator.reverseOrder())
			.map(file -> Try.ofFailable(() -> Files.deleteIfExists(file)))
			.filter(Try::isFailure).findAny().orElseGet(() -> Try.of(Boolean.TRUE))
			.orElseThrow(e -> e instanceof IOException ioe ? ioe : new IOException(e));
		}		
	}
	@Override
	public void close() throws IOException {
		clear();
		Files.deleteIfExists(path);		
	}
	public Path toPath() {
		return path;
	}
	@Override
	public String toString() {
		return path.toString();
	}
	public <R> R transform(Function<? super TempPath, ? extends R> transformation) {
		return transformation.apply(this);
	}
	public static TempPath createTempDirectory(Path dir, String prefix, FileAttribute<?>... attrs) throws IOException {
		return new TempPath(Files.createTempDirectory(dir, prefix, attrs));
	}
	public static TempPath createTempDirectory(String prefix, FileAttribute<?>... attrs) throws IOException {
		return new TempPath(Files.createTempDirectory(prefix, attrs));
	}
	public static TempPath createTempFile(Path dir, String prefix, String suffix, FileAttribute<?>... attrs) throws IOException {
		return new TempPath(Files.createTempFile(dir, prefix, suffix, attrs));
	}
	public static TempPath createTempFile(String prefix, String suffix, FileAttribute<?>... attrs) throws IOException {
		return new TempPath(Files.createTempFile(prefix, suffix, attrs));
	}
}
