package fr.evdefen.client.services.imageManagement;

/**
 * Image resizing service whose call blocks until the work is done.
 */
public interface IHCMImageManagement {

	/**
	 * Resize the image (jpeg/png/webp, 8/24/32 bits) to the specified width and height.
	 * The output image format depends on output filename extension: .jpg for jpeg, .png for png, .webp for webp.<br>
	 * Warning: this function is synchronous. One other simple mode of call is asynchronous
	 * and provide other interface (Wait/Cancel)
	 *
	 * @param src			The full path of source file (not in use)
	 * @param dst			The full path of destination file
	 * @param width			The destination width of the image
	 * @param height		The destination height of the image
	 * @param keepRatio		If true, computes a layout depending on height and width but preserve image height/width ratio. Otherwise use height and width as is.
	 * @return				True on success, false on fail
	 */
	boolean resizeImage(final String src, final String dst, final int width, final int height, boolean keepRatio);
	
}
