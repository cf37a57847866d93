package fr.evdefen.client.services.imageManagement;

import com.sun.jna.platform.win32.WinNT;

/**
 * The task handle from the resize call must end with either GetResizeImageAsyncStatusAndClose or
 * Cancel; after that it must not be used.
 */
public interface IHCMImageManagementNative {

	/**
	 * Resize the image (jpeg/png/webp, 8/24/32 bits) to the specified width and height.
	 * The output image format depends on output filename extension: .jpg for jpeg, .png for png, .webp for webp.<br>
	 * Warning: this function is asynchronous. Note that the source file will be not deleted by this function.
	 *
	 * @param src			The full path of source file (not in use)
	 * @param dst			The full path of destination file
	 * @param height		The destination height of the image
	 * @param width			The destination width of the image
	 * @param keepRatio		1 to preserve the image height/width ratio, 0 otherwise
	 * @return				The handle of resizing task:
	 * 							<ul><li>&lt;=0, means fail (possible resource ressources are exausted)</li>
	 * 								<li>&gt;0, a valid handle</li></ul>
	 */
	WinNT.HANDLE HCMC_ResizeImageAsync(String src, String dst, int height, int width, byte keepRatio);

	/**
	 * Wait while a resizing task is executing on file
	 *
	 * @param hTask			The resizing task handle (got from HCMC_ResizeImageAsync call)
	 * @param timeOut		The time out (in Milisecond, 0=no timeout), the function return if the task 
	 * 						doesn't finished and timeout had passed
	 * @return				1 if the task is finished, 0 if the task is not finished and time-out
	 */
	byte HCMC_WaitResizeImageAsync(WinNT.HANDLE hTask, int timeOut);

	/**
	 * Close a resizing task if already finished
	 *
	 * @param hTask			The resizing task handle (got from HCMC_ResizeImageAsync call)
	 * @return				-1		if task finished with an executing internal error
	 * 						0		if task not finished yet
	 * 						1		if task finished with success
	 */
	byte HCMC_GetResizeImageAsyncStatusAndClose(WinNT.HANDLE hTask);

	/**
	 * Cancel a resizing task.
	 * After this operation, handle is invalid, no to be use anymore
	 *
	 * @param hTask			The resizing task handle (got from HCMC_ResizeImageAsync call)
	 */
	void HCMC_CancelResizeImageAsync(WinNT.HANDLE hTask);

}
