/*
 * Shows an image in an ImageView through an explicit transform matrix, and refits it whenever the
 * view lays out or a new bitmap, drawable or resource is set. Each refit runs through init(),
 * which resets the matrices and calls matrixTurning() to clamp offsets, cap the scale at the
 * viewer's maximum, and fill and center small images. It then calls setImagePit() to shrink an
 * oversized image to fit and center it. Both passes share the matrix field and record the
 * displayed size they produced. The view registers itself as its own touch listener but consumes
 * no touch events.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class ViewTouchImageFix extends ImageView implements View.OnTouchListener {
	private static final String TAG = ("ViewTouchImageFix");
	private final long TIMEGAP = 250;

	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;

	/**
	 * Displayed image size in pixels after the fit done by setImagePit(), truncated to int.
	 */
	private int mDefWidth;
	private int mDefHeight;

	/**
	 * Displayed image size in pixels computed by the last matrixTurning() pass.
	 */
	private int mImgWidth;
	private int mImgHeight;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * Copy of the last matrix produced by matrixTurning(), read back as the fallback state when
	 * the scale exceeds the maximum.
	 */
	private Matrix savedMatrix2 = new Matrix();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	private long mLastTouchTime = -1;
	private boolean isInit = false;

	private Paint mFilterPaint;
	private Context mContext;

	public ViewTouchImageFix(Context context) {
		this(context, null);
	}

	public ViewTouchImageFix(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	Bitmap mBitmap;
	public ViewTouchImageFix(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		// Without the MATRIX scale type the ImageView ignores setImageMatrix(), so none of the
		// fits computed here would take effect.
		setScaleType(ScaleType.MATRIX);
		filterInit();
		mContext = context;
	}

	private void filterInit() {
		// 拡大縮小時にアンチエイリアスをかけるか
		mFilterPaint = new Paint();
		mFilterPaint.setAntiAlias(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		EBookUtil.LogI(TAG, "onLayout");
		// init() runs after super.onLayout so that getWidth() and getHeight() report the laid-out
		// size the fit depends on.
		super.onLayout(changed, left, top, right, bottom);
		// 初期化
		init();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		EBookUtil.LogI(TAG, "setImageBitmap");
		mBitmap = bm;
		super.setImageBitmap(bm);
		// 画像変更時に再び初期化
		isInit = false;
		init();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		EBookUtil.LogI(TAG, "setImageDrawable");
		super.setImageDrawable(drawable);
		// 画像変更時に再び初期化
		isInit = false;
		init();
	}

	@Override
	public void setImageResource(int resId) {
		EBookUtil.LogI(TAG, "setImageResource");
		super.setImageResource(resId);
		// 画像変更時に再び初期化
		isInit = false;
		init();
	}

	protected void init() {
		// Fresh identity matrices drop any earlier transform, so savedMatrix2 also starts at scale
		// 1 and offset 0 when matrixTurning() reads it as the previous state.
		matrix = null;
		savedMatrix = null;
		savedMatrix2 = null;
		matrix = new Matrix();
		savedMatrix = new Matrix();
		savedMatrix2 = new Matrix();
		matrixTurning(matrix, this);
		// Applies the clamped matrix, which setImagePit() then replaces with the fitted one; with
		// no drawable both passes return early and the identity matrix stays applied.
		setImageMatrix(matrix);
		setImagePit();
	}

	/**
	 * Starts from the current matrix scale and resets the offset to 0. If the image exceeds the
	 * view on either side, it scales uniformly by the ratio of the side matching its orientation,
	 * then uses the other side if that still overflows. Example: view 1000x500 and image 1200x1000
	 * (landscape) give 1000/1200 ≈ 0.833; the height of 833 overflows 500, so the scale becomes
	 * 500/1000 = 0.5.
	 */
	public void setImagePit() {

		// ImageViewとMatrixのValuesを取得
		float[] value = new float[9];
		matrix.getValues(value);

		// 画面サイズ
		int bmpWidth;
		int bmpHeight;
		// Before the first layout these are 0, so an oversized image gets scale 0 here; the init()
		// call from onLayout recomputes the fit with the real size.
		bmpWidth = getWidth();
		bmpHeight = getHeight();

		// 画像サイズ
		int drawableW;
		int drawableH;

		Drawable drawable = getDrawable();
		if (null == drawable) {
			// ERROR
			return;
		} else {
			drawableW = drawable.getIntrinsicWidth();
			drawableH = drawable.getIntrinsicHeight();
		}

		// 変更前の画像サイズ
		float oldDrawW = drawableW;
		float oldDrawH = drawableH;

		// 変更前のImageViewとMatrixの比率
		float oldScaleX = value[Matrix.MSCALE_X];
		float oldScaleY = value[Matrix.MSCALE_Y];

		// これから変更するImageViewとMatrixの比率
		float scaleX = 0;
		float scaleY = 0;

		// ImageViewとMatrix X,Yの変更時に使う
		value[Matrix.MTRANS_X] = 0;
		value[Matrix.MTRANS_Y] = 0;

		// 画像のほうが大きい場合（画面に収める）
		if (drawableW > bmpWidth || drawableH > bmpHeight) {

			// Square images count as landscape and are fitted by width first.
			boolean isPort = false;
			// 縦長か横長か
			if (drawableW < drawableH) {
				// 縦長画像
				isPort = true;
			} else {
				isPort = false;
			}

			// TRUE of width is replaced in the consideration, 比例
			if (isPort == false) {
				scaleX = bmpWidth / oldDrawW;
				value[Matrix.MSCALE_X] = scaleX;
				value[Matrix.MSCALE_Y] = scaleX;
			}
			if (isPort == true) {
				scaleY = bmpHeight / oldDrawH;
				value[Matrix.MSCALE_X] = scaleY;
				value[Matrix.MSCALE_Y] = scaleY;
			}

			int tmpW = (int) (oldDrawW * value[Matrix.MSCALE_X]);
			int tmpH = (int) (oldDrawH * value[Matrix.MSCALE_Y]);

			if (tmpW > bmpWidth) {
				scaleX = bmpWidth / oldDrawW;
				value[Matrix.MSCALE_X] = scaleX;
				value[Matrix.MSCALE_Y] = scaleX;
			}
			if (tmpH > bmpHeight) {
				scaleY = bmpHeight / oldDrawH;
				value[Matrix.MSCALE_X] = scaleY;
				value[Matrix.MSCALE_Y] = scaleY;
			}

		}

		// X
		float afterDrawW = oldDrawW * value[Matrix.MSCALE_X];
		// Y
		float afterDrawH = oldDrawH * value[Matrix.MSCALE_Y];

		int intImageWidthAfter = (int) (afterDrawW);
		int intImageHeightAfter = (int) (afterDrawH);

		// 変更後の画像サイズがImageViewより小さければセンタリングする
		if (intImageWidthAfter < bmpWidth) {
			value[Matrix.MTRANS_X] = bmpWidth / 2f - intImageWidthAfter / 2f;
		}
		// 変更後の画像サイズがImageViewより小さければセンタリングする
		if (intImageHeightAfter < bmpHeight) {
			// Example: view 1080x1920 and image 2000x1000 scale by 0.54 to 1080x540, so the Y
			// offset is 960 - 270 = 690 while the X offset stays 0.
			value[Matrix.MTRANS_Y] = bmpHeight / 2f - intImageHeightAfter / 2f;
		}

		// 変更したものをmatrix に再度セットする
		matrix.setValues(value);
		setImageMatrix(matrix);

		// If the image already fit the view, the scale recorded here is the one matrixTurning()
		// chose.
		mDefWidth = intImageWidthAfter;
		mDefHeight = intImageHeightAfter;
	}

	// 二点のタッチ間の距離
	private float spacing(MotionEvent event) {
		// Reads pointer indices 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 二点のタッチの中点
	private void midPoint(PointF point, MotionEvent event) {
		// Has the same two-pointer requirement as spacing(); the result is written into the
		// supplied point rather than returned.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	boolean mIsMoved = false;
	boolean mIsShow = false;
	/**
	 * Returning false leaves every touch unconsumed, so in this class the matrix only changes
	 * through init().
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	// タッチ中の表示状態を修正
	private void matrixTurning(Matrix value, ImageView imageView) {
		// ImageViewとMatrixのValuesを取得
		float[] valueMatrix = new float[9];
		// Corrects the given matrix in place. It clamps the offset so the scaled image leaves no
		// gap at the edges and restores the saved previous values when the scale exceeds the
		// viewer's maximum. It then enlarges an image that is smaller than the view on both axes
		// and centers any axis still smaller than the view.
		value.getValues(valueMatrix);

		// Prev
		float[] valueMatrixPrev = new float[9];
		savedMatrix2.getValues(valueMatrixPrev);

		// 画面サイズ
		int bmpWidth;
		int bmpHeight;
		bmpWidth = imageView.getWidth();
		bmpHeight = imageView.getHeight();

		// 画像サイズ
		int drawableW;
		int drawableH;

		Drawable drawable = imageView.getDrawable();
		if (null == drawable) {
			// ERROR
			return;
		} else {
			drawableW = drawable.getIntrinsicWidth();
			drawableH = drawable.getIntrinsicHeight();
		}
		// 変更後の画像サイズ
		float afterDrawW = drawableW * valueMatrix[Matrix.MSCALE_X];
		float afterDrawH = drawableH * valueMatrix[Matrix.MSCALE_Y];

		// 変更後の画像サイズ
		int intImageWidthAfter = (int) (afterDrawW);
		int intImageHeightAfter = (int) (afterDrawH);

		// 右端を越えてスクロールした場合
		if (valueMatrix[Matrix.MTRANS_X] < bmpWidth - (intImageWidthAfter)) {
			// 右端にスクロールを戻す
			valueMatrix[Matrix.MTRANS_X] = bmpWidth - (intImageWidthAfter);
		}
		if (valueMatrix[Matrix.MTRANS_Y] < bmpHeight - (intImageHeightAfter)) {
			// 下にスクロールを戻す
			valueMatrix[Matrix.MTRANS_Y] = bmpHeight - (intImageHeightAfter);
		}

		// 左端・上端を越えてスクロールした場合
		if (valueMatrix[Matrix.MTRANS_X] > 0) {
			// The lower bound is applied before the upper bound of 0, so an image narrower than
			// the view ends with offset 0 and is centered further down.
			valueMatrix[Matrix.MTRANS_X] = 0;
		}
		if (valueMatrix[Matrix.MTRANS_Y] > 0) {
			valueMatrix[Matrix.MTRANS_Y] = 0;
		}

		// 最大拡大率の設定 pinch
		if (EBookDataViewer.getIns() != null && (valueMatrix[Matrix.MSCALE_X] > EBookDataViewer.getIns().getScaleMax() || valueMatrix[Matrix.MSCALE_Y] > EBookDataViewer.getIns()
				.getScaleMax())) {
			// Scale and offset are restored together so that both come from the same earlier
			// state; a null viewer instance skips the cap entirely.
			valueMatrix[Matrix.MSCALE_X] = valueMatrixPrev[Matrix.MSCALE_X];
			valueMatrix[Matrix.MSCALE_Y] = valueMatrixPrev[Matrix.MSCALE_Y];
			valueMatrix[Matrix.MTRANS_X] = valueMatrixPrev[Matrix.MTRANS_X];
			valueMatrix[Matrix.MTRANS_Y] = valueMatrixPrev[Matrix.MTRANS_Y];
		}

		// IVのほうが大きい場合（余白を埋める）
		if (intImageWidthAfter < bmpWidth && intImageHeightAfter < bmpHeight) {

			// これから変更するImageViewとMatrixの比率
			float scaleX = 0;
			float scaleY = 0;

			// Runs only when the image is smaller on both axes, so one overflowing axis leaves the
			// scale unchanged; the fit uses the same orientation-first rule as setImagePit().
			boolean isPort = false;
			// 縦長か横長か
			if (drawableW < drawableH) {
				// 縦長画像
				isPort = true;
			} else {
				isPort = false;
			}

			// TRUE of width is replaced in the consideration, 比例
			if (isPort == false) {
				scaleX = bmpWidth / (float) drawableW;
				valueMatrix[Matrix.MSCALE_X] = scaleX;
				valueMatrix[Matrix.MSCALE_Y] = scaleX;
			}
			if (isPort == true) {
				scaleY = bmpHeight / (float) drawableH;
				valueMatrix[Matrix.MSCALE_X] = scaleY;
				valueMatrix[Matrix.MSCALE_Y] = scaleY;
			}

			int tmpW = (int) (drawableW * valueMatrix[Matrix.MSCALE_X]);
			int tmpH = (int) (drawableH * valueMatrix[Matrix.MSCALE_Y]);

			if (tmpW > bmpWidth) {
				scaleX = bmpWidth / (float) drawableW;
				valueMatrix[Matrix.MSCALE_X] = scaleX;
				valueMatrix[Matrix.MSCALE_Y] = scaleX;
			}

			if (tmpH > bmpHeight) {
				scaleY = bmpHeight / (float) drawableH;
				valueMatrix[Matrix.MSCALE_X] = scaleY;
				valueMatrix[Matrix.MSCALE_Y] = scaleY;
			}
		}

		// Recomputed because the cap or the fill step above may have changed the scale.
		afterDrawW = drawableW * valueMatrix[Matrix.MSCALE_X];
		afterDrawH = drawableH * valueMatrix[Matrix.MSCALE_Y];
		int intImageWidthPrev = (int) (afterDrawW);
		int intImageHeightPrev = (int) (afterDrawH);

		// 変更後の画像サイズがImageViewより小さければセンタリングする
		if (intImageWidthPrev < bmpWidth) {
			valueMatrix[Matrix.MTRANS_X] = bmpWidth / 2f - intImageWidthPrev / 2f;
		}
		// 変更後の画像サイズがImageViewより小さければセンタリングする
		if (intImageHeightPrev < bmpHeight) {
			valueMatrix[Matrix.MTRANS_Y] = bmpHeight / 2f - intImageHeightPrev / 2f;
		}

		// Writes the result back into the caller's matrix, then copies it into savedMatrix2 so
		// that savedMatrix2 mirrors the latest corrected values.
		value.setValues(valueMatrix);

		// 取得した数値を計算用に保持
		savedMatrix2.set(value);

		mImgWidth = intImageWidthPrev;
		mImgHeight = intImageHeightPrev;
		EBookUtil.LogI(TAG, "touch test img w : "+ drawableW + " , h : "+ drawableH);
	}

}
