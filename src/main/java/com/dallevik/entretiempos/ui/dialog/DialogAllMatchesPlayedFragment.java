/*
 * Shows a full-screen dialog with a countdown and a play button priced at MATCH_COST. The
 * remaining time arrives as a string argument set by newInstance. onCreateView reads it, wires the
 * views and starts a CountDownTimer that redraws the minutes, seconds and unit label each second
 * and dismisses the dialog when it ends. Play clicks, and closings that go through dismiss(), are
 * reported to a listener the host sets with setDialogListener.
 */
package com.dallevik.entretiempos.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.util.DateUtils;

public class DialogAllMatchesPlayedFragment extends DialogFragment {

    public static final String TAG = "DialogAllMatchesPlayedFragment";
    /**
     * Argument key for the time string. The fragment has to be created through newInstance, or
     * getArguments is null in onCreateView.
     */
    public static final String EXTRA_TIME = "EXTRA_TIME";
    /**
     * Only displayed in the cost text; the dialog itself charges nothing and just reports the
     * click.
     */
    public static final int MATCH_COST = 10;
    private TextView mTimerMinutesTextView;
    private TextView mTimerSecondsTextView;
    private TextView mTimerTextLabel;
    private TextView mCostTextView;
    private LinearLayout mMainButton;
    private ImageView mClose;
    protected String mTime;
    protected CountDownTimer mCountDownTimer;
    protected DialogAllMatchesPlayedFragmentListener mDialogListener;

    public static DialogAllMatchesPlayedFragment newInstance(String time) {
        DialogAllMatchesPlayedFragment dialogAllMatchesPlayedFragment = new DialogAllMatchesPlayedFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TIME, time);
        dialogAllMatchesPlayedFragment.setArguments(args);
        return dialogAllMatchesPlayedFragment;
    }

    private View.OnClickListener mCloseChallengeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener onPlayByCoinsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The play button only notifies the listener and leaves the dialog open, so closing it
            // is up to the host.
            if (mDialogListener != null) {
                mDialogListener.onPlayClicked();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // The title feature has to be requested before any content is set on the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_all_matches_play_fragment);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTime = getArguments().getString(EXTRA_TIME);
        View viewDialog = inflater.inflate(R.layout.dialog_all_matches_play_fragment, null);
        initializeControls(viewDialog);
        // Runs after initializeControls because updateTimer writes to the views found there.
        startTimmer();

        return viewDialog;
    }

    private void initializeControls(View v) {
        mTimerMinutesTextView = (TextView) v.findViewById(R.id.dialogAllMatchesPlayed_minutesTextView);
        mTimerSecondsTextView = (TextView) v.findViewById(R.id.dialogAllMatchesPlayed_secondsTextView);
        mTimerTextLabel = (TextView) v.findViewById(R.id.dialogAllMatchesPlayed_timerLabel);
        mCostTextView = (TextView) v.findViewById(R.id.dialogAllMatchesPlayed_costTextView);
        mCostTextView.setText(String.valueOf(MATCH_COST));
        mMainButton = (LinearLayout) v.findViewById(R.id.dialogAllMatchesPlayed_mainActionLayout);
        mMainButton.setOnClickListener(onPlayByCoinsListener);
        mClose = (ImageView) v.findViewById(R.id.dialogAllMatchesPlayed_closeImageView);
        mClose.setOnClickListener(mCloseChallengeListener);
    }

    private void startTimmer() {
        // Cancels any earlier timer so only one ever ticks and dismisses.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        // The parsed value is treated as seconds: it is turned into milliseconds, two seconds are
        // added, and the result is used as the countdown length. A value of 90 gives 92000 ms.
        long unixExpireTime = DateUtils.getUnixTimestampFromTimeFormat(mTime) * 1000L + 2000L;

        // Fills the labels at once instead of waiting for the first tick.
        updateTimer(unixExpireTime);

        mCountDownTimer = new CountDownTimer(unixExpireTime, 1000L) {
            public void onTick(long millisUntilFinished) {
                updateTimer(millisUntilFinished);
            }

            public void onFinish() {
                // Ending the countdown closes the dialog through the overridden dismiss, so the
                // listener is told.
                dismiss();
            }
        };

        mCountDownTimer.start();
    }

    private void updateTimer(long time) {
        mTimerMinutesTextView.setText(DateUtils.getRemainingMinutesStringFromMillis(time));
        mTimerSecondsTextView.setText(DateUtils.getRemainingSecondsStringFromMillis(time));

        mTimerTextLabel.setText("minutos");

        // The unit label reads minutos while at least a minute remains and segundos below that. It
        // reads segundo when exactly one second is left.
        if (DateUtils.getRemainingMinutesFromMillis(time) <= 0){
            mTimerTextLabel.setText("segundos");

            if (DateUtils.getRemainingSecondsFromMillis(time) == 1) {
                mTimerTextLabel.setText("segundo");
            }
        }
    }


    /**
     * The countdown belongs to this view: it stops when the dialog is closed or recreated, and
     * onCreateView starts it again from the argument.
     */
    @Override
    public void onDestroyView() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        // The listener is told before the fragment is removed. Closings that do not go through
        // this method, such as a cancel from the back key, do not reach it.
        if (mDialogListener != null) {
            mDialogListener.onDismissDialog();
        }

        super.dismiss();
    }

    public void setDialogListener(DialogAllMatchesPlayedFragmentListener dialogListener) {
        // May be left unset; every callback is skipped while it is null.
        this.mDialogListener = dialogListener;
    }

    public interface DialogAllMatchesPlayedFragmentListener {

        void onDismissDialog();
        void onPlayClicked();

    }
}
