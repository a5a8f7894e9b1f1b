/*
 * Plays an intro video full-screen when the activity starts, then sends the user on to the main or
 * login screen. onCreate sets the layout and full-screen mode, then initializeControl wires the
 * skip button, picks a large or small raw video by screen size and starts playback once the player
 * is prepared. The skip click and the natural end of the video both call initLogin. initLogin
 * stores the SHOW_VIDEO flag in shared preferences and opens MainActivity if a user is logged in,
 * otherwise LoginActivity, clearing the task.
 */
package com.dallevik.entretiempos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;

/**
 * Clase que reproduce un video al iniciar la aplicación
 */

public class VideoIntroActivity extends BaseActivity {

    /**
     * Key under which initLogin saves true once the intro has ended or been skipped; it is public
     * and static so other code can read the same preference.
     */
    public static String SHOW_VIDEO = "show_video";
    private VideoView myVideoView;
    private int position = 0;
    private MediaPlayer mMediaPlayer;
    private RelativeLayout mSkip;
    private AudioManager mAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_intro);
        fullScreenMode();
        initializeControl();
    }

    /**
     * Configura el botón para saltear el video y carga el video
     * según la resolución de la pantalla.
     */
    private void initializeControl(){
        mSkip = (RelativeLayout)findViewById(R.id.video_intro_skip_rl);
        mSkip.setOnClickListener(onSkipClickListener);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        myVideoView = (VideoView) findViewById(R.id.video_intro_vv);
        try {
            // Passing null leaves the intro without playback controls, so the user can only watch
            // it or use the skip area.
            myVideoView.setMediaController(null);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int height = dm.heightPixels;
            int width = dm.widthPixels;


            // Both sides must exceed 480 pixels to get the large video. For example, 720x1280
            // picks intro_large, while 480x800 picks intro_small because a width of 480 is not
            // above 480.
            if(height > 480 && width > 480){
                myVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_large));
            }else{
                myVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_small));
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        myVideoView.requestFocus();
        // Playback starts only once the player reports it is prepared. It first seeks to the
        // offset in position, which is 0 as initialised.
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                myVideoView.seekTo(position);
                myVideoView.start();
            }
        });
        myVideoView.setOnCompletionListener(onCompletionListener);

    }

    /**
     * Stops and releases the player before moving on, so the video does not keep playing behind
     * the next screen.
     */
    private View.OnClickListener onSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            myVideoView.stopPlayback();
            initLogin();
        }
    };

    /**
     * A video that plays to the end takes the same route as a skip.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            initLogin();
        }
    };

    private void initLogin(){
        // The flag is saved on both paths, skip and completion, before the next screen opens.
        EntreTiemposApp.getInstance().getSharedPreferencesService().save(SHOW_VIDEO, true);

        Intent intent;

        // Logged-in users go to MainActivity with UPDATE_USER_PROFILE set to true; everyone else
        // goes to LoginActivity.
        if(EntreTiemposApp.getInstance().getUserService().isUserLoggedIn()){
            intent = new Intent(getApplicationContext(), MainActivity.class);

            intent.putExtra("UPDATE_USER_PROFILE", true);
        }else{
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }

        // NEW_TASK together with CLEAR_TASK removes this activity and any others in the task, so
        // Back cannot return to the intro.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
