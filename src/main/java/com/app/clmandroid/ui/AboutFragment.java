/*
 * Shows an about page or a registration form in a WebView. The URL comes from RegistrationBLL,
 * built for the logged-in person and the current event, and the heading reads About or Register
 * from a flag on the application object. A rotating loader covers the load: onCreateView starts it
 * only when a network is available, and initWebView installs a client and a Handler. The client's
 * onPageFinished then posts a message that the Handler turns into stopping and hiding the loader.
 * Without a network the page is not loaded and a text message is shown instead.
 */
package com.app.clmandroid.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.clmandroid.businesslogiclayer.RegistrationBLL;

public class AboutFragment extends Fragment{

    private View rootView;
    private WebView webviewregistration;
    private ImageView imageViewPageLoading;
    private TextView textviewNetworkMessage;
    private Handler stopAnimation;
    private Animation loadingAnim;
    private RegistrationWebViewClient client;
    private String personId;
    private String eventId;
    private MainClass mainClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainClass = (MainClass) getActivity().getApplicationContext();
        rootView = inflater.inflate(R.layout.fragment_about, container, false);

        webviewregistration = (WebView) rootView
                .findViewById(R.id.webView_registration);
        textviewNetworkMessage = (TextView)rootView.findViewById(R.id.textview_network_message);
		/* Add loading image at top of Registration form. */
        imageViewPageLoading = (ImageView) rootView
                .findViewById(R.id.imageview_register_page_loading);
        // Hidden by default so the loader appears only in the branch that actually starts a page
        // load.
        imageViewPageLoading.setVisibility(View.GONE);
        if(mainClass.isNetworkAvailable()) {
            imageViewPageLoading.clearAnimation();
            imageViewPageLoading.setVisibility(View.VISIBLE);
            loadingAnim = AnimationUtils
                    .loadAnimation(getActivity(), R.anim.loading_rotate);
            imageViewPageLoading.startAnimation(loadingAnim);
            loadingAnim.start();
            RegistrationBLL registrationBLL = new RegistrationBLL(getActivity());
            mainClass.testValue = 2;
            personId = Long.toString(mainClass.loginUser.getPersonID());
            // The event id comes from the host activity's intent, defaulting to -1, and is sent as
            // text like the person id; for example, 42 becomes "42".
            eventId = Long.toString(getActivity().getIntent()
                    .getLongExtra("eventid", -1));

            String regURL = registrationBLL.gettingRegistrationScreen(
                    personId, eventId);
            initWebView(regURL);
        } else {
            textviewNetworkMessage.setText("No network connection");
        }
        TextView txtHeading = (TextView) rootView.findViewById(R.id.textview_about_heading);
        if(mainClass.isAbout){
            txtHeading.setText("About");
        } else{
            txtHeading.setText("Register");
        }

        rootView.findViewById(R.id.imagebutton_aboutevent_heading_menu).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Goes through the activity's static pager, so it moves whichever pager
                        // AboutActivity created last.
                        AboutActivity.showMenu();
                    }
                });

        return rootView;
    }

    /**
     * Initialize the web view and load the content in that Web view and loads
     * registration form of that particular event.
     *
     * @param url
     *            Registration URL of particular event.
     */
    private void initWebView(String url){
        webviewregistration.setHorizontalScrollBarEnabled(true);
        webviewregistration.setVerticalScrollBarEnabled(true);
        // JavaScript is enabled for the loaded page, and the fixed user agent string below
        // replaces the WebView default for every request.
        webviewregistration.getSettings().setJavaScriptEnabled(true);
        webviewregistration.getSettings().setBuiltInZoomControls(true);

        webviewregistration
                .getSettings()
                .setUserAgentString(
                        "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/28.0.0.20.16;]");
        webviewregistration.loadUrl(url);

        client = new RegistrationWebViewClient();
        webviewregistration.setWebViewClient(client);

        // A Handler built without a Looper argument binds to the calling thread, here the UI
        // thread, so handleMessage runs there and may change the views.
        stopAnimation = new Handler() {
            public void handleMessage(Message message) {
                // Errors while stopping the loader are printed and swallowed, so a failure here
                // never propagates out of handleMessage.
                try {
                    Log.e("Loader", "Stopped");
                    loadingAnim.cancel();
                    imageViewPageLoading.clearAnimation();
                    imageViewPageLoading.setVisibility(ImageView.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * WebView client class handle the web view to load a page.
     */
    private class RegistrationWebViewClient extends WebViewClient {
        /**
         * Loading the URL here and returning true keeps every followed link inside this WebView
         * rather than handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, including later navigations; repeated messages just
            // hide a loader that is already hidden.
            stopAnimation.sendMessage(new Message());

        }
    };
}
