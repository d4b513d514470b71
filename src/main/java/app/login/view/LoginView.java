/*
 * Supplies the login handler's activity; callers check the result of getActivity for null.
 */
package app.login.view;

import android.app.Activity;

public interface LoginView {

  public Activity getActivity();

}
