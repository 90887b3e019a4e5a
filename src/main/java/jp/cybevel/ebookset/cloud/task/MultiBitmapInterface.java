/*
 * Contract with a preparation step and a position-based start step.
 */
package jp.cybevel.ebookset.cloud.task;

/**
 * マルチスレッドで通信するタスク
 */
public interface MultiBitmapInterface {
	public void startBitmap(int pos);
	public void preBitmap();
}
