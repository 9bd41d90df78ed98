package com.zalnetia.weile.Zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalnetia.weile.Zxing.camera.CameraManager;
import com.zalnetia.weile.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫码流程: starts the preview, asks the camera for a frame, decodes it on a worker thread and
 * asks for the next frame until a code is read; the text and the code's picture then go to
 * CaptureActivity.handleDecodeResult. Lives from the camera's opening to quitSynchronously.
 */
public final class ScanHandler extends Handler {

	private static final int FRAME = 1;
	private static final int DECODED = 2;
	private static final int FAILED = 3;
	private static final int QUIT = 4;

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean running = true;

	public ScanHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		Vector<BarcodeFormat> formats = decodeFormats;
		if (formats == null || formats.isEmpty()) {
			formats = new Vector<BarcodeFormat>();
			formats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FRAME) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == QUIT) {
					Looper.myLooper().quit();
				}
			}
		};
		CameraManager.get().startPreview();
		requestFrame();
	}

	private void requestFrame() {
		if (running) {
			CameraManager.get().requestPreviewFrame(decodeHandler, FRAME);
			activity.drawViewfinder();
		}
	}

	/** On the worker thread: reads a code from the grey (Y) part of the frame. */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		PlanarYUVLuminanceSource source = null;
		try {
			source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} catch (IllegalArgumentException e) {
			// a frame of another size
		} finally {
			reader.reset();
		}
		if (result != null) {
			int[] pixels = source.renderThumbnail();
			Bitmap barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888);
			obtainMessage(DECODED, new Object[] { result, barcode }).sendToTarget();
		} else {
			obtainMessage(FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (!running) {
			return;
		}
		if (msg.what == DECODED) {
			running = false;
			Object[] decoded = (Object[]) msg.obj;
			activity.handleDecodeResult((Result) decoded[0], (Bitmap) decoded[1]);
		} else if (msg.what == FAILED) {
			requestFrame();
		}
	}

	/** Stops decoding and the preview; returns when the worker thread has ended. */
	public void quitSynchronously() {
		running = false;
		if (CameraManager.get() != null) {
			CameraManager.get().stopPreview();
		}
		decodeHandler.sendEmptyMessage(QUIT);
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODED);
		removeMessages(FAILED);
	}
}
