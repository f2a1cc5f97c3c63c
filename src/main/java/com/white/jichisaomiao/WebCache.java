/*
 * Keeps a disk cache of web responses under the app's files directory: each URL gets a body file
 * named by the MD5 hex of the URL, plus a sibling ".inf" file holding one line
 * "mime,encoding,url". init must run first to set the directory. addCache downloads on a
 * background thread and writes the body before the ".inf" file. getCache treats an entry as
 * present only once that ".inf" line can be read, then opens the body as a stream. hackCache
 * rewrites a cached file's first line in place.
 */
package com.white.jichisaomiao;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存管理
 */
public class WebCache {
    private static final String TAG = "WEB_SPLIDER";
    /**
     * Single shared instance; the private constructor keeps other instances from being made, so
     * every caller shares one cachePath.
     */
    public static WebCache INSTANCE = new WebCache();
    private WebCache(){}

    /**
     * Directory path ending in a separator, so file names are appended directly; stays null until
     * init is called.
     */
    private String cachePath;

    public void init(Context context){
        // mkdir creates only the last level, which works because getFilesDir already exists; its
        // result is ignored, so an existing directory is fine.
        cachePath=context.getFilesDir().getPath()
                + File.separator+"webCache"+File.separator;
        (new File(cachePath)).mkdir();
    }

    /**
     * 获取缓存
     * @param url 要获取的URL
     * @return 返回WebResource 如果为null的话 说明没缓存
     */
    public WebResource getCache(String url){
        String hash=md5hash(url);
        try {
            // readLine yields null when the .inf file is missing or unreadable, which is how a
            // miss is detected.
            String inf=readLine(getCacheFileInf(url));
            if(inf!=null) {
                // Fields are mime, encoding, url; a line with fewer than two fields throws on
                // infs[1], and the catch turns that into a miss.
                String[] infs=inf.split(",");
                WebResource res=new WebResource(infs[0], infs[1]);
                // The body stream is opened here and left open for the caller to read.
                res.inputStream=new FileInputStream(cachePath+hash);
                res.hash=hash;
                return res;
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * 添加缓存
     * @param url 要缓存的URL
     * @param callback 缓存完成回调
     */
    public void addCache(final String url, final onCache callback){
        // The download runs off the calling thread, so addCache returns at once; the callback
        // fires later on this worker thread, and only after a successful download.
        new Thread() {
            @Override
            public void run() {
                String path=getCacheFile(url);

                //保存主文件
                HttpURLConnection conn=null;
                boolean over=false;
                String encoding="",mime="";
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setUseCaches(false);
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(8 * 1000);
                    conn.setReadTimeout(8 * 1000);
                    // Only a 200 response is cached; any other status leaves over false, so no
                    // .inf is written and the callback is skipped.
                    if (conn.getResponseCode() == 200) {
                        final InputStream inStream = conn.getInputStream();
                        final FileOutputStream outStream = new FileOutputStream(path);

                        byte[] buf = new byte[8192];
                        int len;

                        // read returns -1 at end of stream; zero-length reads are skipped rather
                        // than ending the loop.
                        while ((len = inStream.read(buf, 0, 8192)) >= 0) {
                            if (len > 0) {
                                outStream.write(buf, 0, len);
                            }
                        }
                        close(outStream);
                        over=true;
                        // These values are read only after the body is fully written; a missing
                        // header makes getHeaderField return null, which later concatenates as the
                        // text "null".
                        encoding=conn.getHeaderField("encoding");
                        mime=urlMIME(url);
                    }
                } catch (Exception e) {
                    over=false;
                    e.printStackTrace();
                }finally {
                    try{
                        conn.disconnect();
                    }catch (Exception e) {

                    }
                }
                if(over){
                    //编码与类型记录
                    FileOutputStream os = null;
                    try {
                        // The .inf is written after the body, so a first-time entry becomes
                        // visible to getCache only once its body is complete; the URL goes last,
                        // so commas inside it never shift the mime and encoding fields.
                        String inf=mime+","+encoding+","+url;
                        os = new FileOutputStream(getCacheFileInf(url));
                        byte[] m = inf.getBytes(StandardCharsets.UTF_8);
                        os.write(m, 0, m.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        close(os);
                        Log.i(TAG, "addCache "+url);
                    }

                    // The callback receives the body file path, not the .inf path.
                    if (callback != null) callback.over(url, path);
                }
            }
        }.start();
    }

    /**
     * 获取地址的mime
     */
    public String urlMIME(String url){
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // Guesses the type from the URL's file-name extension using the JDK's table, without any
        // network access; returns null when the extension is unknown.
        String type = fileNameMap.getContentTypeFor(url);
        return type;
    }

    /**
     * 获取缓存的INF的文件路径
     */
    private String getCacheFileInf(String url){
        return cachePath+md5hash(url)+".inf";
    }
    /**
     * 获取缓存的文件路径
     */
    private String getCacheFile(String url){
        return cachePath+md5hash(url);
    }

    private void close(Closeable closeable){
        try {
            // Exceptions, including the one a null argument causes, are swallowed so cleanup in
            // finally blocks cannot throw.
            closeable.close();
        }catch (Exception e){

        }
    }

    public String md5hash(String text){
        byte[] digest;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            // getBytes uses the platform default charset, so non-ASCII URLs hash according to that
            // charset.
            algorithm.update(text.getBytes());
            digest = algorithm.digest();
            StringBuilder hexString = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255, and values below 16 get a leading
                // zero so each byte gives two hex digits: byte -1 gives "ff" and byte 5 gives
                // "05", for 32 characters in all.
                int value = b & 255;
                if (value < 16) {
                    hexString.append(0);
                }
                hexString.append(Integer.toHexString(value));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
    }

    /**
     * Returns the file's first line without its terminator, or null if the file is missing, empty
     * or unreadable.
     */
    private String readLine(String filePath){
        String line = null;
        InputStreamReader reader=null;
        BufferedReader bufReader=null;
        FileInputStream inputStream=null;
        try {
            inputStream=new FileInputStream(filePath);
            reader=new InputStreamReader(inputStream);
            bufReader=new BufferedReader(reader);
            line=bufReader.readLine();
        }catch (Exception e){
        }finally {
            close(bufReader);
            close(inputStream);
            close(reader);
        }
        return line;
    }

    /**
     * 粗暴替换文件中的文本（只读取并写回第一行）
     * @param filePath 文件的路径
     * @param from 从哪里
     * @param to 到哪里
     * @return 是否写回成功
     */
    public boolean hackCache(String filePath, String from, String to){
        String line = null;
        // 读取或查找失败时保持为0，仍会尝试写回
        int index=0;
        InputStreamReader reader=null;
        BufferedReader bufReader=null;
        FileInputStream inputStream=null;
        try {
            inputStream=new FileInputStream(filePath);
            reader=new InputStreamReader(inputStream);
            bufReader=new BufferedReader(reader);
            line=bufReader.readLine();
            // Example: first line "abc" with from "b" and to "xy" gives index 1 and line "axyc";
            // replace changes every occurrence, not just the first.
            index=line.indexOf(from);
            int length=line.length();
            line=line.replace(from, to);
            Log.w(TAG,"hackCache "+filePath+" -> "+length+", "+line.length());
        }catch (Exception e){

        }finally {
            close(bufReader);
            close(inputStream);
            close(reader);
        }
        // A missing from leaves index at -1 and skips the write; a failed read leaves line null,
        // so getBytes throws, the catch swallows it and false is returned.
        if(index>=0){
            FileOutputStream os = null;
            try {
                byte[] m = line.getBytes(StandardCharsets.UTF_8);
                // Only the rewritten first line is written, without a line terminator, so any
                // later lines of the file are lost.
                os = new FileOutputStream(filePath);
                os.write(m, 0, m.length);
                return true;
            } catch (Exception e) {

            } finally {
                close(os);
            }
        }
        return false;
    }

    /**
     * Callback for addCache, invoked on the download thread with the URL and the saved body path.
     */
    public interface onCache{
        public void over(String url,String filePath);
    }
}
