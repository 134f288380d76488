// Stand-in for the outside `codebase` library, written from its callers in this tree.
package codebase;

import java.nio.file.Paths;

public final class Filenames {

	private Filenames() {
	}

	/** The file name without its folder and extension, e.g. "a/b/plan.lpf" gives "plan". */
	public static String getBaseName(String path) {
		String name = Paths.get(path).getFileName().toString();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
