/*
 * Shows a friends leaderboard: a podium of the top three, filled from one ranking request, and a
 * scrolling table, filled from a second one. Both requests are sent only when the account is
 * linked to Facebook. When it is not linked, a connect section holding a login fragment is shown
 * instead, and a successful login passes the token to the host activity to link the account.
 * Refreshes go through updateFragmentData, which runs setFragmentData at once only while focused
 * and otherwise sets pending flags that updateFragmentFocusState replays. Until ranking data
 * arrives, the first podium slot and the table show the current user alone.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Friend;
import com.dallevik.entretiempos.domain.model.UserData;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.infraestructure.request.RankingBMARequest;
import com.dallevik.entretiempos.infraestructure.request.RankingFSTRequest;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.RankingActivity;
import com.dallevik.entretiempos.ui.adapter.RankingTableAdapter;
import com.dallevik.entretiempos.ui.component.DynamicLinearLayoutManager;
import com.dallevik.entretiempos.ui.fragment.login.FacebookLoginFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RankingFragment extends BaseFragment implements
		MainActivity.UpdateDataListener, MainActivity.MainFragmentListener {

	/**
	 * Pending-work flags, handled by updateFragmentData and updateFragmentFocusState below.
	 * mIsFocused starts false, so the request from onCreateView waits for the first focus event.
	 */
	private boolean mUpdateFragmentData = true;
	private boolean mUpdateProfileData = false;
	private boolean mUpdateCloudData = false;
	private boolean mIsFocused = false;

	private CurrentUser mCurrentUser;
	private UserService mUserService;
	private ImageView mFirst;
	private ImageView mSecond;
	private ImageView mThird;
	private TextView mFirstName;
	private TextView mSecondName;
	private TextView mThirdName;
	private TextView mFirstPoints;
	private TextView mSecondPoints;
	private TextView mThirdPoints;
	private TextView mRankingTable;
	private RecyclerView mRankingRV;
	private RankingTableAdapter mRankingBMAAdapter;
	private TextView mPointsLabel1;
	private TextView mPointsLabel2;
	private TextView mPointsLabel3;
	/**
	 * Rows for the table. This same instance is passed to RankingTableAdapter at construction; it
	 * is changed in place, and each change is followed by notifyDataSetChanged.
	 */
	private List<Friend> mListRankingBMA = new ArrayList<Friend>();
	private LinearLayout mHomeConnectFacebookLayout;
	private LinearLayout mHomeInviteFriendsLayout;
	private Button mInviteFriendsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_ranking, container,
				false);

		// The user must be loaded before initializeControls runs, since it reads mCurrentUser for
		// section visibility and for the initial podium and table.
		mUserService = EntreTiemposApp.getInstance().getUserService();
		mCurrentUser = mUserService.getCurrentUser();
		initFacebookFragment();
		initializeControls(rootView);

		updateFragmentData(true, true);

		return rootView;
	}

	private void initializeControls(View rootView) {

		// connectFacebookLayout
		mHomeConnectFacebookLayout = (LinearLayout) rootView
				.findViewById(R.id.homeFragment_connectFacebookLayout);
		mHomeInviteFriendsLayout = (LinearLayout) rootView
				.findViewById(R.id.homeFragment_inviteFriendsLayout);

		mFirst = (ImageView) rootView.findViewById(R.id.ranking_first_im);
		mSecond = (ImageView) rootView.findViewById(R.id.ranking_second_im);
		mThird = (ImageView) rootView.findViewById(R.id.ranking_third_im);
		mFirstName = (TextView) rootView.findViewById(R.id.ranking_first_name_tv);
		mSecondName = (TextView) rootView.findViewById(R.id.ranking_second_name_tx);
		mThirdName = (TextView) rootView.findViewById(R.id.ranking_third_name_tv);
		mFirstPoints = (TextView) rootView.findViewById(R.id.ranking_first_points_tv);
		mSecondPoints = (TextView) rootView.findViewById(R.id.ranking_second_poinst_tx);
		mThirdPoints = (TextView) rootView.findViewById(R.id.ranking_third_poinrs_tv);
		mRankingTable = (TextView) rootView.findViewById(R.id.ranking_table_tv);
		mRankingTable.setOnClickListener(mRankingButtonOnClickListener);
		mPointsLabel1 = (TextView) rootView.findViewById(R.id.ranking_first_poinst_label_tx);
		mPointsLabel2 = (TextView) rootView.findViewById(R.id.ranking_second_poinst_label_tx);
		mPointsLabel3 = (TextView) rootView.findViewById(R.id.ranking_third_poinrs_label_tv);
		
		mRankingRV = (RecyclerView) rootView.findViewById(R.id.ranking_table_rv);
		// Fixed size is off because rows are added and removed as rankings load.
		mRankingRV.setHasFixedSize(false);
		mRankingRV.setLayoutManager(new DynamicLinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false));
		mRankingBMAAdapter = new RankingTableAdapter(mListRankingBMA);
		mRankingRV.setAdapter(mRankingBMAAdapter);
		mInviteFriendsButton = (Button) rootView.findViewById(R.id.inviteFriendsButton);
		mInviteFriendsButton.setOnClickListener(mInviteFriendsButtonListener);
		// Initial state: the connect section is shown only when unlinked, the invite prompt is
		// hidden, and the current user stands alone on the podium and in the table.
		updateViewsVisibilityState();
		showInviteFriends(false);
		showCurrentUser();
		
	}

	private void updateViewsVisibilityState() {
		// Only the link state drives this section; the invite prompt is switched by the table
		// response instead.
		boolean isFacebookLinked = mCurrentUser.getUserData()
				.isFacebookLinked();
		showConnectFacebook(!isFacebookLinked);
	}

	private void setFragmentData(boolean updateProfileData,
			boolean updateCloudData) {
		
		// get fresh data for current user
		mCurrentUser = mUserService.getCurrentUser();
		// Read after the fresh user above, so a link made since the last refresh lets the ranking
		// requests go out.
		boolean isFacebookLinked = mCurrentUser.getUserData()
				.isFacebookLinked();
		//Update Profile
		if (updateProfileData) {
			mUpdateProfileData = false;
			updateViewsVisibilityState();
		}
		
		
		//Update Cloud Data
		if ( updateCloudData && isFacebookLinked) {
			mUpdateCloudData = false;
			// The two requests are independent and their responses may arrive in either order: the
			// first fills the podium, the second the table.
			getRankingFST();
			getRankingBMA();

		}

		mUpdateFragmentData = false;
	}
	private void showCurrentUser() {
		// Show current user
		mFirstName.setText(mCurrentUser.getUserData().getFirstName());
		mFirstPoints.setText(String.valueOf(mCurrentUser.getUserData()
				.getPoints()));
		mPointsLabel1.setVisibility(View.VISIBLE);
		EntreTiemposApp.getInstance().loadCircleImage(
				mCurrentUser.getUserData().getImage(), mFirst);

		// The table is reset to this single row, so any earlier rows are dropped whenever the
		// current user is shown.
		Friend actualUser = new Friend(mCurrentUser.getUserId(), mCurrentUser
				.getUserData().getImage(), 1L, new Long(mCurrentUser
				.getUserData().getPoints()));
		mListRankingBMA.clear();
		mListRankingBMA.add(actualUser);
		mRankingBMAAdapter.notifyDataSetChanged();
	}
	private void showInviteFriends(boolean show){
		mHomeInviteFriendsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showConnectFacebook(boolean show) {
		mHomeConnectFacebookLayout.setVisibility(show ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void updateFragmentData(boolean updateProfileData,
			boolean updateCloudData) {

		// Flags accumulate while unfocused: for example, (true, false) then (false, true) leaves
		// both set, and the next focus runs setFragmentData(true, true) once.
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
	/*
	 * RankingFST
	 */
	private void getRankingFST() {

		Bundle bundle = new Bundle();
		String mAccessToken = mCurrentUser.getAccessToken();
		// The access token goes to the request in a Bundle under the key "token".
		bundle.putString("token", mAccessToken);

		RankingFSTRequest rankingFSTRequest = new RankingFSTRequest(bundle,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						Gson gson = new Gson();
						Type type = new TypeToken<List<Friend>>() {
						}.getType();

						List<Friend> ranking = gson.fromJson(
								response.toString(), type);
						// All three points labels are hidden first, and each is shown again only
						// for a slot that receives an entry. With two entries, for example, the
						// third label stays hidden while the third name, points and image keep
						// what they showed before.
						hidePointsUnitLabels();
				
					// A null or empty result falls back to showCurrentUser, which also resets the
					// table list to the single current-user row.
					if (ranking != null && !ranking.isEmpty()) {

							if (ranking.size() > 0) {
								mFirstName.setText(ranking.get(0).getFirstName());
								mFirstPoints.setText(String.valueOf(ranking.get(0)
										.getPoints()));
								mPointsLabel1.setVisibility(View.VISIBLE);
								EntreTiemposApp.getInstance().loadCircleImage(
										ranking.get(0).getImage(), mFirst);
								if (ranking.size() > 1) {
									mSecondName.setText(ranking.get(1).getFirstName());
									mSecondPoints.setText(String.valueOf(ranking
											.get(1).getPoints()));
									mPointsLabel2.setVisibility(View.VISIBLE);
									EntreTiemposApp.getInstance().loadCircleImage(
											ranking.get(1).getImage(), mSecond);
									if (ranking.size() > 2) {
										mThirdName
												.setText(ranking.get(2).getFirstName());
										mThirdPoints.setText(String
												.valueOf(ranking.get(2).getPoints()));
										mPointsLabel3.setVisibility(View.VISIBLE);
										EntreTiemposApp.getInstance().loadCircleImage(
												ranking.get(2).getImage(),
												mThird);
									}

								}

							}
					} else {
						
							// mostrar al usuario actual
							showCurrentUser();
							
						
					}

					
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Only a response with a body is parsed into an EntretiemposError and
						// passed to the host, which must be a BaseActivity; otherwise the screen
						// is left as it was.
						if (error.networkResponse != null
								&& error.networkResponse.data != null) {
							try {
								Gson gson = new Gson();
								EntretiemposError mEntretiemposError = gson
										.fromJson(new String(
														error.networkResponse.data),
												EntretiemposError.class);
								((BaseActivity) getActivity())
										.baseJsonEntretiemposErrorHandler(mEntretiemposError);
							} catch (Exception e) {
							}

						}

					}
				});

		EntreTiemposApp.getInstance().addToRequestQueue(rankingFSTRequest);
	}

	private void hidePointsUnitLabels(){
		mPointsLabel1.setVisibility(View.GONE);
		mPointsLabel2.setVisibility(View.GONE);
		mPointsLabel3.setVisibility(View.GONE);
	}

	/*
	 * RankingBMA
	 */
	private void getRankingBMA() {

		Bundle bundle = new Bundle();
		String mAccessToken = mCurrentUser.getAccessToken();
		bundle.putString("token", mAccessToken);

		RankingBMARequest rankingBMARequest = new RankingBMARequest(bundle,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {

						Gson gson = new Gson();
						Type type = new TypeToken<List<Friend>>() {
						}.getType();

						List<Friend> mRankingBMA = gson.fromJson(
								response.toString(), type);

						// The link state is checked again when the response arrives, using the
						// mCurrentUser read by the latest setFragmentData.
						UserData currentUser = mCurrentUser.getUserData();

						if (currentUser.isFacebookLinked()) {
							
							showConnectFacebook(false);
							
							// A non-empty response replaces all table rows; a null or empty one
							// falls through to the single-row case below.
							if ((mRankingBMA != null) && (!mRankingBMA.isEmpty())) {
									mListRankingBMA.clear();
									mListRankingBMA.addAll(mRankingBMA);
								}
							
							// With no rows in the response, the current user becomes the sole
							// entry and the invite-friends prompt is shown.
							if ((mRankingBMA == null) || (mRankingBMA.isEmpty())) {
								// el unico que pertenece al ranking bma es el
								// usuario actual
								mListRankingBMA.clear();
								Friend actualUser = new Friend(currentUser
										.getId(), currentUser.getImage(), 1L,
										currentUser.getPoints());
								mListRankingBMA.add(actualUser);
					
								showInviteFriends(true);

							} else {
					
								showInviteFriends(false);

							}
						} else {
					
							// mostrar al usuario actual
							showCurrentUser();
						}
						
						// Runs on every branch, once the list has its final contents.
						mRankingBMAAdapter.notifyDataSetChanged();
												
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						if (error.networkResponse != null
								&& error.networkResponse.data != null) {
							try {
								Gson gson = new Gson();
								EntretiemposError mEntretiemposError = gson
										.fromJson(new String(
														error.networkResponse.data),
												EntretiemposError.class);
								((BaseActivity) getActivity())
										.baseJsonEntretiemposErrorHandler(mEntretiemposError);
							} catch (Exception e) {
							}

						}

					}
				});

		EntreTiemposApp.getInstance().addToRequestQueue(rankingBMARequest);
	}

	/**
	 * Instantiates the fragment for facebook login screen.
	 */
	private void initFacebookFragment() {
		// getFragmentManager here is the host activity's manager, not a child manager, so the
		// login fragment is added by id into rankingConnectFacebook_connectFrame through that
		// manager.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		FacebookLoginFragment facebookLoginFragment = FacebookLoginFragment
				.newInstance(R.layout.fragment_facebook_connect);

		// Pass to fragment a listener for facebook login callback
		facebookLoginFragment
				.setFacebookCallback(new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {

						String facebookAccessToken = loginResult
								.getAccessToken().getToken().toString();

						// Linking goes through the host activity, which must be a MainActivity,
						// since it is cast to both BaseActivity and MainActivity.
						if ((facebookAccessToken != null)
								&& (!facebookAccessToken.isEmpty())) {

							// Link the account with Facebook
							((BaseActivity) getActivity())
									.linkLNWithFacebook(
											facebookAccessToken,
													(MainActivity) getActivity());
							
						}
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(FacebookException error) {
					}
				});

		transaction.add(R.id.rankingConnectFacebook_connectFrame,
				facebookLoginFragment, "com.lateralview.entretiempos.FacebookLoginFragment");
		// commit schedules the add instead of running it immediately.
		transaction.commit();
	}


	@Override
	public void updateFragmentFocusState(boolean isFocused) {
		mIsFocused = isFocused;
		
		// Gaining focus replays pending work once; losing it only records the state.
		if (isFocused && mUpdateFragmentData) {
			setFragmentData(mUpdateProfileData, mUpdateCloudData);
		}
	}
	
	private View.OnClickListener mRankingButtonOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens RankingActivity with no extras and no result expected.
			Intent intent = new Intent(getActivity(), RankingActivity.class);
			startActivity(intent);
			
		}
	};	
	
	private View.OnClickListener mInviteFriendsButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			((BaseActivity) getActivity()).inviteFriends();			
		}
	};	

}
