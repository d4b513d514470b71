/*
 * Waits off the main thread for an AccountManager auth-token future and hands the resulting Bundle
 * to a Callback on the main thread. doInBackground returns null when the authenticator fails, I/O
 * fails or the request is cancelled. onPostExecute turns null into onFailure and any Bundle into
 * onSuccess.
 */
package app.auth;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixlalor.accountsdk.utils.OnePlusAuthLogUtils;

import java.io.IOException;

public class TokenFetchTask extends AsyncTask<AccountManagerFuture, Void, Bundle> {
    public Callback listener;

    public interface Callback {
        void onFailure();

        void onSuccess(Bundle bundle);
    }

    @Override
    public void onPostExecute(Bundle bundle) {
        super.onPostExecute(bundle);
        if (this.listener == null) {
            OnePlusAuthLogUtils.e("listener is null");
        }
        if (bundle != null) {
            this.listener.onSuccess(bundle);
        } else {
            this.listener.onFailure();
        }
    }

    @Override
    public Bundle doInBackground(AccountManagerFuture... accountManagerFutureArr) {
        try {
            // Only the first future is read; getResult blocks until the account manager answers.
            return (Bundle) accountManagerFutureArr[0].getResult();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OperationCanceledException e) {
            e.printStackTrace();
            return null;
        }
    }
}
