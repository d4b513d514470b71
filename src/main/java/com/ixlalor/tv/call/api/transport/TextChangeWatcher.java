package com.ixlalor.tv.call.api.transport;

import android.text.Editable;
import android.text.TextWatcher;

import com.ixlalor.tv.call.api.TvCallApi;

/**
 * Mirrors an edit field into the TV's input field: after each change the whole text goes to the
 * TV with the cursor position that follows the change.
 */
public class TextChangeWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TvCallApi.getInstance().sendText(s.toString(), false, start + count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
