/*
 * Tests the settings screen reached from CodeResult's menu. openSettings builds SettingsActivity
 * from the intent the menu item starts, runs the main looper, and takes the ListView placed in the
 * settings container. The helper type taps a row, fills the dialog's EditText and presses OK. The
 * tests check that the stored values land under the keys the rest of the app uses, and that
 * defaults are written without overwriting stored values.
 */
package com.soldatro.scanmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static ListView openSettings() {
        CodeResult codeResult = Phone.startCodeResult();
        shadowOf(codeResult).clickMenuItem(R.id.action_setting);
        Intent intent = shadowOf(codeResult).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Fragment commits and list binding are posted to the main looper; without idling, the
        // container has no list yet.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) settings.<android.view.ViewGroup>findViewById(R.id.settings).getChildAt(0);
    }

    private static void type(ListView list, int row, String text) {
        // Passes row as both position and id; a null view is accepted.
        list.performItemClick(null, row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so any work posted after the dialog's OK button runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreEditedWhereTheAppReadsThem() {
        ListView list = openSettings();
        // Four rows: two text values set through dialogs, then two toggles, each tapped once.
        assertEquals(4, list.getAdapter().getCount());
        type(list, 0, "127.0.0.1");
        type(list, 1, "9100");
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 3, 3);

        assertEquals("127.0.0.1", Phone.preferences().getString("IP", ""));
        assertEquals("9100", Phone.preferences().getString("Port", ""));
        // Each toggle is tapped once, so it goes from false to true.
        assertTrue(Phone.preferences().getBoolean("sync", false));
        assertTrue(Phone.preferences().getBoolean("dmatrix", false));
        // The row's second line now shows the stored value in place of the summary.
        TextView portValue = list.getAdapter().getView(1, null, list).findViewById(android.R.id.text2);
        assertEquals("9100", portValue.getText().toString());

        SettingsActivity settings = (SettingsActivity) list.getContext();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void defaultIsStoredOnFirstShowAndAStoredValueKept() {
        // Stores dmatrix in advance, to show that a stored value is not replaced by the default.
        Phone.preferences().edit().putBoolean("dmatrix", true).commit();
        openSettings();
        // sync had no stored value, so showing the screen wrote its default, false.
        assertTrue(Phone.preferences().contains("sync"));
        assertFalse(Phone.preferences().getBoolean("sync", true));
        assertTrue(Phone.preferences().getBoolean("dmatrix", false));
    }
}
