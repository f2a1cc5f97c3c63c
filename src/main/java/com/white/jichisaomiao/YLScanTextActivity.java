/*
 * Runs a one-shot QR scan. start launches this activity, and onCreate checks the camera
 * permission, then either scans at once, requests the permission, or gives up with a toast.
 * Scanning goes through IntentIntegrator to YLScanActivity. onActivityResult stores the scanned
 * text in MyApplication.web_url and finishes, so this activity lives for one scan only.
 */
package com.white.jichisaomiao;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class YLScanTextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ylscan_text);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        startQrCode();
    }

    /**
     * Static entry point; callers need only a Context, and no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, YLScanTextActivity.class);
        context.startActivity(intent);
    }

    private void startQrCode() {
        // 申请相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When the system asks for a rationale, the user has declined before, so the activity
            // explains via a toast and closes instead of asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // 提示用户开启权限
                String text="请至权限中心打开本应用的相机访问权限";
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // 申请权限
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0x0400 + 1);
            // The request code 0x0400 + 1 must match the one checked in
            // onRequestPermissionsResult, which starts the scan on grant.
            return;
        }
        // Without the permission, the scan starts only once a granted request result arrives.
        scan();
    }

    private void scan(){
        IntentIntegrator integrator = new IntentIntegrator(this);
        // Limits decoding to QR codes and routes the camera screen to YLScanActivity; the result
        // comes back to onActivityResult here.
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setCaptureActivity(YLScanActivity.class);
        integrator.setPrompt("请扫描二维码");//底部的提示文字，设为""可以置空
        integrator.setCameraId(0);//前置或者后置摄像头
        integrator.setBeepEnabled(true);//扫描成功的「哔哔」声，默认开启
        // Asks the scanner to save the scanned barcode image along with the result.
        integrator.setBarcodeImageEnabled(true);
        integrator.initiateScan();
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // A null or empty result array counts as granted; only an explicit PERMISSION_DENIED entry
        // fails the check.
        if (grantResults == null) {
            return true;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String text="请至权限中心打开本应用的相机访问权限";
        // Any other request code, or any denial, ends the activity with the same toast.
        if (requestCode == 0x0400 + 1 && hasAllPermissionsGranted(grantResults)){
            scan();
        }else{
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for request codes that are not the integrator's, so
        // other results are ignored and the activity stays open.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        Log.i("扫码结果", "onActivityResult: " + resultCode);
        if (result != null) {
            String msg = result.getContents();
            Log.i("扫码结果", "onActivityResult: " + msg);
            if(!TextUtils.isEmpty(msg) && msg.length()>0){
                newBindQRCode(msg);
            }
            // Stored even when msg is null, as after a cancelled scan, so web_url is overwritten
            // on every integrator result.
            MyApplication.web_url=msg;
            finish();
        }
    }

    private void newBindQRCode(final String sn){
    }

    /**
     * Shows the text and then closes this activity, so it fits only messages that end the screen.
     */
    private void ltip(String text,int duration){
        // Always Toast.LENGTH_SHORT, whatever duration is passed.
        Toast.makeText(getApplicationContext(),text,Toast.LENGTH_SHORT).show();
        finish();
    }
}
