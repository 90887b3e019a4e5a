/*
 * Shadows android.hardware.Camera so the host can feed the app preview frames. startPreview and
 * stopPreview record in a static field which camera is previewing, frame builds a picture for that
 * camera and delivers it through the base shadow's preview callback, and reset clears the record
 * between runs. install must run before the app opens a camera, so that it finds one back camera
 * with id 0.
 */
package host;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's back camera, on Robolectric's camera shadow (registered in robolectric.properties):
 * while the app previews, each frame the host delivers is what stands before the lens, a QR code
 * made with zxing (Host.cameraSees), given as the camera gives frames: NV21 at the preview size.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    @RealObject
    Camera camera;
    /**
     * Static so that frame, called with no camera at hand, reaches whichever instance is
     * previewing; only one is tracked at a time.
     */
    static Camera previewing;

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing = camera;
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        // Only the camera that started the preview clears the record, so stopping another camera
        // leaves it in place.
        if (previewing == camera) {
            previewing = null;
        }
    }

    @Resetter
    public static void reset() {
        previewing = null;
        // Also drops the camera infos that install added.
        ShadowCamera.clearCameraInfo();
    }

    /** The phone's one camera: on the back, its sensor turned 90 degrees to the screen. */
    static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registered under id 0, the only camera the app can find.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** One preview frame of a QR code holding text, filling half the frame's short side; false when no preview runs. */
    static boolean frame(String text) throws WriterException {
        Camera camera = previewing;
        if (camera == null || text == null) {
            return false;
        }
        // The frame has the size the app set in its parameters, so the buffer length matches what
        // the app expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Example: at 640x480 the side is 240, and the buffer below holds 640*480*3/2 = 460800
        // bytes.
        int w = size.width, h = size.height, side = Math.min(w, h) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[w * h * 3 / 2];
        // The offsets come from the code's actual size, which may differ from side; for 640x480
        // with a 240 code they are left 200 and top 120.
        int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
        // The first w*h bytes are the luma plane, one byte per pixel row by row; dark modules get
        // one fixed level and every other pixel the other.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean dark = x >= left && y >= top && x - left < qr.getWidth() && y - top < qr.getHeight() && qr.get(x - left, y - top);
                nv21[y * w + x] = (byte) (dark ? 16 : 235);
            }
        }
        // The remaining block, half the luma size, is the interleaved chroma plane, set to one
        // value throughout so only luma carries the code.
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        ((ShadowCamera) org.robolectric.shadow.api.Shadow.extract(camera)).invokePreviewCallback(nv21);
        return true;
    }
}
