/*
 * Lets the player pick up to three Facebook friends, or a random opponent, and start a multiplayer
 * challenge on the pack passed in as a JSON extra. onCreate embeds a Facebook login fragment,
 * binds the views, sets the Facebook and invite banners and reads the pack. Taps on the friends
 * grid arrive through the adapter listener and fill three shared avatar slots. Tapping the random
 * entry swaps those slots for placeholder images instead. The start button calls
 * GameSessionManager with the selected friends, or with none for a random match, and a finished
 * game or a new Facebook link is reported back to the caller as RESULT_OK.
 */
package com.dallevik.entretiempos.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.dallevik.entretiempos.GameChallengeActivity;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.Friend;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.ui.adapter.MultiplayerFriendsAdapter;
import com.dallevik.entretiempos.ui.fragment.login.FacebookLoginFragment;
import com.dallevik.entretiempos.util.helper.GameSessionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the link listener so that linkLNWithFacebook, called with this activity after a
 * Facebook login, can report back through onFacebookLinked.
 */
public class MultiplayerGameActivity extends BaseActivity implements BaseActivity.LinkFacebookToLNListener
{
    public static final int MAX_PLAYERS = 3;

    private LinearLayout mInviteFriends;
    private Button mInviteFriendsButton;
    private LinearLayout mHomeConnectFacebookLayout;
    private LinearLayout mRandomChallengeButton;
    private Button mStartMultiplayerButton;
    private RecyclerView mRecyclerView;
    private MultiplayerFriendsAdapter mAdapter;
    /**
     * Backs the grid adapter; it holds a null entry at index 0 followed by the user's friends,
     * loaded once in initializeControls.
     */
    private List<Friend> listFriends = new ArrayList<>();
    /**
     * Friends in the order they were tapped; when it is empty at start time, a random challenge is
     * created instead.
     */
    private List<Friend> mSelectedFriends = new ArrayList<>();
    private CurrentUser mCurrentUser;
    private Context mContext;
    private JSONObject mSelectedPack;

    private LinearLayout mSingleChallengeButton;
    private UserService mUserService;

    // to manage selected friends avatars.
    private RelativeLayout mSelectedLayout1;
    private RelativeLayout mSelectedLayout2;
    private RelativeLayout mSelectedLayout3;
    private ImageView mFriendAvatar1;
    private ImageView mFriendAvatar2;
    private ImageView mFriendAvatar3;
    /**
     * The friend id shown in each slot, which hideFriendAvatar compares to find the slot to clear;
     * the ids are not reset when a slot is hidden.
     */
    private long mAvatarFriendId1;
    private long mAvatarFriendId2;
    private long mAvatarFriendId3;
    private ImageView mAvatarRandom1;
    private ImageView mAvatarRandom2;
    private ImageView mAvatarRandom3;
    /**
     * Mirrors the visibility of the random placeholders, so onDataChanged knows whether the first
     * picked friend must replace them.
     */
    private boolean mRandomAvatarsShowed = false;
    /**
     * Mirrors the visibility of the selected-friends container and start button;
     * setRandomChallenge reads it to toggle random mode.
     */
    private boolean mSelectedFriendsContainerShowed = false;
    private LinearLayout mContentSelectedFriends;
    /**
     * Set once Facebook is linked, so that finish reports RESULT_OK and the calling screen can
     * refresh its data.
     */
    protected boolean mUpdateMainData = false;

    // to manage selected friends avatars.
    private List<ImageView> mListAvatarSelected;
    private List<RelativeLayout> mListAvatarLayout;

    // To manage the recyclerview.
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_multiplayer_game);
        this.setupDefaultActionBar(true, this.getString(R.string.multiplayer_game_activity_action_bar));

        this.mContext = this;
        this.mUserService = EntreTiemposApp.getInstance().getUserService();

        // The fragment is added first; setActivityData must run after initializeControls because
        // it changes the banner views found there; the pack is read last and only used when the
        // start button is pressed.
        this.initFacebookFragment();
        this.initializeControls();
        this.setActivityData(false);
        this.getExtras();
    }

    private void initializeControls()
    {
        mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();
        this.mListAvatarLayout = new ArrayList<>();
        this.mListAvatarSelected = new ArrayList<>();
        this.mInviteFriends = (LinearLayout)this.findViewById(R.id.multiplayer_emtyview_inviteFriends);
        this.mHomeConnectFacebookLayout = (LinearLayout)this.findViewById(R.id.homeFragment_connectFacebookLayout);
        this.mRandomChallengeButton = (LinearLayout)this.findViewById(R.id.random_button);

        this.setListeners();

        this.mSelectedLayout1 = (RelativeLayout)this.findViewById(R.id.friend_layout_selected_1);
        this.mSelectedLayout2 = (RelativeLayout)this.findViewById(R.id.friend_layout_selected_2);
        this.mSelectedLayout3 = (RelativeLayout)this.findViewById(R.id.friend_layout_selected_3);
        this.mFriendAvatar1 = (ImageView)this.findViewById(R.id.friend_avatar_selected_1);
        this.mFriendAvatar2 = (ImageView)this.findViewById(R.id.friend_avatar_selected_2);
        this.mFriendAvatar3 = (ImageView)this.findViewById(R.id.friend_avatar_selected_3);
        this.mAvatarRandom1 = (ImageView)this.findViewById(R.id.friend_avatar_random_1);
        this.mAvatarRandom2 = (ImageView)this.findViewById(R.id.friend_avatar_random_2);
        this.mAvatarRandom3 = (ImageView)this.findViewById(R.id.friend_avatar_random_3);
        this.mContentSelectedFriends = (LinearLayout)this.findViewById(R.id.activityFriends_multiplayerLayout);

        this.mStartMultiplayerButton = (Button)this.findViewById(R.id.activityFriends_multiplayer);
        this.mStartMultiplayerButton.setOnClickListener(mMultiplayerButtonListener);

        this.mRecyclerView = (RecyclerView)this.findViewById(R.id.fragment_home_friends_rv);
        this.mRecyclerView.setHasFixedSize(true);

        // Three columns, so the random entry and the friends are laid out three per row.
        this.mLayoutManager = new GridLayoutManager(this,3);

        this.mRecyclerView.setLayoutManager(mLayoutManager);
        // First slot is reserved for the random challenge entry.
        this.listFriends.add(null);
        this.listFriends.addAll(mCurrentUser.getUserData().getFriends());
        mAdapter = new MultiplayerFriendsAdapter(listFriends, mMultiplayerFriendsAdapterListener);
        this.mRecyclerView.setAdapter(mAdapter);

        this.mInviteFriendsButton = (Button)this.findViewById(R.id.inviteFriendsButton);
        this.mInviteFriendsButton.setOnClickListener(mInviteFriendsButtonListener);
    }

    private void getExtras()
    {
        String extraPackString = this.getIntent().getStringExtra( "selectedPack" );
        try
        {
            // If the extra is not valid JSON, the trace is printed and mSelectedPack stays null,
            // which is what later reaches GameSessionManager.
            this.mSelectedPack = new JSONObject( extraPackString );
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }
    }

    private void setListeners()
    {
        new GameSessionManager();

        this.mRandomChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRandomChallenge(v);
            }
        });
    }

    /**
     * Always shows the connect banner when Facebook is unlinked; onlyLocalData skips the
     * invite-banner logic.
     */
    private void setActivityData(boolean onlyLocalData)
    {
        CurrentUser currentUser = mUserService.getCurrentUser();
        boolean isFacebookLinked = currentUser.getUserData().isFacebookLinked();
        this.showConnectFacebook(!isFacebookLinked);

        if(!onlyLocalData) {
            // Invite banner shows when the user has friends but no link, or is linked with zero
            // friends; e.g. linked with 0 friends gives true, linked with 5 gives false.
            if(currentUser.getUserData().getFriends().size() != 0) {
                this.showInviteFriends((isFacebookLinked ? false : true));
            }
            else {
                this.showInviteFriends((isFacebookLinked ? true : false));
            }
        }
    }

    /**
     * To show a message to connect the user profile with the facebook one.
     * @param show whether the message should be displayed or not.
     */
    private void showConnectFacebook(boolean show)
    {
        this.mHomeConnectFacebookLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles random mode in three cases: with friends selected, it clears them and shows the
     * random slots; with nothing selected and the container hidden, it shows them; otherwise,
     * meaning random is already showing, it hides them.
     */
    public void setRandomChallenge(View v)
    {
        boolean changeVisibility = false;
        if(this.mSelectedFriends.size() > 0)
        {
            this.mSelectedFriends.clear();
            this.changeFriendsAvatarsVisibility(false);
            changeVisibility = true;
        }
        else if(!this.mSelectedFriendsContainerShowed)
            changeVisibility = true;

        // One flag drives the container, the start button and the placeholders, so they appear and
        // disappear together.
        this.changeSelectedFriendsContainerVisibility(changeVisibility);
        this.changeRandomAvatarsVisibility(changeVisibility);

        // The adapter is told both when random gets selected and when a second tap hides it.
        this.mAdapter.setRandomSelected(changeVisibility);
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * To show a message to invite friends from facebook.
     * @param show whether the message should be displayed or not.
     */
    private void showInviteFriends(boolean show)
    {
        this.mInviteFriends.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the progress dialog, then creates a challenge against the selected friends, or against
     * a random opponent when none are selected.
     */
    private Button.OnClickListener mMultiplayerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MultiplayerGameActivity.this.showProgressDialog();
            GameSessionManager gameSessionManager = new GameSessionManager();

            if(!MultiplayerGameActivity.this.mSelectedFriends.isEmpty())
                gameSessionManager.createMultiplayerChallenge( MultiplayerGameActivity.this.mSelectedFriends, MultiplayerGameActivity.this.mSelectedPack, MultiplayerGameActivity.this.mCurrentUser, MultiplayerGameActivity.this, (EntreTiemposApp) MultiplayerGameActivity.this.getApplication(), MultiplayerGameActivity.this );
            else
                gameSessionManager.createRandomChallenge(MultiplayerGameActivity.this.mSelectedPack, MultiplayerGameActivity.this.mCurrentUser, MultiplayerGameActivity.this, (EntreTiemposApp) MultiplayerGameActivity.this.getApplication(), MultiplayerGameActivity.this);
        }
    };

    /**
     * Fills the first slot whose friend image is not VISIBLE, so a slot freed by hideFriendAvatar
     * is reused; with all three slots taken, nothing is drawn.
     */
    private void showFriendAvatar(Friend selectedFriend)
    {
        if(this.mFriendAvatar1.getVisibility() != View.VISIBLE)
        {
            this.mAvatarFriendId1 = selectedFriend.getId();
            this.setupAvatar(this.mSelectedLayout1, this.mFriendAvatar1, selectedFriend);
        }
        else if(this.mFriendAvatar2.getVisibility() != View.VISIBLE)
        {
            this.mAvatarFriendId2 = selectedFriend.getId();
            this.setupAvatar(this.mSelectedLayout2, this.mFriendAvatar2, selectedFriend);
        }
        else if(this.mFriendAvatar3.getVisibility() != View.VISIBLE)
        {
            this.mAvatarFriendId3 = selectedFriend.getId();
            this.setupAvatar(this.mSelectedLayout3, this.mFriendAvatar3, selectedFriend);
        }
    }

    private void setupAvatar(RelativeLayout relativeLayout, ImageView friendAvatar, Friend selectedFriend)
    {
        EntreTiemposApp.getInstance().loadCircleImage(selectedFriend.getImage(), friendAvatar );
        friendAvatar.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Matches the friend id against the three slot ids; setting the image INVISIBLE marks the slot
     * as free for showFriendAvatar.
     */
    private void hideFriendAvatar(Friend unselectedFriend)
    {
        if( this.mAvatarFriendId1 == unselectedFriend.getId() )
        {
            this.mFriendAvatar1.setVisibility(View.INVISIBLE);
            this.mSelectedLayout1.setVisibility(View.GONE);
        }
        else if(this.mAvatarFriendId2 == unselectedFriend.getId())
        {
            this.mFriendAvatar2.setVisibility(View.INVISIBLE);
            this.mSelectedLayout2.setVisibility(View.GONE);
        }
        else if(this.mAvatarFriendId3 == unselectedFriend.getId())
        {
            this.mFriendAvatar3.setVisibility(View.INVISIBLE);
            this.mSelectedLayout3.setVisibility(View.GONE);
        }
    }

    private void changeSelectedFriendsContainerVisibility(boolean show)
    {
        this.mSelectedFriendsContainerShowed = show;
        this.mContentSelectedFriends.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mStartMultiplayerButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The slot layouts are shared with the friend avatars, so hiding the placeholders also hides
     * any friend slot that was visible.
     */
    private void changeRandomAvatarsVisibility(boolean show)
    {
        this.mRandomAvatarsShowed = show;

        this.mSelectedLayout1.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mSelectedLayout2.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mSelectedLayout3.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mAvatarRandom1.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        this.mAvatarRandom2.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        this.mAvatarRandom3.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Used when random mode takes over; it hides all three slots and their friend images together.
     */
    private void changeFriendsAvatarsVisibility(boolean show)
    {
        this.mSelectedLayout1.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mSelectedLayout2.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mSelectedLayout3.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mFriendAvatar1.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        this.mFriendAvatar2.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        this.mFriendAvatar3.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Each tap on a friend toggles it: an unselected friend is added and drawn in a slot, and a
     * selected one is removed and its slot cleared.
     */
    private MultiplayerFriendsAdapter.MultiplayerFriendsAdapterListener mMultiplayerFriendsAdapterListener = new MultiplayerFriendsAdapter.MultiplayerFriendsAdapterListener()
    {
        @Override
        public void onDataChanged(Friend friend, boolean randomFriend)
        {
            if(!MultiplayerGameActivity.this.mSelectedFriends.contains(friend))
            {
                MultiplayerGameActivity.this.mSelectedFriends.add(friend);

                // The first friend picked ends random mode, so the placeholders are hidden and the
                // adapter is told random is no longer selected.
                if(MultiplayerGameActivity.this.mSelectedFriends.size() == 1)
                {
                    if(MultiplayerGameActivity.this.mRandomAvatarsShowed)
                    {
                        // This must run before showFriendAvatar below, because it hides all slot
                        // layouts and would otherwise hide the new friend's slot.
                        MultiplayerGameActivity.this.changeRandomAvatarsVisibility(false);
                        MultiplayerGameActivity.this.mAdapter.setRandomSelected(false);
                        MultiplayerGameActivity.this.mAdapter.notifyDataSetChanged();
                    }

                    if(!MultiplayerGameActivity.this.mSelectedFriendsContainerShowed)
                        MultiplayerGameActivity.this.changeSelectedFriendsContainerVisibility(true);
                }

                MultiplayerGameActivity.this.showFriendAvatar(friend);
            }
            else
            {
                MultiplayerGameActivity.this.mSelectedFriends.remove(friend);
                MultiplayerGameActivity.this.hideFriendAvatar(friend);
                // Removing the last friend hides the container and with it the start button.
                if(MultiplayerGameActivity.this.mSelectedFriends.isEmpty())
                    MultiplayerGameActivity.this.changeSelectedFriendsContainerVisibility(false);
            }
        }
    };

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // For the game-ended request, a successful result is passed on and this screen closes in
        // either case; any other request code goes to the base class.
        if(requestCode == GameChallengeActivity.REQUEST_CODE_GAME_ENDED)
        {
            if(resultCode == RESULT_OK)
            {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);

            }

            this.finish();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Embeds the Facebook connect layout; a non-empty token from a successful login starts
     * linking, and cancel or error leave the screen unchanged.
     */
    private void initFacebookFragment()
    {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        FacebookLoginFragment facebookLoginFragment = FacebookLoginFragment.newInstance(R.layout.fragment_facebook_connect);

        facebookLoginFragment.setFacebookCallback(new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                String facebookAccessToken = loginResult.getAccessToken().getToken().toString();

                if(facebookAccessToken != null && !facebookAccessToken.isEmpty())
                    linkLNWithFacebook(facebookAccessToken, MultiplayerGameActivity.this);
            }

            @Override
            public void onCancel()
            {
            }

            @Override
            public void onError(FacebookException e)
            {
            }
        });

        transaction.add( R.id.challengeConnectFacebook_connectFrame, facebookLoginFragment, "com.lateralview.entretiempos.FacebookLoginFragment" );
        transaction.commit();
    }

    private Button.OnClickListener mInviteFriendsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            MultiplayerGameActivity.this.inviteFriends();
        }
    };

    @Override
    public void onFacebookLinked()
    {
        // Re-runs the banner logic with the new link state and marks that the caller must refresh.
        this.setActivityData(false);
        this.mUpdateMainData = true;
    }

    @Override
    public void finish()
    {
        // Adds RESULT_OK only after a Facebook link; otherwise any result set earlier, such as by
        // onActivityResult, is kept.
        if(this.mUpdateMainData)
        {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
    }
}
