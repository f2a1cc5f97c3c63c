/*
 * Reveals a string one character at a time, with a looping sound from the app assets while it
 * runs. setPrintText stores the text and tick interval. startPrint clears the view and starts a
 * Timer and the sound; each tick posts a Runnable to the UI thread that lengthens the visible
 * prefix. Once the prefix is complete, stopPrint cancels the timer and releases the player, and
 * message 2000 goes to the handler from setHandler.
 */
package com.white.jichisaomiao;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Function:PrinterTextView
 * 仿打字机效果
 * 默认增长字符为 　_
 **/

public class PrinterTextView extends TextView {

    /**
     * Receives message 2000 when printing finishes, so it must be set through setHandler before
     * the final tick runs.
     */
    Handler handler ;


    private final String DEFAULT_INTERVAL_CHAR = "_";
    private final int DEFAULT_TIME_DELAY = 80;
    private static final String TAG = "PrinterTextView";

    private int intervalTime = DEFAULT_TIME_DELAY;
    private String intervalChar = DEFAULT_INTERVAL_CHAR;
    private int printProgress = 0;
    private String mPrintStr;
    private Timer mTimer;
    MediaPlayer mediaVoicePlayer;  //asset目录下的打字机音效

    public PrinterTextView(Context context) {
        super(context);
    }

    public PrinterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrinterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setPrintText(String text) {
        setPrintText(text, DEFAULT_TIME_DELAY);
    }

    public void setPrintText(String text, int delay) {
        setPrintText(text, delay, DEFAULT_INTERVAL_CHAR);
    }

    /**
     * 通过此方法设置 PrinterTextView 要显示的内容
     *
     * @param text         要显示的文字；
     * @param delay        每次显示间隔；
     * @param intervalChar 增长的字符；
     */
    public void setPrintText(String text, int delay, String intervalChar) {
        // One invalid argument (null or empty text, zero delay, empty char) leaves all three
        // previous values unchanged.
        if (!strIsEmpty(text) && delay != 0 && !strIsEmpty(intervalChar)) {
            mPrintStr = text;
            intervalTime = delay;
            this.intervalChar = intervalChar;
        }
    }

    /**
     * 开始显示
     */
    public void startPrint() {
        // Falls back to the text already in the view; if neither is set, nothing starts.
        if (strIsEmpty(mPrintStr)) {
            if (strIsEmpty(getText().toString())) {
                return;
            }
            mPrintStr = getText().toString();
        }
        //首先清空TextView ,再进行显示
        setText("");

        // Cancels any timer and player left from an earlier run, so two runs never update the same
        // view.
        stopPrint();
        printProgress = 0;
        mTimer = new Timer();
        PrinterTimeTask task = new PrinterTimeTask();
        // The first character appears one interval after the call. With the default 80 ms, a
        // 10-character text is fully shown after 800 ms and finished one tick later.
        mTimer.schedule(task, intervalTime, intervalTime);
        playAssetsAudio("14136.wav",getContext());
    }


    /**
     * 立刻全部显示
     */
    public void showPrint() {
        int length = mPrintStr.length();
        // Uses 30 as the split point: the first 30 characters keep the normal colour and the rest
        // is white. The text needs at least 30 characters for the substring in showStr.
        setText(showStr(mPrintStr,length,30));
    }

    /**
     * 停止显示
     */
    public void stopPrint() {
        // Also called from the final tick, which is what stops the looping sound once the text is
        // complete.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mediaVoicePlayer!= null){
            mediaVoicePlayer.release();
            mediaVoicePlayer = null;
        }
    }

    /**
     *   循环播放asset目录下的音效
     */
    private void playAssetsAudio(String fileName, final Context context) {
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            mediaVoicePlayer = new MediaPlayer();
            assetFileDescriptor = context.getApplicationContext().getAssets().openFd(fileName);
            // The offset and length select the asset's bytes within the file the descriptor refers
            // to.
            mediaVoicePlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // Playback is started by the prepared listener, and looping keeps it going until
            // stopPrint releases the player.
            mediaVoicePlayer.prepareAsync();
            mediaVoicePlayer.setLooping(true);
            mediaVoicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaVoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaVoicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.release();
                    return true;
                }
            });
        } catch (Exception e) {
        } finally {
            try {
                if (assetFileDescriptor != null) {
                    assetFileDescriptor.close();
                }
            } catch (IOException e) {
            }
        }
    }




    private boolean strIsEmpty(String text) {
        return text == null || "".equals(text);
    }

    class PrinterTimeTask extends TimerTask {
        @Override
        public void run() {
            PrinterTextView.this.post(new Runnable() {
                int strLength;
                int middle;
                {
                    // Computed once per tick when the Runnable is created. Texts of 5 characters
                    // or fewer get split point 0, so every revealed character is white.
                    strLength = mPrintStr.length();
                    middle = strLength <=5 ? 0 : 5;
                }
                @Override
                public void run() {
                    // 如果进度小于字符总个数，让进度自增1，并取到相应的字符串显示；否则显示全部内容并停止
                    if (printProgress < strLength) {
                        ++printProgress;
                        String str = mPrintStr.substring(0,printProgress);
                        // For "Hello world", progress 3 shows plain "Hel", while progress 7 shows
                        // "Hello" followed by a white " w".
                        if (printProgress < middle) {
                            Spanned spanned = Html.fromHtml(str);
                            setText(spanned);
                        }else {
                            Spanned spanned = showStr(str,printProgress,middle);
                            setText(spanned);
                        }
                    } else {
                        // Reached on the tick after the last character appeared, when progress
                        // already equals the length.
                        Spanned spanned =showStr(mPrintStr,printProgress,middle);
                        setText(spanned);
                        stopPrint();

                        // 打印完成，通知handler
                        handler.sendEmptyMessage(2000);
                    }
                }
            });
        }
    }

    /**
     * 该方法实现的效果：
     * 把str前middle个字符正常显示，其后到printProgress为止的字符以白色显示
     * @param str           文字内容
     * @param printProgress 结束字符位置
     * @param middle        白色部分的起始字符位置
     * @return 分色显示
     */
    private Spanned showStr(String str,int printProgress,int middle){

        // The result is parsed as HTML, so characters such as < or & in the text are read as
        // markup.
        String s1 =str.substring(0,middle);
        String s2 = str.substring(middle,printProgress);
        String s3 = s1 + "<font color='#FFFFFF'>" +s2 + "</font>";

        Spanned spanned = Html.fromHtml(s3);

        return spanned;
    }

    /**设置打印完成时接收消息的handler
     *
     * @param handler 接收消息的handler
      */

    public void setHandler(Handler handler){
        this.handler = handler;
    }
}
