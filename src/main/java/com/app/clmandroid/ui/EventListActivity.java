/*
 * Hosts the event list screen as a two-page ViewPager. Page 0 is an EventFragment at full width;
 * page 1 is a MenuFragment that is only 0.16 of the width, so it slides in beside the list.
 * onCreate clears the application's static trace maps and wires up the pager. The static showMenu
 * toggles between the two pages, and the page listener swaps the menu button's background to
 * match. Each onResume may show an update prompt and rebuilds the logged-in user from preferences
 * if it was lost, and back press asks for confirmation before finishing.
 */
package com.app.clmandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.clmandroid.domain.User;

public class EventListActivity extends FragmentActivity {
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private static ViewPager mViewPager;
    /**
     * Static so static code can reach the screen; this and eventListActivity are reassigned by
     * each onCreate, so they point at the most recently created instance.
     */
    static EventListActivity context;
    AlertDialog.Builder builder;
    /**
     * Set by getItem or instantiateItem for page 0, and null until the pager has built that page;
     * the page listener dereferences it without a check.
     */
    public EventFragment eventFragment;
    public static EventListActivity eventListActivity;
    private LayoutInflater layoutInflater;
    MainClass mainClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_list);
        eventListActivity=this;
        // The application object holds the state shared between screens, and the cast requires
        // MainClass to be the app's application class.
        mainClass=(MainClass)getApplicationContext();
        // These maps are static on MainClass and shared by every screen, so creating this screen
        // resets them for the whole process.
        mainClass.eventTrace.clear();
        mainClass.eventIDTrace.clear();


        context=this;
        builder=new AlertDialog.Builder(context);

        layoutInflater = this.getLayoutInflater();


        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Keeps the menu button's look in step with the page shown, whether the page changed by
        // swipe or through showMenu.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is the list and gets the plain icon; page 1 is the menu and gets the
                // highlighted icon.
                if (position == 0) {
                    eventFragment.imageButtonMenu.setBackgroundResource(R.drawable.image_menuicon);

                } else if (position == 1) {

                    eventFragment.imageButtonMenu.setBackgroundResource(R.drawable.image_menuiconclick);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

    }

    /**
     * Static, so fragments can call it without an activity reference; it works on the static pager
     * of the last-created screen, flipping 0 to 1 and anything else to 0.
     */
    public static void showMenu() {
        if (mViewPager.getCurrentItem() == 0)
            mViewPager.setCurrentItem(1);
        else
            mViewPager.setCurrentItem(0);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only for a position with no existing fragment; positions
         * outside 0 and 1 would give null, and getCount of 2 keeps them from being asked for.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {

                // Keeping the reference lets the page listener reach the fragment's menu button.
                eventFragment = new EventFragment();
                fragment = eventFragment;
                Bundle args = new Bundle();
                fragment.setArguments(args);
            } else if (position == 1) {
                fragment = new MenuFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public float getPageWidth(int position) {


            // The menu page takes 0.16 of the pager width, so selecting it shows a narrow strip
            // next to the list rather than a full-screen page.
            if (position == 1) {
                return 0.16f;
            }
            return 1;
        }

        @Override
        public int getCount() {
            return 2;
        }

        // A recreated screen gets its restored pages back without getItem, so the field is taken
        // from here
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0)
                eventFragment = (EventFragment) fragment;
            return fragment;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        mainClass = (MainClass) getApplicationContext();
        // versionCheck depends only on the application's version flags, so it can run before the
        // user is restored.
        versionCheck();
        // a user lost with the process (a fresh app has an empty one) is refilled from prefs
        if (mainClass.loginUser == null || mainClass.loginUser.getEmail() == null)
            loadUserData();

    }

    /**
     * Replaces loginUser with a new User built from the CLMANDROID preferences that LoginActivity
     * writes on a successful login; missing keys give empty strings and a person id of -1.
     */
    public void loadUserData() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("CLMANDROID", Context.MODE_PRIVATE);
        mainClass.loginUser = new User();

        mainClass.loginUser.setEmail(pref.getString("emailAddress", ""));

        mainClass.loginUser.setFirstName(pref.getString("firstname", ""));
        mainClass.loginUser.setLastName(pref.getString("lastname", ""));
        mainClass.loginUser.setPersonID(pref.getLong("personid", -1));
        mainClass.loginUser.setChapterID(pref.getString("chapterId", ""));
        mainClass.loginUser.setPermissionType(pref.getString("permissionType", ""));

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen closes only through the dialog's OK
        // button, which calls finish.
        View promptsView = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        Button btnOk = (Button) promptsView
                .findViewById(R.id.button_confirmdialog_ok);
        Button btnCancel = (Button) promptsView
                .findViewById(R.id.button_confirmdialog_cancel);
        // set alert_dialog.xml to alertdialog builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog cancelDialog = alertDialogBuilder.create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();


            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                cancelDialog.cancel();
            }
        });
        // Not cancelable, so back presses and outside taps leave it open and only its two buttons
        // close it.
        cancelDialog.setCancelable(false);
        // show alert dialog
        cancelDialog.show();

    }

    /**
     * Shows an update prompt only while isLatestVersion is false; either button dismisses it, and
     * the store button opens the store link when version details exist.
     */
    public void versionCheck() {
        if (!mainClass.isLatestVersion) {
            final Dialog confirmDlg = new Dialog(this);
            confirmDlg.setCanceledOnTouchOutside(false);
            confirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmDlg.setContentView(R.layout.undo_confirm);
            TextView dialogHeading = (TextView) confirmDlg.findViewById(R.id.textview_dialog_heading);
            dialogHeading.setText("Update");
            TextView textviewMessage = (TextView) confirmDlg.findViewById(R.id.textview_confirmdialog_message);
            textviewMessage.setText("A new version is available. Please update your app after syncing all pending check-ins");
            Button btnCancel = (Button) confirmDlg.findViewById(R.id.button_confirmdialog_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mainClass.isLatestVersion = true;

                    confirmDlg.dismiss();

                }
            });
            Button buttonPlayStore = (Button) confirmDlg.findViewById(R.id.button_confirmdialog_ok);
            buttonPlayStore.setText("Go to PlayStore");
            buttonPlayStore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // version is null when no version details have been loaded; then a long toast
                    // asks the user to find the app in the store by hand.
                    if (mainClass.version != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(mainClass.version.getPlayStoreUrl())));
                    } else {
                        mainClass.setLongToast("Access to play store denied.Please search Northwind Event Check-In app in Play Store");
                    }
                    confirmDlg.dismiss();
                }
            });

            confirmDlg.show();
            // Setting the flag as soon as the dialog is shown means later resumes skip it until
            // something sets the flag false again.
            mainClass.isLatestVersion = true;
        }
    }
}
