/*
 * Shows a login dialog with two ways in: a username and password sent through a signed webservice
 * URL, and an external web-view login whose result returns through onActivityResult. onCreateView
 * reads the login provider's config for the URL template, intro text and optional link buttons,
 * fills in remembered credentials and wires the buttons. attemptLogin checks the input, fills the
 * URL template and starts LoginTask, which calls the provider off the UI thread and then stores or
 * clears the remembered credentials. On success both paths run the onLoginSuccess callback, notify
 * the provider and dismiss the dialog. loginState is kept across recreation so the state sent out
 * can still be checked when the result returns.
 */
package de.seltatec.android.view.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import de.bbmvonline.bibmagazin.R;
import de.seltatec.android.core.security.WebserviceAccessValidator;
import de.seltatec.android.core.utils.UIUtils;
import de.seltatec.android.core.utils.encryption.XOREncryption;
import de.seltatec.android.core.utils.network.WebUtils;
import de.seltatec.android.view.common.DefaultDialogFragment;
import de.seltatec.android.view.html.ExternalWebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

import org.apache.commons.lang3.StringUtils;

public class LoginDialogFragment extends DefaultDialogFragment {

  private CheckBox rememberCheckBox;
  private Runnable onLoginSuccess;
  private EditText usernameField;
  private EditText passwordField;

  private String loginUrl = "";
  /**
   * Random UUID created for each external login, appended to its URL and compared with the
   * returned "state" query parameter; it is saved in the instance bundle for that reason.
   */
  private String loginState;
  /**
   * Holds the last external-login rejection so that a recreated view can show it again in
   * doccheckErrorView.
   */
  private String errorMessage = "";
  private String introText = "";

  private boolean showLegalLinks = false;

  private TextView doccheckErrorView;

  /**
   * Static, so it is shared by all instances; it is assigned in onCreateView and read by
   * LoginTask, so the view must be created before a login task runs.
   */
  private static SharedPreferences loginPreferences;
  protected ProgressDialog progressDialog;

  /**
   * The component id goes into the arguments bundle so that it survives fragment recreation,
   * unlike plain fields.
   */
  public static LoginDialogFragment newInstance(int appComponentId) {
    LoginDialogFragment f = new LoginDialogFragment();

    Bundle args = new Bundle();
    args.putInt("appComponentId", appComponentId);
    f.setArguments(args);
    return f;
  }

  /**
   * Runs after either login path succeeds, before notifyChanged and dismiss; it is not saved in
   * the bundle, so a recreated fragment has no callback unless it is set again.
   */
  public void setOnLoginSuccess(Runnable onLoginSuccess) {
    this.onLoginSuccess = onLoginSuccess;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores the pending state so that onActivityResult can still verify a result that arrives
    // after the fragment was recreated.
    if (savedInstanceState != null) {
      loginState = savedInstanceState.getString("loginState");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("loginState", loginState);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // If the "Url" key is missing, getString throws before the intro text is read, so loginUrl and
    // introText both stay empty.
    try {
      showLegalLinks = app.loginProvider.isLoginRequired();
      loginUrl = app.loginProvider.getConfig().getString("Url");

      introText = app.loginProvider.getConfig().optString("Description");
      if (StringUtils.isEmpty(introText)) {
        introText = getString(R.string.lvb_login_intro);
      }
    } catch (JSONException e) {
      Log.e("READER", "failed to read login settings text from configuration: " + Log.getStackTraceString(e));
    }

    View view = inflateDialogLayout(inflater, container, savedInstanceState, R.layout.login_dialog,
            getString(R.string.lvb_login_title));

    if (getDialog() != null) {
      if (getDialog().getWindow() != null) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      }
    }
    CardView cardView = view.findViewById(R.id.cardview_login);

    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView
            .getLayoutParams();
    String deviceSize = getResources().getString(R.string.device_size);

    // The card is resized only on extra-large layouts when login is optional; for example, a
    // 1200x1920 display gives a 792x960 card (66% of the width, 50% of the height).
    if (deviceSize.equals("XLARGE") && !app.loginProvider.isLoginRequired()) {
      Window window = getDialog().getWindow();
      Point point = new Point();
      window.getWindowManager().getDefaultDisplay().getSize(point);
      int width = point.x;
      int height = point.y;

      params.width = (int) (width * 0.66);
      params.height = (int) (height * 0.5);

      cardView.setLayoutParams(params);
    }

    final LinearLayout footerView = view.findViewById(R.id.footer_login);

    TextView introTextView = view.findViewById(R.id.text_intro);
    introTextView.setText(introText);

    view.findViewById(R.id.login_button_save).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        attemptLogin();
      }
    });

    final TextView doccheckTextView = view.findViewById(R.id.login_textview_doccheck);
    final TextView doccheckButton = view.findViewById(R.id.login_button_doccheck);
    doccheckButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        startDocCheckLogin();
      }

    });
    doccheckErrorView = view.findViewById(R.id.text_error_doccheck);
    // errorMessage survives from an earlier external-login rejection, so the message is shown
    // again after the view is rebuilt.
    if (StringUtils.isNotEmpty(errorMessage)) {
      doccheckErrorView.setText(errorMessage);
      doccheckErrorView.setVisibility(TextView.VISIBLE);
    } else {
      doccheckErrorView.setVisibility(TextView.GONE);
    }
    progressDialog = new ProgressDialog(getActivity());
    rememberCheckBox = view.findViewById(R.id.checkbox_login_remember);
    usernameField = view.findViewById(R.id.edit_username);
    passwordField = view.findViewById(R.id.edit_password);

    // The remember box starts checked only when a username was stored; a password is filled in
    // only alongside a stored username.
    loginPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    String user = loginPreferences.getString("login_username", null);
    String storedPasswordCoded = loginPreferences.getString("login_password", null);
    if (StringUtils.isNotEmpty(user)) {
      usernameField.setText(user);
      // The stored value is passed through the same XOREncryption.crypt call that LoginTask uses
      // when saving it.
      passwordField.setText(StringUtils.isNotEmpty(storedPasswordCoded) ? XOREncryption.crypt(storedPasswordCoded) : "");
      rememberCheckBox.setChecked(true);
    } else {
      usernameField.setText("");
      passwordField.setText("");
      rememberCheckBox.setChecked(false);
    }
    UIUtils.setCheckBoxPadding(rememberCheckBox, getActivity());

    // showLegalLinks mirrors isLoginRequired: when login is required, the close control is hidden
    // and the legal links and external login are offered; otherwise the footer and external-login
    // controls are removed.
    if (showLegalLinks) {
      setCloseVisibility(view, View.INVISIBLE);

      Button imprintButton = view.findViewById(R.id.login_button_imprint);
      imprintButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The URL is read at click time with an empty default, so a missing key opens an intent
          // for an empty Uri.
          String imprintUrl = app.loginProvider.getConfig().optString("UrlImprint", "");
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imprintUrl));
          startActivity(browserIntent);
        }
      });

      Button licenseButton = view.findViewById(R.id.login_button_terms);
      licenseButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          String termsUrl = app.loginProvider.getConfig().optString("UrlTerms", "");
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
          startActivity(browserIntent);
        }
      });
    } else {
      footerView.setVisibility(View.GONE);
      doccheckTextView.setVisibility(View.GONE);
      doccheckButton.setVisibility(View.GONE);
    }

    Button registerButton = view.findViewById(R.id.login_button_register);
    final String registerUrl = app.loginProvider.getConfig().optString("UrlRegister", null);
    final String infoUrl = app.loginProvider.getConfig().optString("UrlInfo", null);
    // Priority: a register link if configured; otherwise the same button is relabelled for an info
    // link; with neither, it is hidden.
    if (StringUtils.isNotBlank(registerUrl)) {
      registerButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(registerUrl));
          startActivity(browserIntent);
        }
      });
    } else {
      if (StringUtils.isNotBlank(infoUrl)) {
        registerButton.setText("Weitere Infos zur Anmeldung");
        registerButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(infoUrl));
            startActivity(browserIntent);
          }
        });
      } else {
        registerButton.setVisibility(View.GONE);
      }
    }

    Button resetPasswordButton = view.findViewById(R.id.login_button_reset_password);
    final String resetPasswordUrl = app.loginProvider.getConfig().optString("UrlResetPassword", null);
    if (StringUtils.isNotBlank(resetPasswordUrl)) {
      resetPasswordButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resetPasswordUrl));
          startActivity(browserIntent);
        }
      });
    } else {
      resetPasswordButton.setVisibility(View.GONE);
    }

    // The soft keyboard is requested 400 ms after any focus change, including loss of focus.
    usernameField.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        usernameField.postDelayed(new Runnable() {
          public void run() {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                usernameField, InputMethodManager.SHOW_IMPLICIT);
          }
        }, 400);
      }
    });
    // Requesting focus triggers the listener above, so the keyboard comes up when the dialog
    // opens.
    usernameField.requestFocus();

    return view;
  }

  /**
   * Clears any earlier rejection, creates a new state and appends it directly to the configured
   * URL; request code 201 is the one onActivityResult checks.
   */
  private void startDocCheckLogin() {
    doccheckErrorView.setVisibility(View.GONE);
    errorMessage = "";
    loginState = UUID.randomUUID().toString();
    String loginUrl = app.loginProvider.getConfig().optString("UrlDocCheck", "")
        + loginState;
    Intent i = new Intent(getActivity(), ExternalWebViewActivity.class);
    i.putExtra("URL_TO_LOAD", loginUrl);
    startActivityForResult(i, 201);
  }

  /**
   * Task, that calls the login service.<br/>
   */
  private class LoginTask extends AsyncTask<String, Void, Void> {

    /**
     * Set in doInBackground and read in onPostExecute on the UI thread; null means the login call
     * returned normally.
     */
    private Exception error;
    private String loginUrl;
    private String user;
    private String password;

    public LoginTask(String loginUrl, String user, String password) {
      this.loginUrl = loginUrl;
      this.user = user;
      this.password = password;
    }

    @Override
    protected Void doInBackground(String... arg0) {
      try {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("url", loginUrl);
        map.put("username", user);
        map.put("password", password);
        // If login throws, the catch below records the error and the preferences are left
        // unchanged.
        app.loginProvider.login(map);

        error = null;

        SharedPreferences.Editor editor = loginPreferences.edit();
        // The stored username is the one the provider reports after login, not the typed text; the
        // password is stored only when the config flag SavePassword is true.
        if (rememberCheckBox.isChecked()) {
          editor.putString("login_username", app.loginProvider.getUser().getUserName());
          if (app.loginProvider.getConfig().optBoolean("SavePassword", false)) {
            editor.putString("login_password", XOREncryption.crypt(password));
          }
        } else {
          editor.remove("login_username");
          editor.remove("login_password");
        }
        // commit writes synchronously, which is acceptable here because this runs on the
        // background thread.
        editor.commit();

      } catch (Exception e) {
        error = e;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // The progress dialog is closed on both outcomes; on failure the login dialog stays open and
      // only a toast is shown.
      progressDialog.dismiss();
      if (error == null) {
        if (onLoginSuccess != null) {
          onLoginSuccess.run();
        }
        app.loginProvider.notifyChanged();
        dismiss();
      } else {
        Log.e("READER", "error during login: " + error.getMessage());
        app.showToast(error.getMessage(), Toast.LENGTH_SHORT);
      }
    }

    @Override
    protected void onPreExecute() {
      progressDialog.setMessage("Onlinezugriff l\u00e4uft...");
      progressDialog.setIndeterminate(true);
      // The progress dialog cannot be cancelled, which blocks input until onPostExecute dismisses
      // it.
      progressDialog.setCancelable(false);
      progressDialog.show();
    }
  }

  private void attemptLogin() {
    // Fields are looked up through the dialog, so this method needs the dialog to be showing.
    TextView errorView = getDialog().findViewById(R.id.text_error);
    errorView.setVisibility(TextView.INVISIBLE);

    EditText userfield = getDialog().findViewById(R.id.edit_username);
    String userName = userfield.getText().toString();
    EditText passwordfield = getDialog().findViewById(R.id.edit_password);
    String passwordPlain = passwordfield.getText().toString();

    // Both fields must be non-empty; whitespace-only input passes this check.
    if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(passwordPlain)) {
      errorView.setText("Bitte f\u00fcllen Sie alle Felder aus!");
      errorView.setVisibility(TextView.VISIBLE);
      return;
    }
    if (!WebUtils.isNetworkAvailable(getActivity())) {
      errorView.setText(getResources().getString(R.string.lvb_common_error_no_internet_connection));
      errorView.setVisibility(TextView.VISIBLE);
      return;
    }

    try {
      String usernameEnc = URLEncoder.encode(userName, "UTF-8");
      // URLEncoder turns spaces into "+", which is then replaced, so the password "a b" becomes
      // "a%20b" while a username with a space keeps "+".
      String passwordEnc = URLEncoder.encode(passwordPlain, "UTF-8").replace("+", "%20");
      String apiKeyEnc = URLEncoder.encode(app.getPackageName(), "UTF-8");
      String verEnc = URLEncoder.encode(app.getAppVersionName(), "UTF-8");

      // Each placeholder in the configured template is replaced by its encoded value; placeholders
      // that are absent from the template are simply skipped.
      String url = loginUrl.replace("[USERID]", usernameEnc)
          .replace("[PASSWORD]", passwordEnc).replace("[APPID]", apiKeyEnc)
          .replace("[APPVERSION]", verEnc);

      // A template that already has a query string is signed with no name list; otherwise the
      // names "username" and "password" are passed to signUrl.
      if (url.contains("?")) {
        url = WebserviceAccessValidator.signUrl(url, app.configuration.getSharedSecret(), null);
      } else {
        url = WebserviceAccessValidator.signUrl(url, app.configuration.getSharedSecret(), new ArrayList<String>(Arrays.asList(
            "username", "password")));
      }

      // The task gets the plain password as well as the finished URL, so that it can store the
      // password after success.
      new LoginTask(url, userName, passwordPlain).execute();

    } catch (UnsupportedEncodingException e) {
      Log.e("READER", "could not create login url: " + Log.getStackTraceString(e));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 201) {

      // Results other than RESULT_OK are ignored without any message.
      if (resultCode == Activity.RESULT_OK) {
        Uri uri = Uri.parse(data.getStringExtra("result"));
        // the returned state must match the one sent with the DocCheck request
        if (!loginState.equals(uri.getQueryParameter("state"))) {
          Log.e("READER", "doccheck verfication failed");
          return;
        }

        // Each accepted profession and country value becomes a key mapped to "1"; this map is
        // handed to createSession.
        Map<String, String> filterQuery = new HashMap<String, String>();

        String profession = uri.getQueryParameter("profession");
        if (StringUtils.isNotEmpty(profession)) {
          filterQuery.put(profession, "1");
        } else {
          profession = "";
        }

        String country = uri.getQueryParameter("country");
        // Only "Schweiz" or "Oesterreich" are kept; a missing or other value becomes "Deutsch", so
        // country is never empty after this step.
        if (!StringUtils.isNotEmpty(country) || !(country.equals("Schweiz") || country.equals("Oesterreich"))) {
          country = "Deutsch";
        }
        filterQuery.put(country, "1");

        // Because country is always set by now, this branch is reached when no profession was
        // returned; the dialog stays open and the message is kept in the field so it survives
        // recreation.
        if (StringUtils.isEmpty(profession) || StringUtils.isEmpty(country)) {
          Log.d("READER", "-----> login error, resulting profession: " + profession + ", country: " + country);
          String errorMessage;
          if (StringUtils.isNotEmpty(profession)) {
            errorMessage = "Leider sind die Inhalte der Fachinfo-App f\u00fcr Angeh\u00f6rige Ihres Landes nicht zug\u00e4nglich.";
          } else {
            errorMessage = "Leider sind die Inhalte der Fachinfo-App f\u00fcr Angeh\u00f6rige Ihrer Berufsgruppe und Ihres Landes nicht zug\u00e4nglich.";
          }
          if (StringUtils.isNotEmpty(country)) {
            errorMessage = "Leider sind die Inhalte der Fachinfo-App f\u00fcr Angeh\u00f6rige Ihrer Berufsgruppe nicht zug\u00e4nglich.";
          }
          this.errorMessage = errorMessage;
          doccheckErrorView.setText(errorMessage);
          doccheckErrorView.setVisibility(View.VISIBLE);
        } else {

          // The session gets a fixed display name and the filter map; the dialog then follows the
          // same success steps as LoginTask.
          app.loginProvider.createSession("DocCheck-Nutzer", "", "-1", filterQuery);
          if (onLoginSuccess != null) {
            onLoginSuccess.run();
          }

          app.loginProvider.notifyChanged();
          dismiss();
        }
      }
    }
  }
}
