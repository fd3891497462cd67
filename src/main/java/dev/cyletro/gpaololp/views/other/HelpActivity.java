/*
 * Shows the activity_help layout under the fixed title "Помощь", which OtherScreensTest checks
 * along with the text.
 */
package dev.cyletro.gpaololp.views.other;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dev.cyletro.gpaololp.R;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle("Помощь");
    }
}
