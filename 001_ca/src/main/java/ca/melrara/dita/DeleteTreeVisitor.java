/*
 * Deletes a directory tree from the bottom up when passed to Files.walkFileTree: each file is
 * deleted as it is visited, and each directory once its entries are gone.
 */
package ca.melrara.dita;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

final class DeleteTreeVisitor extends SimpleFileVisitor<Path> {
	@Override
	public final FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException  {
		// If listing the directory failed, that error is rethrown and ends the walk, and the
		// directory is left in place.
		if(exc == null) {
			Files.delete(dir);
			return FileVisitResult.CONTINUE;
		} else {
			throw exc;
		}
	}
	
	@Override
	public final FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException  {
		Files.delete(file);
		return FileVisitResult.CONTINUE;
	}
}
