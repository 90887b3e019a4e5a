/*
 * Holds a pen's color number and stroke width as public fields.
 */
package jp.cybevel.ebookset.cloud.view.viewdata;

public class PenSetting {
	/** color number */
	public int color;

	/** width */
	public int width;

	public PenSetting(int cl, int wd) {
		color = cl;
		width = wd;
	}
}
