/*
 * Runs a live QR scanner on a camera preview surface and, as a second route, decodes a QR code
 * from an image picked from the gallery. The camera opens only once the preview surface exists:
 * setupScanner either registers for surfaceCreated or, when a surface already exists, calls
 * restartPreviewAfterDelay, which posts camera setup to resultHandler. Live results come in
 * through handleDecodeResult, and handleResultUrl sends them to a voucher page, a marketing game
 * or CaptureResultActivity. Gallery images are decoded on a worker thread, and the result is
 * posted back to resultHandler. onPause tears down the scan handler and the camera, and onResume
 * rebuilds them.
 */
package com.zalnetia.weile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalnetia.weile.R;
import com.zalnetia.weile.Zxing.camera.CameraManager;
import com.zalnetia.weile.Zxing.decoding.BitmapLuminanceSource;
import com.zalnetia.weile.Zxing.decoding.InactivityTimer;
import com.zalnetia.weile.Zxing.decoding.ScanHandler;
import com.zalnetia.weile.Zxing.view.ViewfinderView;
import com.zalnetia.weile.entity.CaptureEntity;
import com.zalnetia.weile.entity.MarketGameEntity;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.LoginCustomDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * 二维码捕捉
 *
 */
public class CaptureActivity extends  BaseActivity implements SurfaceHolder.Callback, android.view.View.OnClickListener {

    /**
     * True from surfaceCreated until surfaceDestroyed; it decides whether setupScanner can open
     * the camera at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Set again on every setupScanner call: true only while the ringer is in normal mode, so
     * silent and vibrate modes get no beep.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Request code for the gallery pick, checked again in onActivityResult.
     */
    private final int pickImageRequest = 1;
    private RelativeLayout unCameraLayout;
    private Button photoButton;
    private Button twoDimensionButton;
    private CheckBox lightCheckBox;
    private Camera camera;
    private Camera.Parameters cp;
    private ImageButton backButton;
    private String imagePath;
    private Bitmap scanBitmap;
    private final int noneFlag = 0;

    /**
     * Live-scan handler; null while paused or when the camera failed to open, and built again by
     * initCamera.
     */
    private ScanHandler scanHandler;

    private ViewfinderView viewfinderView;
    private String resultText;
    private MarketGameEntity marketGame;
    private ProgressDialog progressDialog;
    private LoginCustomDialog loginDialog;
    /**
     * Set when a voucher code is scanned while logged out, so that a later successful login opens
     * the voucher page instead of the code-making screen; cleared when login fails.
     */
    private boolean pendingVoucher;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private SurfaceHolder surfaceHolder;
    /**
     * Merchant id passed by the caller; when non-empty, a gallery-decoded code must carry the same
     * value after "merchantId=" before its result is shown.
     */
    private String merchantId = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_btn_photo :
                // The button stays disabled until onActivityResult or onResume enables it again,
                // so repeated taps cannot start several pickers.
                findViewById(R.id.capture_btn_photo).setEnabled(false);
                Intent innerIntent = new Intent();
                innerIntent.setType("image/*");
                innerIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(innerIntent, this.pickImageRequest);
                break;
            case R.id.capture_btn_twodimensionode :
                // Making one's own code needs a logged-in user; otherwise the shared login dialog
                // opens, and its success callback starts the same screen unless a voucher is
                // pending.
                if(LoginUtil.hasLogin()) {
                    Intent it = new Intent(CaptureActivity.this, MakeDimensionsHeaderCode.class);
                    startActivity(it);
                }else {
                    showLoginDialog();
                }
                break;
            default :
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        setContentView(R.layout.capture);
        viewfinderView = (ViewfinderView)findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        unCameraLayout = (RelativeLayout)findViewById(R.id.un_camera);
        photoButton = (Button)findViewById(R.id.capture_btn_photo);
        twoDimensionButton = (Button)findViewById(R.id.capture_btn_twodimensionode);
        lightCheckBox = (CheckBox)findViewById(R.id.capture_btn_light);
        backButton = (ImageButton)findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The Camera is fetched from CameraManager on the first toggle, because initCamera
                // only opens the driver and never stores the Camera in this field.
                if(camera == null && CameraManager.get().getCamera()!=null) {
                    camera = CameraManager.get().getCamera();
                    camera.startPreview();
                }
                if(camera != null) {
                    if(isChecked) {
                        cp = camera.getParameters();
                        cp.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        // The second setFlashMode replaces the first, so setParameters applies
                        // torch mode, which keeps the flash lit.
                        cp.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(cp);
                    } else {
                        cp = camera.getParameters();
                        cp.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(cp);
                    }
                }
            }
        });

        photoButton.setOnClickListener(this);
        twoDimensionButton.setOnClickListener(this);

        Intent intent = getIntent();
        // Both extras are optional; a null marketGame means plain scanning, while a non-null one
        // makes handleResultUrl require a matching merchant and open a game.
        marketGame = (MarketGameEntity) intent.getSerializableExtra("marketGameEntity");
        merchantId = intent.getStringExtra("merchantId");

    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Decoding is stopped before the camera driver is closed, and camera is cleared so that
        // the light toggle fetches a fresh one after resume.
        if (scanHandler != null) {
            scanHandler.quitSynchronously();
            scanHandler = null;
        }
        if(CameraManager.get() != null) {
            CameraManager.get().closeDriver();
            camera = null;
        }
        // Resets the light box so the screen starts unchecked after resume; this fires the
        // checked-change listener after camera has been cleared.
        lightCheckBox.setChecked(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the photo button that onClick disabled.
        findViewById(R.id.capture_btn_photo).setEnabled(true);
        setupScanner();
    }

    private void setupScanner() {
        SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
        surfaceHolder = surfaceView.getHolder();

        // On the first resume the callback is registered and the camera opens from surfaceCreated;
        // on later resumes the surface still exists, so the camera reopens at once.
        if (hasSurface) {
            restartPreviewAfterDelay();
        }else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Null formats and a null character set are passed to ScanHandler unchanged.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager)getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
            playBeep = false;
        // initBeep does nothing when playBeep is false or a player already exists, so the player
        // built on the first resume is reused.
        initBeep();
        vibrate = true;

    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // An IOException or RuntimeException while opening shows the no-camera layout and
            // leaves scanHandler null, so no live decoding runs.
            CameraManager.get().openDriver(surfaceHolder);
            unCameraLayout.setVisibility(View.GONE);
        } catch (IOException ioe) {
            unCameraLayout.setVisibility(View.VISIBLE);
            return;
        } catch (RuntimeException e) {
            unCameraLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Building a handler only when none exists keeps a single ScanHandler across restarts;
        // onPause and a merchant mismatch set it to null first, so a new one gets built.
        if (scanHandler == null) {
            scanHandler = new ScanHandler(CaptureActivity.this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A second surfaceCreated without a surfaceDestroyed in between does not start the camera
        // a second time.
        if (!hasSurface) {
            hasSurface = true;
            restartPreviewAfterDelay();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that the next setupScanner waits for a new surface instead of opening the
        // camera on a surface that is gone.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    private void initBeep() {
        if (playBeep && mediaPlayer == null) {
            // The hardware volume keys then control the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If loading fails, the player is dropped, so playBeepAndVibrate skips the sound
                // but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Vibration length in milliseconds for each decoded code.
     */
    private static final long VIBRATE_DURATION = 200L;
    private final MediaPlayer.OnCompletionListener beepCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Rewinds after each beep so the next start plays the sound from the
                    // beginning.
                    mediaPlayer.seekTo(0);
                }

            };

    /**
     * Called on the worker thread started by onActivityResult; it returns null for an empty path,
     * an unreadable image or an image with no decodable QR code, and it prints ZXing's not-found,
     * checksum and format exceptions instead of passing them on.
     */
    public CaptureEntity decodeImage(String path){
        CaptureEntity captureEntity = null;
        if (TextUtils.isEmpty(path)) {
            return captureEntity;
        }
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the image size; the next assignment replaces the bitmap it
        // returns.
        opts.inJustDecodeBounds = true;
        scanBitmap = BitmapFactory.decodeFile(path, opts);
        opts.inJustDecodeBounds = false;
        // Scales the image down to about 200 pixels tall: a 1000-pixel-tall image gives ratio 5
        // and inSampleSize 5, while an image under 200 pixels gives 0, which is clamped to 1 (full
        // size).
        int ratio = (int) (opts.outHeight / (float) 200);
        opts.inSampleSize = (ratio <= 0) ? 1 : ratio;
        scanBitmap = BitmapFactory.decodeFile(path,opts);
        if (scanBitmap == null) {
            return captureEntity;
        }
        BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
        // HybridBinarizer turns the luminance values into black and white, and QRCodeReader reads
        // only the QR format.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            Result result =reader.decode(binaryBitmap, hints);
            if (result != null) {
                captureEntity = new CaptureEntity(result.getText(), scanBitmap);
            }
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return captureEntity;
    }

    public void handleResultUrl(Bitmap barcode, String result) {
        boolean isVoucher = Pattern.matches(".*/weile/voucher/get.*$", result.toLowerCase());
        if(isVoucher){
            if(LoginUtil.hasLogin()){
                Intent i = new Intent();
                i.setClass(ctx, GetVoucherHtml5.class);
                i.putExtra("data", result);
                // The voucher page opens on top, and this activity is not finished.
                startActivity(i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }else{
                pendingVoucher = true;
                showLoginDialog();
            }
        }else{
            // The scanned frame is turned into PNG bytes at full quality, which is the form
            // CaptureResultActivity reads from its "bitmap" extra.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(barcode.getByteCount());
            barcode.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bitmap = baos.toByteArray();
            Intent intent = null;
            Bundle bundle = new Bundle();
            if(marketGame != null){
                int index = result.indexOf("merchantId=");
                // Takes everything after the first "merchantId=" up to the end:
                // "...?merchantId=42" gives "42"; with no marker, the empty string is compared.
                String scannedMerchantId = index < 0 ? "" : result.substring(index + "merchantId=".length(), result.length());
                if (!scannedMerchantId.equals(String.valueOf(marketGame.getMerchantId()))) {
                    // On a mismatch the scanner is torn down in the same order as in onPause and
                    // then rebuilt by setupScanner, so scanning resumes on this screen after the
                    // toast.
                    if (scanHandler != null) {
                        scanHandler.quitSynchronously();
                        scanHandler = null;
                    }
                    if (CameraManager.get() != null) {
                        CameraManager.get().closeDriver();
                        camera = null;
                    }
                    setupScanner();

                    Toast.makeText(this, "商家二维码不正确请返回重新扫描", Toast.LENGTH_LONG).show();
                    return;
                }
                // Plugin id 1 opens the shake game and id 2 the flip game, both with the game
                // entity and "from" set to true; any other id leaves intent null, so nothing
                // starts and this screen stays open.
                switch (marketGame.getMarketingPluginId()) {
                    case 1:
                        intent = new Intent(this, ShakeActivity.class);
                        bundle.putSerializable("marketGameEntity", marketGame);
                        bundle.putBoolean("from", true);
                        break;
                    case 2:
                        intent = new Intent(this, FlipActivity.class);
                        bundle.putSerializable("marketGameEntity", marketGame);
                        bundle.putBoolean("from", true);
                        break;
                    default:
                        break;
                }
            }else{
                intent = new Intent(this, CaptureResultActivity.class);
                bundle.putString("result", result);
                bundle.putByteArray("bitmap", bitmap);
            }
            if (intent != null) {
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }
    }

    public void handleDecodeResult(Result result, Bitmap barcode) {
        // Public entry point for a decoded live frame; it stores the text in resultText, which a
        // later successful login uses to open the voucher page.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        resultText = result.getText();
        if (TextUtils.isEmpty(resultText)) {
            Toast.makeText(this, R.string.CaptureNoData, Toast.LENGTH_SHORT).show();
        } else {
            handleResultUrl(barcode, resultText);
        }
    }

    public Handler getHandler() {
        return scanHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public void restartPreviewAfterDelay() {
        // The 1 ms post runs camera setup on resultHandler's thread, the main thread on which this
        // activity's fields were created, after the current callback returns; CameraManager.init
        // runs before every open.
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraManager.init(CaptureActivity.this);
                initCamera(surfaceHolder);
                viewfinderView.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 1);

    }

    /**
     * Receives the gallery decoding results on the main thread: what 0 means no code was found,
     * what 1 carries the CaptureEntity; the obj of a what-0 message is never read.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //未发现二维码
                case 0:
                    if (progressDialog != null &&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(CaptureActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (progressDialog != null &&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    CaptureEntity captureEntity = (CaptureEntity) msg.obj;
                    String resultStr = captureEntity.getResult();
                    Intent intent = null;
                    Bundle bundle = new Bundle();
                    // With a caller merchant id, a code is shown only when its text after
                    // "merchantId=" matches exactly; for id "42", "...merchantId=42" passes but
                    // "...merchantId=420" does not.
                    if (StringUtils.isNoEmpty(merchantId)) {
                        int index = resultStr.indexOf("merchantId=");
                        if (index >= 0 && resultStr.substring(index + "merchantId=".length(),
                                resultStr.length()).equals(merchantId)) {
                            intent = new Intent(CaptureActivity.this, CaptureResultActivity.class);
                            bundle.putString("result", captureEntity.getResult());
                            bundle.putParcelable("bitmap", captureEntity.getBitmap());
                        }
                    } else {
                        intent = new Intent(CaptureActivity.this, CaptureResultActivity.class);
                        bundle.putString("result", captureEntity.getResult());
                        bundle.putParcelable("bitmap", captureEntity.getBitmap());
                    }
                    // no intent when the scanned merchant does not match
                    if (intent != null) {
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        findViewById(R.id.capture_btn_photo).setEnabled(true);
        // A cancelled pick or a different request code does nothing beyond re-enabling the button.
        if (requestCode == this.pickImageRequest && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                // ImageUtil turns the picked content URI into a file path; an empty path leads to
                // the load-failure toast.
                this.imagePath = ImageUtil.getPath(CaptureActivity.this,data.getData());
                if (!TextUtils.isEmpty(this.imagePath)) {
                    progressDialog = new ProgressDialog(CaptureActivity.this);
                    progressDialog.setMessage("正在扫描...");
                    // The dialog cannot be cancelled and stays until resultHandler dismisses it,
                    // which it does for both outcomes.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Decoding runs off the main thread; its result reaches the UI only through
                    // resultHandler messages.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CaptureEntity captureEntity = decodeImage(imagePath);
                            if (captureEntity != null) {
                                Message message = resultHandler.obtainMessage();
                                message.what = 1;
                                message.obj = captureEntity;
                                resultHandler.sendMessage(message);
                            } else {
                                Message message = resultHandler.obtainMessage();
                                message.what = 0;
                                message.obj = "Scan failed!";
                                resultHandler.sendMessage(message);
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(CaptureActivity.this, R.string.CaptureLoadImageFail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 登录提示框
     */
    private void showLoginDialog(){
        // The dialog and its listener are built once and then reused, so pendingVoucher is read
        // when the login succeeds, not when the dialog was created.
        if(loginDialog != null){
            if(!loginDialog.isShowing())
                loginDialog.show();
        }else{
            loginDialog = new LoginCustomDialog(this);
            loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {
                @Override
                public void loginSucess() {
                    if(!pendingVoucher){
                        Intent it = new Intent(CaptureActivity.this, MakeDimensionsHeaderCode.class);
                        startActivity(it);
                    }else{
                        Intent i = new Intent(CaptureActivity.this, GetVoucherHtml5.class);
                        i.putExtra("data", resultText);
                        startActivity(i);
                    }
                }

                @Override
                public void loginFail() {
                    // Clearing the flag means a later login started from the code button opens the
                    // code-making screen instead of the voucher page.
                    pendingVoucher = false;
                }
            });
            loginDialog.show();
        }
    }
}
