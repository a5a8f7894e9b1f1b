package com.dallevik.entretiempos.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.UserData;
import com.dallevik.entretiempos.infraestructure.request.ProfileRequest;
import com.dallevik.entretiempos.ui.adapter.MainActivityPagerAdapter;

import org.json.JSONObject;

/**
 * Main screen: the pages Home, Challenges, Ranking and Profile in a pager, and the play controls
 * that open the pack shop for a single match or for a challenge. Only the page shown has the
 * focus; the pages load their data when they get it.
 */
public class MainActivity extends BaseActivity implements BaseActivity.LinkFacebookToLNListener {

    public static final String EXTRA_UPDATE_USER_PROFILE = "UPDATE_USER_PROFILE";
    public static final String EXTRA_NOTIFICATION_TOUCH = "NOTIFICATION_TOUCH";

    private ViewPager mViewPager;
    private MainActivityPagerAdapter mMainActivityPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupDefaultActionBar(false, getString(R.string.app_name));

        mMainActivityPagerAdapter = new MainActivityPagerAdapter(this, getFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        // Every page stays alive, so each one keeps getting the focus and data notices.
        mViewPager.setOffscreenPageLimit(mMainActivityPagerAdapter.getCount() - 1);
        mViewPager.setAdapter(mMainActivityPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyFragmentsFocusState(position);
            }
        });
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.main_tabs);
        tabs.setViewPager(mViewPager);

        findViewById(R.id.main_play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPackShop(false);
            }
        });
        findViewById(R.id.main_challenge_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPackShop(true);
            }
        });

        // Splash and the intro ask for the stored profile to be refreshed from the server.
        if (getIntent().getBooleanExtra(EXTRA_UPDATE_USER_PROFILE, false)) {
            updateProfileData(false);
        }
    }

    /**
     * MainActivity is single task: a push, the end of a game or the pack shop come back here. The
     * new intent replaces the old one, because HomeFragment reads NOTIFICATION_TOUCH and MATCH_ID
     * from it; a push shows the Home page, which then opens that challenge.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra(EXTRA_NOTIFICATION_TOUCH, false)) {
            mViewPager.setCurrentItem(0);
        }
        updateAllData();
    }

    /**
     * Refreshes the profile and then tells every page to reload its profile and server data.
     */
    public void updateAllData() {
        updateProfileData(true);
    }

    @Override
    public void onFacebookLinked() {
        // The link stored the user with its new Facebook state.
        notifyFragmentsToUpdateData(true, true);
    }

    private void openPackShop(boolean multiplayer) {
        Intent intent = new Intent(this, PackShopActivity.class);
        intent.putExtra("multiplayer", multiplayer);
        startActivity(intent);
    }

    private void updateProfileData(final boolean updateCloudData) {
        CurrentUser currentUser = mUserService.getCurrentUser();
        Bundle bundle = new Bundle();
        bundle.putLong("id", currentUser.getUserId());
        bundle.putString("token", currentUser.getAccessToken());
        ProfileRequest profileRequest = new ProfileRequest(bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UserData userData = new Gson().fromJson(response.toString(), UserData.class);
                mUserService.updateUserData(userData);
                notifyFragmentsToUpdateData(true, updateCloudData);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        baseJsonEntretiemposErrorHandler(entretiemposError);
                    } catch (Exception e) {
                    }
                }
            }
        });
        EntreTiemposApp.getInstance().addToRequestQueue(profileRequest);
    }

    private void notifyFragmentsToUpdateData(boolean updateProfileData, boolean updateCloudData) {
        SparseArray<Fragment> fragments = mMainActivityPagerAdapter.getAllRegisteredFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            if (fragment instanceof UpdateDataListener) {
                ((UpdateDataListener) fragment).updateFragmentData(updateProfileData, updateCloudData);
            }
        }
    }

    private void notifyFragmentsFocusState(int position) {
        SparseArray<Fragment> fragments = mMainActivityPagerAdapter.getAllRegisteredFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            if (fragment instanceof MainFragmentListener) {
                ((MainFragmentListener) fragment).updateFragmentFocusState(fragments.keyAt(i) == position);
            }
        }
    }

    /**
     * A page told that the stored profile or the server's data changed.
     */
    public interface UpdateDataListener {
        void updateFragmentData(boolean updateProfileData, boolean updateCloudData);
    }

    /**
     * A page told whether it is the one shown.
     */
    public interface MainFragmentListener {
        void updateFragmentFocusState(boolean isFocused);
    }
}
