/*
 * Offers a blocking image resize on top of the native asynchronous one: start the task, wait for
 * it, then read its status, which also closes the task handle.
 */
package fr.evdefen.client.services.imageManagement;

import com.sun.jna.platform.win32.WinNT;

public class HCMImageManagement implements IHCMImageManagement {

	private final IHCMImageManagementNative hcmImageManagementNative;

	public HCMImageManagement(IHCMImageManagementNative hcmImageManagementNative) {
		this.hcmImageManagementNative = hcmImageManagementNative;
	}

	@Override
	public boolean resizeImage(String src, String dst, int width, int height, boolean keepRatio) {
		// The native signature takes height before width, so the arguments are reordered here;
		// keepRatio becomes 1 or 0.
		WinNT.HANDLE hTask = hcmImageManagementNative.HCMC_ResizeImageAsync(src, dst, height, width, (byte)(keepRatio?1:0));
		hcmImageManagementNative.HCMC_WaitResizeImageAsync(hTask, -1);
		// Only status 1 means success; -1 (error) and 0 (not finished) both return false, and the
		// handle is closed by this call.
		return hcmImageManagementNative.HCMC_GetResizeImageAsyncStatusAndClose(hTask)==1;
	}
}
