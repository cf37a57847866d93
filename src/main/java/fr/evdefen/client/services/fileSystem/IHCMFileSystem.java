package fr.evdefen.client.services.fileSystem;

import java.io.File;
import java.io.IOException;

/**
 * File operations that callers use through this interface, so the native implementation can be
 * replaced.
 */
public interface IHCMFileSystem {

	/**
	 * Checks if a drive is removable.
	 *
	 * @param driveLetter The drive letter (ex: "D:\\").
	 * @return True if the drive is removable (like USB key), false otherwise.
	 */
	boolean isRemovableDrive(String driveLetter);

	/**
	 * Deletes a file.
	 *
	 * @param file The file to delete.
	 * @throws IOException If an I/O error occurred.
	 * @throws InterruptedException If the current thread is interrupted.
	 */
	void deleteFile(File file) throws IOException, InterruptedException;

	/**
	 * Moves a file.
	 *
	 * @param sourceFile The file to move.
	 * @param targetFile The destination file.
	 * @throws IOException If an I/O error occurred.
	 * @throws InterruptedException If the current thread is interrupted.
	 */
	void moveFile(File sourceFile, File targetFile) throws IOException, InterruptedException;

}
