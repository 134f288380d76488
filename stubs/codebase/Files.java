// Stand-in for the outside `codebase` library, written from its callers in this tree.
package codebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class Files {

	private Files() {
	}

	/** Copies the rest of the input to the output; neither stream is closed. */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}

	/** Renames a file, replacing an existing target. */
	public static void renameFile(String from, String to) throws IOException {
		java.nio.file.Files.move(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes a file if it exists. */
	public static void deleteFile(String path) throws IOException {
		java.nio.file.Files.deleteIfExists(Paths.get(path));
	}
}
