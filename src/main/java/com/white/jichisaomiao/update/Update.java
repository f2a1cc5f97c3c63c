/*
 * Checks a remote endpoint for a newer build of the running app and, if one exists, prompts the
 * user, downloads the APK and opens the system installer. checkUpdate stores the Context and sends
 * a GET to Web.root plus the package name. The listener parses the JSON into mModel, compares
 * server_version with the installed versionCode and opens a forced or optional dialog. Confirming
 * either dialog downloads the file on a worker thread, then calls installApk. Dialogs, download
 * and version lookups all read mContext, so checkUpdate must run first.
 */
package com.white.jichisaomiao.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.white.jichisaomiao.MyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Update {

    private static final String TAG = "Update";
    /**
     * Created lazily by getInstance and shared afterwards, so mContext and mModel persist between
     * checks.
     */
    private static Update instance = null;

    public static Update getInstance() {
        if (instance == null) {
            instance = new Update();
        }
        return instance;
    }

    UpdateInfoModel mModel = null;
    Context mContext = null;


    /**
     * Returns false at once whatever the outcome; the result arrives later through the listener.
     * The given Context replaces any earlier one.
     */
    public boolean checkUpdate(Context mContext) {
        this.mContext = mContext;
         fnGetUpdateInfo();
        return false;
    }

    private void fnGetUpdateInfo() {
        try {
            CheckUpdateRequest request = new CheckUpdateRequest();
            // The package name becomes the query value; with no Context getPackageName gives null,
            // and concatenation appends the text "null".
            String url = Web.root + getPackageName();
            Log.i(TAG, "fnGetUpdateInfo: "+url);
            request.fnCheckUpdate(url, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络数据回调接口
     */
    private INetworkResponse listener = new INetworkResponse() {

        @Override
        public void onSuccessResponse(String response) {
            Log.d("Update---", response);

            try {
                JSONObject json = new JSONObject(response);

                UpdateInfoModel model = new UpdateInfoModel();
                model.setCode(json.getInt("code"));
                // Only code 0 fills the data fields; for any other code the model keeps whatever
                // defaults UpdateInfoModel gives them.
                if (model.getCode() == 0) {
                    JSONObject jd = json.getJSONObject("data");
                    Log.i(TAG, "onSuccessResponse: " + jd.getString("url"));
                    model.setAppname(jd.getString("name"));
                    model.setServerFlag(jd.getString("server_flag"));
                    model.setServerVersion(jd.getInt("server_version"));
                    model.setUpdateurl(jd.getString("url"));
                    model.setUpgradeinfo(jd.getString("upgrade_info"));
                }
                mModel = model;
                // Example: server_version 5 against installed versionCode 3 shows a dialog, while
                // 3 against 3 does nothing.
                if (mModel.getServerVersion() > getVersionCode()) {
                    String updateurl = model.getUpdateurl();

                    Log.i("TAG", "onSuccessResponse: "+updateurl+"服务"+mModel.getServerVersion()+"本地"+getVersionCode()+ "方式："+mModel.getServerFlag());
                    // A server_flag of "0" selects the forced dialog and any other value the
                    // optional one; the choice is also stored in MyApplication.isForceUpdate.
                    if (mModel.getServerFlag().equals("0")) {
                        MyApplication.isForceUpdate = true;
                        showDialogUpdateForce(updateurl);
                    } else {
                        MyApplication.isForceUpdate = false;
                        showDialogUpdate(updateurl);

                    }

                }

            } catch (Exception e) {
                // A missing or mistyped JSON key ends up here, so no dialog appears and the
                // failure is only logged.
                Log.i("TAG", "onSuccessResponse: "+e.toString());
                e.printStackTrace();
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG,"\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd:"+error.toString());
        }

    };

    /**
     * Returns 1 when the server version is above the installed one, else 0, the same test the
     * listener makes inline.
     */
    private int fnCheckVersionNo(UpdateInfoModel model) {
        int serverVersionNo = model.getServerVersion();
        if (getVersionCode() < serverVersionNo) {
            return 1;
        } else {
            return 0;
        }
    }

    //非强制更新
    public void showDialogUpdate(final String str_url) {
        // Without a Context no dialog can be built, so the prompt is skipped.
        if (mContext == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Back press and outside taps are ignored; Cancel is the only way to close without
        // updating.
        builder.setTitle("更新内容").setCancelable(false).setMessage(mModel.getUpgradeinfo())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //下载apk
                        loadNewVersionProgress(str_url);
                    }
                }).setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    //强制更新
    public void showDialogUpdateForce(final String str_url) {
        if (mContext == null) {
            return;
        }

        // Not cancelable and without a negative button, so the only way out is to start the
        // download.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("更新内容").setCancelable(false).setMessage(mModel.getUpgradeinfo())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //下载apk
                        loadNewVersionProgress(str_url);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    private void loadNewVersionProgress(final String uri) {
        // getFileFromServer fills this bar: its max is the content length and its progress the
        // bytes read so far.
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("");
        pd.show();
        Log.i(TAG,"loadNewVersionProgress: ");
        // Network and file I/O run off the main thread; a 3-second sleep after the download delays
        // the install intent.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(uri, pd);
                    sleep(3000);
                    installApk(mContext,file);//安装APK
                    pd.dismiss();//结束掉进度条对话框

                } catch (Exception e) {
                    pd.dismiss();
                    // A Toast needs a Looper thread, so the error message is posted to the main
                    // looper instead of being shown from this worker.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext.getApplicationContext(), "异常信息", Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {

        Log.i(TAG,"getFileFromServer: ");
        // Downloads only while external storage is mounted; otherwise returns null without opening
        // a connection.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i(TAG,"getFileFromServer: if");
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            long time = System.currentTimeMillis();
            // The current millisecond time prefixes the name, so each download writes a new file
            // in the storage root instead of overwriting an earlier one.
            File file = new File(Environment.getExternalStorageDirectory(), time+"" +
                    "updata.apk");

            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len ;
            int total=0;
            // Copies in 1 KB chunks and reports the running total; reads of 1024, 1024 and 500
            // bytes set progress to 1024, 2048 and 2548.
            while((len =bis.read(buffer))!=-1){
                fos.write(buffer, 0, len);
                total+=len;
                //获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        }
        else{
            Log.i(TAG,"getFileFromServer: else");
           return null;
        }

    }

    /**
     * 安装apk
     */
    protected void installApk(File file) {
        // Passes a plain file URI with the package-archive type to the viewer, using the stored
        // Context.
        Log.i(TAG,"installApk: "+file);
        Intent intent = new Intent();
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * 软件安装
     */
    public static void installApk(Context mContext, File file) {
        try {
            // A missing file starts nothing, and any exception in this block, including from the
            // URI lookup, is caught and logged.
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From API 24 a file URI cannot be handed to another app, so a FileProvider
                // content URI with authority packageName + ".FileProvider" and a read grant is
                // used. NEW_TASK is added on both branches because the Context may not be an
                // Activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".FileProvider", file);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("DownloadHelper", "  DownloadHelper install error: " + e);
        }
    }

    public String getVersionName() throws Exception {
        // Returns an empty string with no Context; a missing package propagates as the declared
        // exception.
        if (mContext == null) {
            return "";
        }
        //获取包名管理器
        PackageManager packageManager = mContext.getPackageManager();
        //flags代表返回类型，0代表基础信息
        PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        Log.e(TAG,"\ufffd\u6c7e\ufffd\ufffd"+packageInfo.versionCode);
        Log.e(TAG,"\ufffd\u6c7e\ufffd\ufffd"+packageInfo.versionName);
        return packageInfo.versionName;
    }

    /**
     * 获取版本代码
     */
    private int getVersionCode() {
        try {
            if (mContext == null) {
                return 0;
            }
            //获取包名管理器
            PackageManager packageManager = mContext.getPackageManager();
            //flags代表返回类型，0代表基础信息
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            Log.e(TAG,"code"+packageInfo.versionCode);
            Log.e(TAG,"name"+packageInfo.versionName);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup reports version 1, so any server version above 1 still triggers the
            // prompt.
            return 1;
        }
    }

    private String getPackageName(){
        try {
            if (mContext == null) {
                // Returns null both with no Context and when the package lookup fails.
                return null;
            }
            //获取包名管理器
            PackageManager packageManager = mContext.getPackageManager();
            //flags代表返回类型，0代表基础信息
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
