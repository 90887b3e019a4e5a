package jp.cybevel.ebookset.cloud.task;

/**
 * マルチスレッドで通信するタスク
 */
public interface MultiFlipInterface {
	//画像のストリームでダウンロード
	public static final int MSG_IMG_STREAM = 1;
	//画像のキャッシュでダウンロード
	public static final int MSG_IMG_CACHE = 2;
	//再試行メッセージ
	public static final int MSG_RETRY = 1001;
	//次のファイルに移行
	public static final int MSG_NEXT = 1002;
	//ちゃんとダウンローできているかをチェック
	public abstract int checkFlip();
	//開始
	public abstract void startFlip(int dlCnt);
	//中断
	public abstract void intgerrupt();
	//開始前前処理
	public abstract void preFlip();
}
