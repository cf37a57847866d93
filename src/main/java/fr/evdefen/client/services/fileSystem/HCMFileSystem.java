/*
 * Wraps drive, delete and move operations on Windows paths: removable-drive checks go through the
 * injected native library, while delete and move go through Kernel32. Native failures are turned
 * into Win32Exception, built from the last Windows error code.
 */
package fr.evdefen.client.services.fileSystem;

import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.ptr.IntByReference;

import fr.evdefen.client.services.IKernel32;

import java.io.File;
import java.io.IOException;

public class HCMFileSystem implements IHCMFileSystem {

	private final IHCMFileSystemNative hcmFileSystemNative;
	private final IKernel32 kernel32;

	public HCMFileSystem(IHCMFileSystemNative hcmFileSystemNative, IKernel32 kernel32) {
		this.hcmFileSystemNative = hcmFileSystemNative;
		this.kernel32 = kernel32;
	}

	@Override
	public boolean isRemovableDrive(String driveLetter) {
		// Starts at 0, so the result stays false unless the native call writes a nonzero value.
		IntByReference isRemovableDrive = new IntByReference(0);
		// Keeps only the first two characters, so "D:\\" becomes "D:"; a string shorter than two
		// characters throws StringIndexOutOfBoundsException.
		hcmFileSystemNative.HCMC_IsRemovableDrive(driveLetter.substring(0, 2), isRemovableDrive);
		return isRemovableDrive.getValue()!=0;
	}

	@Override
	public void deleteFile(File file) throws IOException, InterruptedException {
		if(!kernel32.DeleteFileW(file.getAbsolutePath())) {
			// GetLastError is read right after the failed call, before any other Win32 call can
			// overwrite the error code.
			throw new Win32Exception(kernel32.GetLastError());
		}
	}

	@Override
	public void moveFile(File sourceFile, File targetFile) throws IOException, InterruptedException {
		if(!kernel32.MoveFileW(sourceFile.getAbsolutePath(), targetFile.getAbsolutePath())) {
			throw new Win32Exception(kernel32.GetLastError());
		}
	}
}
