/*
 * Runs one match on screen and sits between its two fragments. The match arrives as Gson JSON in
 * the intent. After that the screen is kept on and made full screen, and the fragments are
 * attached only when the first-run tutorial ends, or at once if it was already seen. Card results,
 * game time and the game end go from the content fragment to the status fragment, while power-ups,
 * lives, next card, continue and sound go the other way. When a match ends, the activity either
 * leaves for the main screen or the store, or requests a new match and hands over to it.
 */
package com.dallevik.entretiempos;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Badge;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.domain.service.GameService;
import com.dallevik.entretiempos.infraestructure.request.NewMatchRequest;
import com.dallevik.entretiempos.infraestructure.service.TutorialService;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.StoreActivity;
import com.dallevik.entretiempos.ui.dialog.DialogAllMatchesPlayedFragment;
import com.dallevik.entretiempos.ui.toast.NewBadgeToast;

import java.util.List;

import org.json.JSONObject;

/**
 * The relay methods below dereference both fragment fields, which stay null until setupFragments
 * runs, so they rely on being called only by those fragments once attached.
 */
public class GameChallengeActivity extends BaseActivity implements
        GameChallengeContentFragment.GameContentListener, GameChallengeStatusFragment.GameStatusListener {

    /**
     * Key of the intent extra that holds the match as Gson JSON; newInstance writes it and
     * onCreate reads it.
     */
    public static final String EXTRA_MATCH = "EXTRA_MATCH";
    /**
     * Key under which finish passes the new badges, as Gson JSON, to MainActivity.
     */
    public static final String EXTRA_NEW_BADGES_LISTS = "EXTRA_NEW_BADGES_LISTS";
    public static final int REQUEST_CODE_GAME_ENDED = 200;
    public static final int GAME_SOUND_START_GLOWING = 7;

    protected GameChallengeContentFragment mGameContentFragment;
    protected GameChallengeStatusFragment  mGameStatusFragment;

    /**
     * Stays null when the extra is missing or empty; a restart reads the card set id from it.
     */
    protected Match mMatch;

    /**
     * Root layout that the tutorial is shown over.
     */
    protected LinearLayout mMainLayout;

    /**
     * Contains the new badges achieved during this match.
     **/
    protected List<Badge> mNewBadges;

    /**
     * Becomes true only when a match ends without a restart; finish hands it to MainActivity as
     * the profile refresh flag.
     */
    protected boolean mUpdateMainData = false;

    /**
     * Whether the store is opened after finishing.
     */
    protected boolean mOpenStore = false;


    /**
     * Creates an intent to start this activity with the given match.
     *
     * @param fromActivity the context the activity is started from.
     * @param match the match to play.
     * @return an Intent with the desired activity to be launched.
     */
    public static Intent newInstance(Context fromActivity, Match match) {
        Intent intent = new Intent(fromActivity, GameChallengeActivity.class);
        // The match is written with Gson and parsed back with Gson in onCreate, so both sides
        // share the same field mapping.
        intent.putExtra(EXTRA_MATCH, new Gson().toJson(match));
        return intent;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_game_challenge );

        mMainLayout = ( LinearLayout ) findViewById( R.id.gameChallengeActivity_gameLayout );

        Bundle extras = getIntent().getExtras();
        if ( extras != null ) {
            String matchJSON = extras.getString( EXTRA_MATCH );
            if ( matchJSON != null && !matchJSON.isEmpty() ) {
                mMatch = new Gson().fromJson( matchJSON, Match.class );
            }
        }

        keepScreenOn();
        fullScreenMode();

        // The fragments are attached from showTutorial, either when the tutorial finishes or right
        // away, so nothing after this line may use them.
        showTutorial();
    }

    /**
     * Runs once per activity instance. The pair replaces whatever the frames hold, so fragments
     * restored with a recreated activity do not stay under the new ones.
     */
    private void setupFragments() {
        // Instantiate and initialize the game status fragment
        mGameStatusFragment = new GameChallengeStatusFragment();

        // Instantiate and initialize the game content fragment
        mGameContentFragment = new GameChallengeContentFragment();

        // The fields are assigned before the commit, but the fragment manager applies the commit
        // asynchronously, so the fragments' views exist only some time after this method returns.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace( R.id.gameChallengeActivity_gameStatusFrame, mGameStatusFragment,
                "com.lateralview.entretiempos.GameStatusFragment" );
        fragmentTransaction.replace( R.id.gameChallengeActivity_gameContentFrame, mGameContentFragment,
                GameChallengeContentFragment.TAG );
        fragmentTransaction.commit();
    }


    public Match getMatch() {
        return mMatch;
    }

    @Override
    public void newCorrectCard( Card card, long gameTime ) {
        // Each content-side event is passed on unchanged, with the same card and game time, to the
        // status fragment.
        mGameStatusFragment.newCorrectCard( card, gameTime );
    }

    @Override
    public void newSkipCard( Card card, long gameTime ) {
        mGameStatusFragment.newSkipCard( card, gameTime );
    }

    @Override
    public void newIncorrectCard( Card card, long gameTime, View v ) {
        // The given view v is not passed on; the status fragment gets the content fragment's root
        // view instead.
        mGameStatusFragment.newIncorrectCard( card, gameTime, mGameContentFragment.getView() );
    }

    @Override
    public void publishGameTime( long newTime ) {
        mGameStatusFragment.updateTime( newTime );
    }

    @Override
    public void endGame( boolean youWin ) {
        mGameStatusFragment.endGame( youWin );
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always goes through the confirmation dialog.
        showExitDialog();
    }

    public void showExitDialog() {
        // Once the fragments exist, closing is handed to the status fragment's forceClose instead
        // of ending the activity here.
        MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick( MaterialDialog materialDialog,
                                 DialogAction dialogAction ) {
                // During the first-run tutorial there is no match on screen yet to save.
                if ( mGameStatusFragment != null ) {
                    mGameStatusFragment.forceClose();
                } else {
                    finish();
                }
            }
        };

        // The negative button has no callback, so declining only dismisses the dialog and leaves
        // the activity as it is.
        new MaterialDialog.Builder( this )
                .title( R.string.game_activity_close_dialog_title )
                .content( R.string.game_activity_close_dialog_content )
                .positiveText( R.string.game_activity_close_dialog_positive )
                .onPositive( positiveListener )
                .negativeText( R.string.game_activity_close_dialog_negative )
                .show();
    }

    @Override
    public void powerSkipCardAction() {
        // Status-side actions are forwarded unchanged to the content fragment.
        mGameContentFragment.powerSkipCardAction();
    }

    @Override
    public void powerHalfAction() {
        mGameContentFragment.powerHalfAction();
    }

    @Override
    public void powerClockAction() {
        mGameContentFragment.powerClockAction();
    }

    @Override
    public void noMoreLifes() {
        mGameContentFragment.noMoreLifes();
    }

    @Override
    public void nextCard() {
        mGameContentFragment.nextCard();
    }

    @Override
    public void continueGame() {
        mGameContentFragment.continueGame();
    }


    /**
     * Badges are shown as toasts. Without a restart, the badges and the refresh flag are kept and
     * the activity finishes. With a restart, a new match is requested. This activity finishes only
     * once the new game starts.
     */
    @Override
    public void endMatch( List<Badge> newBadges, boolean restartGame, boolean openStore ) {

        // Stored first because both branches can end in finish, which reads it: directly in the
        // first branch, or after the 405 dialog is dismissed in the second.
        mOpenStore = openStore;

        if ( !restartGame ) {
            if ( newBadges != null && !newBadges.isEmpty() ) {
                showNewBadgesToasts( newBadges );
            }
            // May be null or empty; finish serializes it exactly as given.
            mNewBadges = newBadges;
            mUpdateMainData = true;
            finish();
        }
        else {
            if ( newBadges != null && !newBadges.isEmpty() ) {
                showNewBadgesToasts( newBadges );
            }
            // Passing false means the first request carries no allow_transaction key; only the 405
            // dialog's play button retries with true.
            requestSinglePlayerGame( false );
        }
    }

    @Override
    public void changeSoundState( boolean soundEnable ) {
        mGameContentFragment.updateSoundState( soundEnable );
    }


    /**
     * Every exit path, including the 405 dialog dismissal, comes through here; a restarted game's
     * start does not. It always launches MainActivity or StoreActivity before finishing, and hands
     * the main screen the refresh flag and the new badges. A negative request code such as -1 means
     * no result is returned for that launch.
     */
    @Override
    public void finish() {

        Log.d("MatchFinished" , "Challenge Match Finished");
        Intent intent;

        // The store branch passes on neither the badges nor the refresh flag.
        if (!mOpenStore) {
            intent = new Intent( this, MainActivity.class );
            intent.putExtra( MainActivity.EXTRA_UPDATE_USER_PROFILE, mUpdateMainData );
            // If endMatch never stored a list, mNewBadges is null and Gson writes the JSON text
            // null.
            intent.putExtra( EXTRA_NEW_BADGES_LISTS, new Gson().toJson( mNewBadges ) );
            startActivityForResult(intent, -1);
        }
        else {
            intent = new Intent( this, StoreActivity.class );
            startActivityForResult(intent, 101);
        }
        // The launches above only start the next screen; super.finish is what ends this activity.
        super.finish();
    }

    private void showTutorial() {
        // The flag defaults to true, so the tutorial shows on first run. onTutorialStart clears
        // it, so a tutorial left midway is not shown again.
        if ( EntreTiemposApp.getInstance().getSharedPreferencesService()
                .getBoolean( "com.lateralview.entretiempos.SHOW_TUTORIAL", true ) ) {

            TutorialService newTutorialService = new TutorialService( mMainLayout, this,
                    new TutorialService.ITutorialServiceListener() {
                        @Override
                        public void onTutorialStart() {
                            // We need to avoid show this tutorial more than once.
                            EntreTiemposApp.getInstance().getSharedPreferencesService().save(
                                    "com.lateralview.entretiempos.SHOW_TUTORIAL", false );
                        }

                        @Override
                        public void onTutorialFinish() {

                            // On the tutorial path, this is the only place where the fragments are
                            // created.
                            setupFragments();
                        }
                    }, TutorialService.getEntretiemposGameTutorial() );
            newTutorialService.startTutorial();
        } else {
            setupFragments();
        }
    }

    private void showNewBadgesToasts( List<Badge> newBadges ) {
        // Shows one toast per badge, in list order.
        for ( Badge badge : newBadges ) {
            NewBadgeToast newBadgeToast = new NewBadgeToast( this, badge );
            newBadgeToast.show();
        }
    }

    /**
     * The transaction argument decides whether allow_transaction is sent; false leaves the key out
     * instead of sending false.
     */
    private void requestSinglePlayerGame( boolean transaction ) {
        // currentUser must be non-null here, because its access token is read without a check.
        CurrentUser currentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();

        Bundle bundle = new Bundle();
        // The card set id comes from the match this screen started with, so the new match uses the
        // same set; mMatch must be non-null here.
        bundle.putLong( "cardSetId", Long.valueOf( mMatch.getCardSet().getId() ) );
        bundle.putString( "token", currentUser.getAccessToken() );
        if ( transaction ) {
            bundle.putBoolean( "allow_transaction", transaction );
        }

        NewMatchRequest newMatchRequest = new NewMatchRequest( bundle, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse( JSONObject response ) {


                // The match comes from the response body rather than mMatch. When GameService
                // reports the game started, this activity finishes and hands over, opening no
                // other screen over the new game.
                GameService newGameService = new GameService(
                        new Gson().fromJson( response.toString(), Match.class ),
                        GameChallengeActivity.this, new GameService.GameServiceListener() {
                    @Override
                    public void onGameRequest() {
                    }

                    @Override
                    public void onGameStart() {
                        // The qualified super call skips this class's finish override, so neither
                        // MainActivity nor StoreActivity is launched.
                        GameChallengeActivity.super.finish();
                    }

                    @Override
                    public void onGameError() {
                    }
                } );
                newGameService.startGame();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {

                // Runs before any parsing, so the progress indicator is cleared on every error
                // path.
                hideProgressDialog();

                // Without a response body there is no sub-code to read, so nothing is shown beyond
                // hiding the progress dialog.
                if ( error.networkResponse != null && error.networkResponse.data != null ) {

                    try {
                        EntretiemposError jsonError = new Gson()
                                .fromJson( new String( error.networkResponse.data ), EntretiemposError.class );

                        // Dispatch uses the sub-code in the error body, not the HTTP status.
                        int subCode = ( int ) jsonError.getContent().getSubCode();

                        switch ( subCode ) {
                            // With 405 the user chooses: dismissing ends through finish, and
                            // playing repeats the request with allow_transaction set.
                            case 405:
                                DialogAllMatchesPlayedFragment dialogAllMatchesPlayedFragment = DialogAllMatchesPlayedFragment
                                        .newInstance( jsonError.getContent().getMessage() );

                                dialogAllMatchesPlayedFragment.setDialogListener( new DialogAllMatchesPlayedFragment.DialogAllMatchesPlayedFragmentListener() {

                                    @Override
                                    public void onDismissDialog() {
                                        finish();
                                    }

                                    @Override
                                    public void onPlayClicked() {
                                        requestSinglePlayerGame( true );
                                    }
                                } );

                                dialogAllMatchesPlayedFragment.show( getFragmentManager(),
                                        "DialogAllMatchesPlayedFragment" );
                                break;
                            // 407 shows nothing and leaves the activity open.
                            case 407:
                                break;
                            default:
                                // Any other sub-code goes to the inherited shared error handler.
                                baseJsonEntretiemposErrorHandler( jsonError );
                                break;
                        }
                    }
                    catch ( Exception e ) {
                    }
                }
            }
        } );

        // Nothing is sent until the request is queued; Volley then calls one of the two listeners
        // above.
        EntreTiemposApp.getInstance().addToRequestQueue( newMatchRequest );
    }

}
