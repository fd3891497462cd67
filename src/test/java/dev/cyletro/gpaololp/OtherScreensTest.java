/*
 * Opens HelpActivity and ErrorActivity and checks their fixed titles. It also checks that the help
 * layout's first view is a TextView showing R.string.help_text.
 */
package dev.cyletro.gpaololp;

import android.view.ViewGroup;
import android.widget.TextView;

import dev.cyletro.gpaololp.views.other.ErrorActivity;
import dev.cyletro.gpaololp.views.other.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class OtherScreensTest extends AppHost {
    @Test
    public void helpAndErrorScreensShowTheirTitlesAndText() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Помощь", help.getTitle());
        // android.R.id.content holds what setContentView put in, so its first child is
        // activity_help's root, cast here to TextView.
        TextView text = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
        assertEquals("Ошибка", Robolectric.buildActivity(ErrorActivity.class).setup().get().getTitle());
    }
}
