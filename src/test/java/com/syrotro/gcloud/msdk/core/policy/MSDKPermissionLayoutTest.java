/*
 * Checks the two permission notice layouts by finding their views through generated resource ids
 * and clicking their buttons. The one-button layout shows HTML content as plain styled text and
 * passes its confirm click to a single callback. The three-button layout passes each button's
 * click to its own method of its listener.
 */
package com.syrotro.gcloud.msdk.core.policy;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.pelronix.core.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two permission notices: their layouts found by name, their buttons passed on. */
@RunWith(RobolectricTestRunner.class)
public class MSDKPermissionLayoutTest {
    /**
     * A plain activity built through setup is enough as the context that inflates both layouts.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void oneButtonNotice() {
        MSDKPermissionLayout layout = new MSDKPermissionLayout(activity);
        final List<String> clicks = new ArrayList<>();
        ((Button) layout.findViewById(R.id.msdk_permission_confirm_btn)).performClick();
        layout.setOnClickListener(() -> clicks.add("confirm"));
        layout.setPermissionContentWithHtml("<b>Microphone</b> for voice chat");
        // The HTML is parsed, so the <b> tags are gone and only "Microphone for voice chat"
        // remains as text.
        assertEquals("Microphone for voice chat", ((TextView) layout.findViewById(R.id.msdk_permission_content_tv)).getText().toString());
        ((Button) layout.findViewById(R.id.msdk_permission_confirm_btn)).performClick();
        assertEquals(List.of("confirm"), clicks);
    }

    @Test
    public void threeButtonPrompt() {
        MSDKPermissionLayoutSecond layout = new MSDKPermissionLayoutSecond(activity);
        final List<String> clicks = new ArrayList<>();
        layout.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
            public void onQuitBtnClick() { clicks.add("quit"); }
            public void onSettingBtnClick() { clicks.add("setting"); }
            public void onConfirmBtnClick() { clicks.add("confirm"); }
        });
        ((Button) layout.findViewById(R.id.msdk_permission_second_setting_btn)).performClick();
        ((Button) layout.findViewById(R.id.msdk_permission_second_quit_btn)).performClick();
        ((Button) layout.findViewById(R.id.msdk_permission_second_confirm_btn)).performClick();
        // The list order follows the click order, so each button must map to its own callback, not
        // a shared one.
        assertEquals(List.of("setting", "quit", "confirm"), clicks);
    }
}
