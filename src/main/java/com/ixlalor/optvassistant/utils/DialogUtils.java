/*
 * Builds the app's alert, confirm, choice and progress dialogs with OPAlertDialog.Builder. Each
 * method fixes its own title, message and button ids, so the caller supplies only the click
 * handling. Methods named create return the built dialog without displaying it, which leaves it to
 * the caller to show it. Methods named show build and display in one call. Most alert builders
 * pass the result of WifiApHelper.isNightMode into setOnlyDarkTheme when they build, while
 * createProgressDialog picks a dialog subclass by its cancelable flag.
 */
package com.ixlalor.optvassistant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

import com.ixlalor.lib.app.OPAlertDialog;
import com.ixlalor.lib.app.OPAlertDialog.Builder;
import com.ixlalor.lib.app.OPProgressDialog;
import com.ixlalor.optvassistant.widget.CancelableProgressDialog;

public class DialogUtils {

    /**
     * The caller's listener goes on the negative button, the only button this dialog has, and
     * unlike most builders here it sets no dark-theme flag.
     */
    public static OPAlertDialog createTitledMessageDialog(Context context, OnClickListener onClickListener) {
        return new Builder(context).setTitle(2131820645).setMessage(2131820610).setNegativeButton(2131820684, onClickListener).create();
    }

    /**
     * The message is a formatted string whose one argument is one of two strings, picked by
     * whether NetworkUtil reports a mobile data connection at build time; the cancel button gets a
     * null listener, so only the positive button reaches the caller.
     */
    public static OPAlertDialog createMessageDialog(Context context, OnClickListener onClickListener) {
        return new Builder(context).setMessage(context.getString(2131820651, context.getString(NetworkUtil.getInstance().isMobileDataConnected() ? 2131821133 : 2131820756))).setOnlyDarkTheme(WifiApHelper.isNightMode(context)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(2131821023, onClickListener).create();
    }

    public static OPAlertDialog createActivityMessageDialog(Activity activity, OnClickListener onClickListener) {
        return new Builder(activity).setMessage(2131820689).setOnlyDarkTheme(WifiApHelper.isNightMode(activity)).setNegativeButton(2131820690, onClickListener).create();
    }

    /**
     * Shares its message id with createTitledOkCancelDialog, which only adds a title.
     */
    public static OPAlertDialog createOkCancelDialog(Context context, OnClickListener onClickListener) {
        return new Builder(context).setMessage(2131820644).setOnlyDarkTheme(WifiApHelper.isNightMode(context)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, onClickListener).create();
    }

    public static OPAlertDialog createLoadingDialog(Context context) {
        return createProgressDialog(context, true);
    }

    public static OPAlertDialog createProgressDialog(Context context, boolean cancelable) {
        // Cancelable dialogs use the CancelableProgressDialog subclass and the rest a plain
        // OPProgressDialog; both come back typed as OPAlertDialog.
        OPProgressDialog cancelableProgressDialog = cancelable ? new CancelableProgressDialog(context) : new OPProgressDialog(context);
        cancelableProgressDialog.setIndeterminate(false);
        // One flag drives both the back-key and the outside-touch cancel paths, so a dialog built
        // with false can't be cancelled either way.
        cancelableProgressDialog.setCancelable(cancelable);
        cancelableProgressDialog.setCanceledOnTouchOutside(cancelable);
        return cancelableProgressDialog;
    }

    /**
     * The title id is resolved through context.getString before it reaches the builder, and
     * setCancelable(false) makes the positive button, with the caller's listener, the one way out
     * this dialog defines.
     */
    public static OPAlertDialog createViewDialog(Context context, int titleRes, View view, OnClickListener onClickListener) {
        return new Builder(context).setTitle(context.getString(titleRes)).setView(view).setPositiveButton(2131820684, onClickListener).setCancelable(false).create();
    }

    public static OPAlertDialog createResTitledMessageDialog(Context context, int titleRes, int messageRes, OnClickListener onClickListener) {
        return new Builder(context).setTitle(context.getString(titleRes)).setMessage(context.getString(messageRes)).setPositiveButton(2131820684, onClickListener).setCancelable(false).create();
    }

    /**
     * The listener order differs from the button order: the first listener goes on OK and the
     * second on Cancel.
     */
    public static OPAlertDialog createViewOkCancelDialog(Context context, View view, OnClickListener onClickListener, OnClickListener onClickListener2) {
        return new Builder(context).setTitle(2131821126).setView(view).setOnlyDarkTheme(WifiApHelper.isNightMode(context)).setNegativeButton(android.R.string.cancel, onClickListener2).setPositiveButton(android.R.string.ok, onClickListener).setCancelable(true).create();
    }

    public static OPAlertDialog createTitledOkCancelDialog(Context context, OnClickListener onClickListener) {
        return new Builder(context).setTitle(2131820643).setMessage(2131820644).setOnlyDarkTheme(WifiApHelper.isNightMode(context)).setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, onClickListener).create();
    }

    /**
     * The first listener goes on the positive button and the second on the negative, whose label
     * id matches the negative button in showMessageConfirmDialog.
     */
    public static OPAlertDialog showMessageDialog(Context context, String message, OnClickListener onClickListener, OnClickListener onClickListener2) {
        return new Builder(context).setMessage(message).setPositiveButton(2131820639, onClickListener).setNegativeButton(2131820594, onClickListener2).setOnlyDarkTheme(WifiApHelper.isNightMode(context)).show();
    }

    public static OPAlertDialog showTitledCancelableFalseDialog(Context context, OnClickListener onClickListener, OnClickListener onClickListener2) {
        return new Builder(context).setTitle(2131820692).setMessage(2131820691).setOnlyDarkTheme(WifiApHelper.isNightMode(context)).setNegativeButton(android.R.string.cancel, onClickListener2).setPositiveButton(2131820741, onClickListener).setCancelable(false).show();
    }

    public static OPAlertDialog showTitledOkDialog(Context context, OnClickListener onClickListener, OnClickListener onClickListener2) {
        return new Builder(context).setTitle(2131820694).setMessage(2131820693).setOnlyDarkTheme(WifiApHelper.isNightMode(context)).setNegativeButton(android.R.string.cancel, onClickListener2).setPositiveButton(android.R.string.ok, onClickListener).setCancelable(false).show();
    }

    public static OPAlertDialog showMessageConfirmDialog(Context context, String message, OnClickListener onClickListener, OnClickListener onClickListener2) {
        return new Builder(context).setMessage(message).setPositiveButton(2131820595, onClickListener).setNegativeButton(2131820594, onClickListener2).show();
    }

    /**
     * The first listener gets taps on the single-choice list, which starts with index 0 checked;
     * the second and third go on the positive and negative buttons.
     */
    public static OPAlertDialog showSingleChoiceDialog(Context context, OnClickListener onClickListener, OnClickListener onClickListener2, OnClickListener onClickListener3) {
        return new Builder(context).setTitle(2131820596).setSingleChoiceItems(2130903043, 0, onClickListener).setPositiveButton(2131820595, onClickListener2).setNegativeButton(2131820594, onClickListener3).show();
    }
}
