package com.ixlalor.optvassistant.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchEditTextTest {

    @Test
    public void keyboardDeleteReachesTheWatcherAndStillDeletes() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        SearchEditText field = new SearchEditText(activity, null);
        activity.setContentView(field);
        // A window without focus drops key events.
        controller.windowFocusChanged(true);
        field.requestFocus();
        field.setText("tv");
        List<Integer> deletes = new ArrayList<>();
        field.setWatchDeleteEvent((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                deletes.add(keyCode);
            }
            return false;
        });
        field.setSelection(2);

        InputConnection connection = field.onCreateInputConnection(new EditorInfo());
        connection.deleteSurroundingText(1, 0);
        // The key events go through the window's queue.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, deletes.size());
        assertEquals("t", field.getText().toString());
    }
}
