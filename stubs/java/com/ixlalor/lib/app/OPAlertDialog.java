// Stand-in for the maker's UI library alert dialog, written from its callers in src/main/java: an
// AndroidX AppCompat AlertDialog with its own MaterialComponents dialog theme (day/night, or dark only),
// so that it shows over any activity with readable buttons, and a Builder that hands back this class.
package com.ixlalor.lib.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

public class OPAlertDialog extends AlertDialog {
    protected final Context mContext;

    protected OPAlertDialog(Context context, int themeResId) {
        super(context, themeResId != 0 ? themeResId : com.google.android.material.R.style.Theme_MaterialComponents_DayNight_Dialog_Alert);
        mContext = getContext();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence[] items;
        private int checkedItem = -1;
        private boolean singleChoice;
        private DialogInterface.OnClickListener itemsListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;
        private boolean onlyDarkTheme;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            this.items = context.getResources().getTextArray(itemsId);
            this.itemsListener = listener;
            singleChoice = false;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = context.getResources().getTextArray(itemsId);
            this.checkedItem = checkedItem;
            this.itemsListener = listener;
            singleChoice = true;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = context.getText(textId);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = context.getText(textId);
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /** Dark theme whatever the day/night setting. */
        public Builder setOnlyDarkTheme(boolean onlyDarkTheme) {
            this.onlyDarkTheme = onlyDarkTheme;
            return this;
        }

        public OPAlertDialog create() {
            final OPAlertDialog dialog = new OPAlertDialog(context,
                    onlyDarkTheme ? com.google.android.material.R.style.Theme_MaterialComponents_Dialog_Alert : 0);
            dialog.setTitle(title);
            if (message != null) {
                dialog.setMessage(message);
            }
            if (items != null) {
                ListView list = new ListView(dialog.getContext());
                list.setAdapter(new ArrayAdapter<>(dialog.getContext(), singleChoice
                        ? android.R.layout.select_dialog_singlechoice : android.R.layout.select_dialog_item, items));
                if (singleChoice) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list.setItemChecked(checkedItem, true);
                }
                list.setOnItemClickListener((parent, v, position, id) -> {
                    if (itemsListener != null) {
                        itemsListener.onClick(dialog, position);
                    }
                    if (!singleChoice) {
                        dialog.dismiss();
                    }
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            return dialog;
        }

        public OPAlertDialog show() {
            OPAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
