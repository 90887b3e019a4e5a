/*
 * Open, close and animated-close actions for a screen's menu dialog.
 */
package jp.cybevel.ebookset.app1.creatine7;

public interface EBookMenuInterface {
    public void openMenuDialog();
    public void closeMenuDialog();
    public void closeMenuDialogAni();
}
