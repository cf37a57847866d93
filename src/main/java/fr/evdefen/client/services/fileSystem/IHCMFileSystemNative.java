package fr.evdefen.client.services.fileSystem;

import com.sun.jna.ptr.IntByReference;

/**
 * Binding to the native library; the method name must match the exported function exactly.
 */
public interface IHCMFileSystemNative {

	/**
	 * Checks if a drive is removable.
	 *
	 * @param drive Pointer to drive string.
	 * @param isRemovable Pointer to return value (0=false,1=true).
	 * @return An ErrorCode value.
	 */
	byte HCMC_IsRemovableDrive(String drive, IntByReference isRemovable);

}
