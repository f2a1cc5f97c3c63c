/*
 * Shows the about screen. Two buttons each load one of two bundled HTML pages from the app's
 * assets into a single WebView, so each press replaces the page the other button showed. A back
 * button returns to MainActivity. getFromAssets is a separate helper that reads a named asset file
 * into one string; onCreate does not call it.
 */
package com.white.jichisaomiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutMeActivity extends AppCompatActivity {

    private Button agreementbtn;
    private Button policybtn;
    private Button mineback;
    private TextView aboutmetxt;
    private WebView agreementWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and the
        // listener registrations throw.
        setContentView(R.layout.mine_about);
        agreementbtn = findViewById(R.id.User_agreement);
        policybtn = findViewById(R.id.Privacy_policy);
        mineback = findViewById(R.id.mine_back);
        aboutmetxt = findViewById(R.id.tv_aboutme_name);
        agreementWebView=findViewById(R.id.tv_agreement_webView);
        policybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 agreementWebView.loadUrl("file:///android_asset/ys.html");

            }
        });
        agreementbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                agreementWebView.loadUrl("file:///android_asset/yh.html");

            }
        });
        mineback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity and then finishes this activity, so the about screen does
                // not stay on the back stack beneath it.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Reads the asset line by line and joins the lines without their line breaks, so a file
     * holding "a" and "b" on two lines yields "ab". Any error while opening or reading is only
     * printed, and whatever was read so far is returned. If the asset cannot be opened, that is
     * the empty string.
     */
    public String getFromAssets(String fileName) {
        String result = "";
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (inputReader != null) {
                inputReader.close();
            }
            if (bufReader != null) {
                bufReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


}
