/*
 * Shows the game loading screen, whose single play button opens GamePlayActivity on top of it.
 * This activity is not finished, so it stays on the back stack beneath the game.
 */
package com.white.jichisaomiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class GameLoadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_load);

        Button button = findViewById(R.id.game_play);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动活动
                Intent intent = new Intent(GameLoadActivity.this, GamePlayActivity.class);
                startActivity(intent);
            }
        });

    }
}
