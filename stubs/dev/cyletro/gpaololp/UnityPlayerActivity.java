// Stand-in for the Unity engine's player screen (a game engine, not rebuilt): a plain placeholder.
package dev.cyletro.gpaololp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Unity's activity, no UnityPlayer view or engine is started here.
        TextView placeholder = new TextView(this);
        placeholder.setBackgroundColor(Color.rgb(0, 96, 64));
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText("Game");
        setContentView(placeholder);
    }
}
