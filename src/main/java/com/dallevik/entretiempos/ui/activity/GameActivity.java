/*
 * Hosts a running match. The Match arrives as JSON in EXTRA_MATCH; the screen is kept on and made
 * immersive, and the optional tutorial runs before setupFragments adds the status and content
 * fragments. The activity relays between the two fragments: card results and game time go from
 * GameContentFragment to GameStatusFragment, while power-ups and flow commands go the other way.
 * endMatch either finishes, which the overridden finish() turns into opening MainActivity or
 * StoreActivity, or requests a new single-player match whose start finishes this screen. Back
 * always goes through a confirmation dialog.
 */
package com.dallevik.entretiempos.ui.activity;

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
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.Badge;
import com.dallevik.entretiempos.domain.model.Card;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.domain.model.EntretiemposError;
import com.dallevik.entretiempos.domain.model.Match;
import com.dallevik.entretiempos.domain.service.GameService;
import com.dallevik.entretiempos.infraestructure.request.NewMatchRequest;
import com.dallevik.entretiempos.infraestructure.service.TutorialService;
import com.dallevik.entretiempos.ui.dialog.DialogAllMatchesPlayedFragment;
import com.dallevik.entretiempos.ui.fragment.GameContentFragment;
import com.dallevik.entretiempos.ui.fragment.GameStatusFragment;
import com.dallevik.entretiempos.ui.toast.NewBadgeToast;

import java.util.List;

import org.json.JSONObject;

public class GameActivity extends BaseActivity implements GameContentFragment.GameContentListener, GameStatusFragment.GameStatusListener {

    // Constants
    public static final String EXTRA_MATCH = "EXTRA_MATCH";
    /**
     * Key under which finish() passes the new badges, as JSON, to MainActivity.
     */
    public static final String EXTRA_NEW_BADGES_LISTS = "EXTRA_NEW_BADGES_LISTS";
    public static final int REQUEST_CODE_GAME_ENDED = 200;
    public static final int GAME_SOUND_START_GLOWING = 7;

    // Properties
    protected GameStatusFragment mGameStatusFragment;
    /**
     * Both fragments stay null until the tutorial ends or is skipped, so the relay methods below
     * depend on setupFragments having run.
     */
    protected GameContentFragment mGameContentFragment;
    protected LinearLayout mMainLayout;
    /**
     * Set only when the launching intent carried a non-empty EXTRA_MATCH; requestSinglePlayerGame
     * reads its card set, so it must be present before a new game is requested.
     */
    protected Match mMatch;
    /**
     * Read by finish(): mOpenStore chooses StoreActivity over MainActivity, and mUpdateMainData
     * tells MainActivity to refresh the user profile.
     */
    protected boolean mUpdateMainData = false, mOpenStore = false;
    /**
     * Null unless endMatch ran without a new game; Gson then writes it as the text "null" in
     * finish().
     */
    protected List<Badge> mNewBadges;

    // Creates an intent to start this activity with a preloaded match object
    public static Intent newInstance(Context fromActivity, Match match) {
        Intent intent = new Intent(fromActivity, GameActivity.class);
        // The match travels as Gson JSON and is parsed back in onCreate, so Match has to survive a
        // Gson round trip.
        intent.putExtra(EXTRA_MATCH, new Gson().toJson(match));
        return intent;
    }

    // ============================================================================================
    // Activity lifecycle
    // ============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        mMainLayout = (LinearLayout) findViewById(R.id.gameActivity_gameLayout);

        // Retrieves information from bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Checks for playing match
            String matchJSON = extras.getString(EXTRA_MATCH);
            if (matchJSON != null && !matchJSON.isEmpty()) {
                mMatch = new Gson().fromJson(matchJSON, Match.class);
            }
        }

        // The screen flags are set first, then the tutorial decides when the fragments are added.
        keepScreenOn();
        fullScreenMode();
        showTutorial();
    }

    private void setupFragments() {
        mGameStatusFragment = new GameStatusFragment();
        mGameContentFragment = new GameContentFragment();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both fragments are added in one transaction and commit together;
        // BaseActivity.onAttachFragment records each of them.
        fragmentTransaction.add(R.id.gameActivity_gameStatusFrame , mGameStatusFragment, "com.lateralview.entretiempos.GameStatusFragment");
        fragmentTransaction.add(R.id.gameActivity_gameContentFrame, mGameContentFragment , GameContentFragment.TAG);
        fragmentTransaction.commit();
    }

    public Match getMatch(){
        return mMatch;
    }

    @Override
    public void newCorrectCard(Card card, long seconds) {
        mGameStatusFragment.newCorrectCard(card, seconds);
    }

    @Override
    public void newSkipCard(Card card, long seconds) {
        mGameStatusFragment.newSkipCard(card, seconds);
    }

    @Override
    public void newIncorrectCard(Card card, long seconds,View v, boolean isFifthCard) {
        // The view argument is not used; the content fragment's own root view is passed on
        // instead.
        mGameStatusFragment.newIncorrectCard(card, seconds, mGameContentFragment.getView(), isFifthCard);
    }

    @Override
    public void publishGameTime(long time) {
        mGameStatusFragment.updateTime(time);
    }

    @Override
    public void endGame(boolean isWinner) {
        mGameStatusFragment.endGame(isWinner);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. Confirming the dialog asks the status fragment to
        // force-close the game, or, while the tutorial still shows, leaves at once.
        showExitDialog();
    }

    public void showExitDialog() {
        MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                if (mGameStatusFragment != null) {
                    mGameStatusFragment.forceClose();
                } else {
                    finish();
                }
            }
        };
        // The negative button has no callback, so it only closes the dialog and the game goes on.
        new MaterialDialog.Builder(this)
                .title(R.string.game_activity_close_dialog_title)
                .content(R.string.game_activity_close_dialog_content)
                .positiveText(R.string.game_activity_close_dialog_positive)
                .onPositive(positiveListener)
                .negativeText(R.string.game_activity_close_dialog_negative)
                .show();
    }

    @Override
    public void powerSkipCardAction() {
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

    @Override
    public void endMatch(List<Badge> badges, boolean newGame, boolean openStore) {
        // Stored before either branch so any later finish(), including the one after a new match
        // starts, sees it.
        mOpenStore = openStore;
        if (!newGame) {
            // Ending without a new game shows the new badges and stores them and the update flag
            // before finish() opens the next screen.
            if (badges != null && !badges.isEmpty()) {
                showNewBadgesToasts(badges);
            }
            mNewBadges = badges;//Prepare for passing the new badge content data
            mUpdateMainData = true;//Activates the flag to update the global related data when the activity finish
            finish();//The end
        } else {
            if (badges != null && !badges.isEmpty()) {
                // New badges for alert toasts
                showNewBadgesToasts(badges);
            }
            // The first request omits allow_transaction; the subcode 405 path below repeats it
            // with the flag set.
            requestSinglePlayerGame(false);//Start a completely new game
        }
    }

    @Override
    public void changeSoundState(boolean state) {
        mGameContentFragment.updateSoundState(state);
    }

    @Override
    public void finish() {
        Log.d("MatchFinished","Match Finished");
        // Every call opens another screen before finishing; a negative request code such as -1
        // means no result is delivered back.
        if (!mOpenStore) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.EXTRA_UPDATE_USER_PROFILE, mUpdateMainData);
            intent.putExtra(EXTRA_NEW_BADGES_LISTS, new Gson().toJson(mNewBadges));
            startActivityForResult(intent, -1);
        } else {
            Intent intent = new Intent(this, StoreActivity.class);
            // This activity finishes right after, so it never receives the store's result for
            // request code 101.
            startActivityForResult(intent, 101);
        }
        super.finish();
    }

    private void showTutorial() {
        // Checks DB for showing tutorial
        boolean showTutorial = EntreTiemposApp.getInstance().getSharedPreferencesService().getBoolean("com.lateralview.entretiempos.SHOW_TUTORIAL", true);
        if (showTutorial) {
            // Initializes tutorial class
            new TutorialService(mMainLayout, this, new TutorialService.ITutorialServiceListener() {
                @Override
                public void onTutorialStart() {
                    // Updates sharedpreferences to avoid showing the tutorial again in subsequent screens
                    EntreTiemposApp.getInstance().getSharedPreferencesService().save("com.lateralview.entretiempos.SHOW_TUTORIAL", false);
                }

                @Override
                public void onTutorialFinish() {
                    // The game fragments are added only once the tutorial has ended.
                    setupFragments();
                }
            }, TutorialService.getEntretiemposGameTutorial()).startTutorial();
        } else {
            setupFragments();
        }
    }

    private void showNewBadgesToasts(List<Badge> badges) {
        for (Badge badge : badges) {
                new NewBadgeToast(this, badge).show();
        }
    }

    private void requestSinglePlayerGame(boolean isAllowTransaction) {

        final CurrentUser currentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();
        Bundle data = new Bundle();
        // The new match uses the same card set as the current one.
        data.putLong("cardSetId", mMatch.getCardSet().getId());
        data.putString("token",currentUser.getAccessToken());
        // allow_transaction is sent only when true.
        if(isAllowTransaction){
            data.putBoolean("allow_transaction", isAllowTransaction);
        }

        NewMatchRequest newMatchRequest = new NewMatchRequest(data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Parses response to object
                Match match = new Gson().fromJson(response.toString(), Match.class);
                // Starts game
                new GameService(match, GameActivity.this, new GameService.GameServiceListener() {
                    @Override
                    public void onGameRequest() {
                        // Nothing to do
                    }

                    // Finishing here goes through the overridden finish(), which also opens
                    // MainActivity or StoreActivity depending on mOpenStore.
                    @Override
                    public void onGameStart() {
                        // Finishes this activity
                        finish();
                    }

                    @Override
                    public void onGameError() {
                    }
                }).startGame();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                // Tries to parse error
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        EntretiemposError entretiemposError = new Gson().fromJson(new String(error.networkResponse.data), EntretiemposError.class);
                        int internalCode = (int) entretiemposError.getContent().getSubCode();
                        switch (internalCode) {
                            // Subcode 405 shows a dialog whose play button repeats this request
                            // with allow_transaction set and whose dismissal finishes the
                            // activity.
                            case 405:
                                // Shows dialog but defines a special listener
                                DialogAllMatchesPlayedFragment fragment = DialogAllMatchesPlayedFragment.newInstance(entretiemposError.getContent().getMessage());
                                fragment.setDialogListener(new DialogAllMatchesPlayedFragment.DialogAllMatchesPlayedFragmentListener() {
                                    @Override
                                    public void onDismissDialog() {
                                        finish();
                                    }

                                    @Override
                                    public void onPlayClicked() {
                                        requestSinglePlayerGame(true);
                                    }
                                });
                                fragment.show(getFragmentManager(), "DialogAllMatchesPlayedFragment");
                                break;

                            // Subcode 407 is ignored, leaving the player on this screen.
                            case 407:
                                // Nothing to do
                                break;

                            default:
                                // Any other subcode goes to the shared handler, which only acts on
                                // INVALID_TOKEN.
                                baseJsonEntretiemposErrorHandler(entretiemposError);
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        EntreTiemposApp.getInstance().addToRequestQueue(newMatchRequest);
    }
}
