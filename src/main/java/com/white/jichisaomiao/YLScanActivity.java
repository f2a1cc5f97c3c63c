/*
 * Hosts the QR scanning screen that YLScanTextActivity launches as its capture activity. onCreate
 * binds a CaptureManager to the layout's DecoratedBarcodeView and starts a decode. Each lifecycle,
 * permission and state-saving callback is forwarded to that manager, so scanning follows the
 * activity's state, and the manager returns the result to the launching activity.
 */
package com.white.jichisaomiao;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * 类描述：二维码扫码界面
 */
public class YLScanActivity extends AppCompatActivity{
    private CaptureManager     capture;
    private DecoratedBarcodeView barcodeScannerView;

    /**
     * 竖屏
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ylscan);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        barcodeScannerView = findViewById(R.id.dbv_custom);
        capture = new CaptureManager(this, barcodeScannerView);
        // Applies the options the launching IntentIntegrator put in the intent before decoding
        // starts.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onResume() {
        // Any exception from resuming, including from capture.onResume, is swallowed so the screen
        // keeps running.
        try {
            super.onResume();
            capture.onResume();
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("扫码结果", "onRequestPermissionsResult: " + requestCode);
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key; only keys it does not consume fall
        // through to default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
