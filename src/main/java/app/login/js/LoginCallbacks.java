package app.login.js;

public interface LoginCallbacks {


  //called when login succeeds
  void onLoginSuccess(String token, String info);

  //called when you need to finish login page activity
  public void onFinishPage();

  //called when the account has to be forced to log out
  public void onForceLogout();

  //called to show a toast message
  public void onToast(String toast);
}
