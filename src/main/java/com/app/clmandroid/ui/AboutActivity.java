/*
 * Hosts a two-page pager: a full-width content page and a narrow menu page beside it. The pager is
 * kept in a static field so the fragment's menu button can toggle pages through the static
 * showMenu without holding a reference to the activity. Pressing back finishes this screen and
 * reopens the person list for the same event.
 */
package com.app.clmandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;

public class AboutActivity extends FragmentActivity {

    /**
     * Static so that showMenu can reach it; it refers to the pager of the most recently created
     * instance.
     */
    private static ViewPager mViewPager;
    private LayoutInflater li;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private MainClass mainClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mainClass = (MainClass) getApplicationContext();
        li = getLayoutInflater();

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager_about);
        mViewPager.setAdapter(mSectionsPagerAdapter);

    }

    public static void showMenu(){
        // From the content page this moves to the menu; from any other page it moves back to the
        // content page.
        if (mViewPager.getCurrentItem() == 0)
            mViewPager.setCurrentItem(1);
        else
            mViewPager.setCurrentItem(0);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        //Finish activity and go back to Person list screen.
        Intent intent = new Intent(this, PersonListActivity.class);
        // Passes the event id on unchanged, or -1 when this screen was started without one.
        intent.putExtra("eventid", getIntent()
                .getLongExtra("eventid", -1));
        intent.putExtra("auto-register", false);
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if(position == 0) {
                fragment = new AboutFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
            } else if(position == 1) {
                fragment = new MenuFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Only positions 0 and 1 are ever requested, so the null fallback in getItem is not
            // reached.
            return 2;
        }

        @Override
        public float getPageWidth(int position){
            // The menu page takes 16 percent of the pager width, so showing it leaves most of the
            // content page in view.
            if(position == 1)
                return 0.16f;
            else
                return 1f;
        }

    }

}
