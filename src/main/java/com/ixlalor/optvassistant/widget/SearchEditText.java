package com.ixlalor.optvassistant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Search field that can report every Delete press, for typing into the TV. Soft keyboards delete
 * by deleteSurroundingText rather than by key events, so once setWatchDeleteEvent is called a
 * one-character delete is sent as a Delete key press, which passes the listener (its return value
 * decides whether the field still deletes) and then edits the field as before.
 */
public class SearchEditText extends AppCompatEditText {
    private boolean watchDelete;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWatchDeleteEvent(OnKeyListener listener) {
        watchDelete = true;
        setOnKeyListener(listener);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                if (watchDelete && beforeLength == 1 && afterLength == 0) {
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
