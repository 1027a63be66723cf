/*
 * Shows the login form, starts the version check service, and resets the shared check-in queue and
 * CheckInBLL on creation. About a second after each resume it copies the stored user details and
 * password from the CLMANDROID preferences into the application's loginUser and the text boxes; if
 * the application's exit flag is set, it finishes instead. A click on the login view either opens
 * EventListActivity directly when autoLogin is set or sends the entered credentials to LoginBLL.
 * LoginBLL answers through a Handler: any reply other than "failed" saves the credentials and user
 * details and opens the event list.
 */
package com.app.clmandroid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.clmandroid.Services.VersionCheckService;
import com.app.clmandroid.businesslogiclayer.CheckInBLL;
import com.app.clmandroid.businesslogiclayer.LoginBLL;

public class LoginActivity extends Activity implements View.OnClickListener {

    private TextView textViewUserName;
    private TextView textViewPassword;
    private TextView textViewError;
    private TextView textViewAppid;
    private Button buttonLogin;
    private Context context;
    private ImageView loginProgress;
    private Handler loginAnimHandler;
    private Animation loadingAnim, animLoadUsername, animLoadPassword, animLoadbutton, animLoad;
    private TextView textViewVersion;
    MainClass mainClass;
    /**
     * When true, a login click skips the server call and opens the event list; the delayed task in
     * onResume sets it false when no password is stored.
     */
    protected boolean autoLogin = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mainClass = (MainClass) getApplicationContext();

        textViewVersion = (TextView) findViewById(R.id.textview_version);
        textViewVersion.setText(mainClass.appVersion);
        context = this;
        // checkinQueue is static on MainClass, so clearing it drops any check-in ids queued
        // earlier in the process.
        mainClass.checkinQueue.clear();
        // checkInBLL is a static field, and MainClass.checkinSync calls through it, so it must be
        // set before any sync runs.
        mainClass.checkInBLL = new CheckInBLL(getApplicationContext());
        startService(new Intent(this, VersionCheckService.class));


        textViewUserName = (TextView) findViewById(R.id.textview_login_username);
        textViewError = (TextView) findViewById(R.id.textview_login_errormessage);
        textViewPassword = (TextView) findViewById(R.id.textview_login_password);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        textViewAppid = (TextView) findViewById(R.id.textview_appId);
        // getDeviceId returns Constants.NO_PERMISSION instead of an id while phone-state
        // permission is not granted, so that is what this label then shows.
        textViewAppid.setText("AppDeviceID : " + mainClass.getDeviceId(this));
        buttonLogin = (Button) findViewById(R.id.button_login);
        loginProgress = (ImageView) findViewById(R.id.imageview_loging_progress);
        loginProgress.setVisibility(View.INVISIBLE);
        animLoadUsername = AnimationUtils.loadAnimation(this, R.anim.login_textbox_anim);
        animLoadPassword = AnimationUtils.loadAnimation(this, R.anim.login_textbox_anim);
        animLoadbutton = AnimationUtils.loadAnimation(this, R.anim.login_textbox_anim);

        textViewError.setVisibility(View.INVISIBLE);


        // The username box starts 150 ms after the password box; fillAfter keeps each box at its
        // final animated state once the animation ends.
        animLoadUsername.setStartOffset(150);
        textViewUserName.setAnimation(animLoadUsername);
        textViewPassword.setAnimation(animLoadPassword);


        animLoadUsername.setFillAfter(true);
        animLoadbutton.setFillAfter(true);
        animLoadPassword.setFillAfter(true);


        animLoadUsername.start();
        animLoadPassword.start();
        animLoadbutton.start();

        TextView textViewPrivacy = (TextView) findViewById(R.id.privacy);

        textViewPrivacy.setClickable(true);
        textViewPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "By signing in, you agree to Northwind’s " + "<a href='http://app.example/apphome/privacypolicy'> Privacy Policy.</a>";
        textViewPrivacy.setText(Html.fromHtml(text));


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public void onResume() {


        super.onResume();

        // isExit lets another screen close this one on its way out: the flag is cleared once and
        // this activity finishes instead of reloading the form.
        if (mainClass.isExit) {
            mainClass.isExit = false;
            finish();
        } else {
            // The Handler is bound to the main thread's looper because onResume runs there, so the
            // view updates below run on the UI thread after a 1000 ms delay.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    SharedPreferences pref = getApplicationContext().getSharedPreferences("CLMANDROID", Context.MODE_PRIVATE);

                    String email = pref.getString("emailAddress", "");
                    // loginUser is overwritten from preferences on every resume; with nothing
                    // stored, its fields become empty strings and the person id becomes -1.
                    mainClass.loginUser.setEmail(email);
                    String password = pref.getString("password", "");
                    mainClass.loginUser.setFirstName(pref.getString("firstname", ""));
                    mainClass.loginUser.setLastName(pref.getString("lastname", ""));
                    mainClass.loginUser.setPersonID(pref.getLong("personid", -1));
                    mainClass.loginUser.setChapterID(pref.getString("chapterId", ""));
                    mainClass.loginUser.setPermissionType(pref.getString("permissionType", ""));

                    // With no stored password there is nothing to log in with automatically, so a
                    // click goes through loginDetails.
                    if (password.equals("")) {
                        autoLogin = false;

                    }

                    textViewUserName.setText(mainClass.loginUser.getEmail());
                    textViewPassword.setText(password);


                }
            }, 1000);

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_login) {

            textViewError.setVisibility(View.INVISIBLE);


            loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
            loginProgress.setVisibility(View.VISIBLE);
            loginProgress.startAnimation(loadingAnim);




            // Direct path: the progress spinner is stopped straight away, and the fields are
            // cleared after the event list is started.
            if (autoLogin) {
                loginProgress.clearAnimation();
                loginProgress.setVisibility(View.INVISIBLE);
                Intent eventListIntent = new Intent(context, EventListActivity.class);
                startActivity(eventListIntent);
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                // finish takes login off the back stack on this path; the server path below leaves
                // it in place, so returning to it runs onResume again.
                finish();
                mainClass.eventListAnimation = true;
                textViewUserName.setText("");
                textViewPassword.setText("");

            } else {

                loginDetails();

            }

        }
    }

    /**
     * Starts the server login; the Handler defined here receives the reply on the thread that
     * created it, which is the UI thread when called from onClick.
     */
    public void loginDetails() {
        Handler loginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loginProgress.clearAnimation();
                loginProgress.setVisibility(View.INVISIBLE);
                // Only the exact string "failed" counts as a failure; any other reply object is
                // treated as success.
                if (!msg.obj.equals("failed")) {
                    SharedPreferences pref = context.getSharedPreferences("CLMANDROID", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // These keys match what onResume and EventListActivity.loadUserData read back,
                    // so a later lost user can be rebuilt.
                    editor.putLong("personid", mainClass.loginUser.getPersonID());
                    editor.putString("emailAddress", textViewUserName.getText().toString());
                    editor.putString("password", textViewPassword.getText().toString());
                    editor.putString("firstname", mainClass.loginUser.getFirstName());
                    editor.putString("lastname", mainClass.loginUser.getLastName());
                    editor.putString("chapterId", mainClass.loginUser.getChapterID());
                    editor.putString("permissionType", mainClass.loginUser.getPermissionType());

                    // commit writes synchronously, so the values are stored before the event list
                    // screen can read them.
                    editor.commit();

                    Intent eventListIntent = new Intent(context, EventListActivity.class);
                    startActivity(eventListIntent);
                    overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                    mainClass.eventListAnimation = true;
                    textViewUserName.setText("");
                    textViewPassword.setText("");

                } else {
                    textViewError.setVisibility(View.VISIBLE);
                }
            }
        };

        LoginBLL loginBLL = new LoginBLL(context);
        loginBLL.getLoginDetails(textViewUserName.getText().toString(), textViewPassword.getText().toString(), loginHandler);

    }
}
