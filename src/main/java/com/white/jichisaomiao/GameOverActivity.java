package com.white.jichisaomiao;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/***
 *  游戏结束，显示得分
 */
public class GameOverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);

        TextView scoreView = findViewById(R.id.game_score);
        scoreView.setText("得分：" + getIntent().getStringExtra("gameScore"));
    }
}
