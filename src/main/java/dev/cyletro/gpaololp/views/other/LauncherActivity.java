package dev.cyletro.gpaololp.views.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import dev.cyletro.gpaololp.views.MainActivity;

public class LauncherActivity extends AppCompatActivity {

    public static String pushExtra = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            if ("com.yandex.metrica.push.action.OPEN".equals(action)) {
                String payload = intent.getStringExtra(".extra.payload");
                pushExtra = payload != null ? payload : "";
                Log.d("message", intent.getStringExtra(".extra.payload"));
            }
        } catch (Exception ignored) {
        }
        super.onCreate(savedInstanceState);
        startActivity(new Intent(LauncherActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        finish();
    }
}
