/*
 * Shows the signed-in user's profile: name, round avatar, a three-column grid of badges built from
 * the user's achievements, and played, won and lost challenge counts fetched from the server.
 * Refresh requests come in through updateFragmentData from onCreateView, onResume or the host.
 * They run at once only while the host has marked this fragment focused; otherwise they are stored
 * in the boolean flags and replayed by updateFragmentFocusState when focus arrives.
 * setFragmentData does the actual work, calling setUserData for local data and getPlayedChallenges
 * for the server counts.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Badge;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.PlayedChallenges;
import com.dallevik.entretiempos.domain.service.BadgesService;
import com.dallevik.entretiempos.infraestructure.request.PlayedChallengesRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.SettingsActivity;
import com.dallevik.entretiempos.ui.adapter.ProfileBadgesAdapter;
import com.dallevik.entretiempos.ui.dialog.DialogBadgeFragment;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements MainActivity.UpdateDataListener,

		MainActivity.MainFragmentListener {

	/**
	 * Pending-work flags. mUpdateFragmentData starts true so the first focus event replays what
	 * onCreateView queued; the other two record which kind of refresh is owed.
	 */
	private boolean mUpdateFragmentData = true;
	private boolean mUpdateProfileData = false;
	private boolean mUpdateCloudData = false;
	/**
	 * Written only by updateFragmentFocusState, so on a fresh instance the request made in
	 * onCreateView is deferred until the host reports focus.
	 */
	private boolean mIsFocused = false;

	private CurrentUser mCurrentUser;
	private TextView mChallengesPlayed;
	private TextView mChallengesWon;
	private TextView mChallengesOver;
	private TextView mName;
	private ImageView mProfileAvatar;
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private ImageView mSettingButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_profile, container,
				false);

		initializeControls(rootView);

		updateFragmentData(true, true);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks for a full refresh on every resume, so the counts are fetched again each time the
		// screen comes back; it is deferred like any other request while unfocused.
		updateFragmentData(true, true);
	}

	private void initializeControls(View rootView) {

		mChallengesPlayed = (TextView) rootView
				.findViewById(R.id.profile_challenge_played_tv);
		mChallengesWon = (TextView) rootView
				.findViewById(R.id.profile_challenge_won_tv);
		mChallengesOver = (TextView) rootView
				.findViewById(R.id.profile_challenge_over_tv);
		mName = (TextView) rootView.findViewById(R.id.profile_name_tv);
		mProfileAvatar = (ImageView) rootView
				.findViewById(R.id.profile_avatar_im);
		mSettingButton = (ImageView) rootView
				.findViewById(R.id.profile_setting_iv);
		mSettingButton.setOnClickListener(mSettingButtonOnClickListener);
		mRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new GridLayoutManager(getActivity(), 3);
		mRecyclerView.setLayoutManager(mLayoutManager);

	}

	/*
	 * Set Profile data On Screen
	 */
	private void setUserData() {

		// The user is read from the user service on each call, so changes made elsewhere appear on
		// the next refresh.
		mCurrentUser = EntreTiemposApp.getInstance().getUserService()
				.getCurrentUser();
		mName.setText(mCurrentUser.getUserData().getName());

		EntreTiemposApp.getInstance().loadCircleImage(
				mCurrentUser.getUserData().getImage(), mProfileAvatar);

		// A new adapter is built on each call and replaces the previous one, so the badge grid is
		// rebuilt from the current achievements rather than updated in place.
		mAdapter = new ProfileBadgesAdapter(new BadgesService()
				.getCurrentBadges(mCurrentUser.getUserData().getAchievements()),mProfileBadgesAdapterListener);
		mRecyclerView.setAdapter(mAdapter);
	}

	/*
	 * Get played games from API
	 */
	private void getPlayedChallenges() {

		String mAccessToken = EntreTiemposApp.getInstance().getUserService()
				.getCurrentUser().getAccessToken();
		Bundle bundle = new Bundle();
		bundle.putString("token", mAccessToken);

		PlayedChallengesRequest playedChallengesRequest = new PlayedChallengesRequest(
				bundle, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						Gson gson = new Gson();
						// The JSON object is turned back into a string so Gson can map it onto
						// PlayedChallenges, and the three counts are then shown as plain numbers.
						PlayedChallenges playedChallenges = gson.fromJson(response.toString(),
								PlayedChallenges.class);
				
						mChallengesPlayed.setText(String.valueOf(playedChallenges.getPlayedChallenges()));
						mChallengesWon.setText(String.valueOf(playedChallenges.getWinnedChallenges()));
						mChallengesOver.setText(String.valueOf(playedChallenges.getLostChallenges()));
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Only a response with a body is parsed into an EntretiemposError and
						// handed to the host, which must be a BaseActivity; a failure without a
						// body leaves the counters showing their earlier values.
						if (error.networkResponse != null
								&& error.networkResponse.data != null) {
							try {
								Gson gson = new Gson();
								EntretiemposError mEntretiemposError = gson.fromJson(
										new String(error.networkResponse.data),
										EntretiemposError.class);
								((BaseActivity) getActivity())
										.baseJsonEntretiemposErrorHandler(mEntretiemposError);
							} catch (Exception e) {
							}

						}

					}
				});

		EntreTiemposApp.getInstance().addToRequestQueue(playedChallengesRequest);
	}

	private void setFragmentData(boolean updateProfileData,
			boolean updateCloudData) {

		// A flag is cleared only when its own work runs, so a call with (true, false) leaves
		// mUpdateCloudData unchanged.
		if (updateProfileData) {
			mUpdateProfileData = false;
			setUserData();
		}

		if (updateCloudData) {
			mUpdateCloudData = false;
			getPlayedChallenges();
		}

		mUpdateFragmentData = false;
	}

	@Override
	public void updateFragmentData(boolean updateProfileData,
			boolean updateCloudData) {

		// Flags accumulate while unfocused: for example, (true, false) followed by (false, true)
		// leaves both set, and the next focus runs setUserData and getPlayedChallenges once each.
		if (mIsFocused) {
			setFragmentData(updateProfileData, updateCloudData);
		} else {
			mUpdateFragmentData = true;

			if (updateProfileData) {
				mUpdateProfileData = true;
			}

			if (updateCloudData) {
				mUpdateCloudData = true;
			}
		}
	}

	@Override
	public void updateFragmentFocusState(boolean isFocused) {
		mIsFocused = isFocused;

		// Losing focus only records the state. Gaining focus replays queued work once, because
		// setFragmentData clears mUpdateFragmentData.
		if (isFocused && mUpdateFragmentData) {
			setFragmentData(mUpdateProfileData, mUpdateCloudData);
		}
	}

	/**
	 * Each badge tap shows a DialogBadgeFragment for that badge, through the fragment's manager
	 * under a fixed tag.
	 */
	private ProfileBadgesAdapter.ProfileBadgesListener mProfileBadgesAdapterListener = new ProfileBadgesAdapter.ProfileBadgesListener() {

		@Override
		public void onBadgeClick(Badge badge) {
			DialogBadgeFragment dialogBadgeFragment = DialogBadgeFragment
					.newInstance(badge);
			dialogBadgeFragment.show(getFragmentManager(),
					"DialogBadgeFragment");
		}
	};
	
	private View.OnClickListener mSettingButtonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivityForResult(intent, 100);
		}
	};		
}
