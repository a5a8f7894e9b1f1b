/*
 * Shows a full-screen dialog describing one Badge passed in through newInstance. onCreateView
 * reads the badge from the arguments and fills its name and description. It picks the image by
 * whether the badge is enabled. The close icon and the back key both dismiss the dialog.
 */
package com.dallevik.entretiempos.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.domain.model.Badge;

public class DialogBadgeFragment extends DialogFragment {

    public static final String TAG = "DialogBadgeFragment";
    /**
     * Key for the serialized Badge; the arguments exist only when the fragment is built with
     * newInstance.
     */
    public static final String EXTRA_BADGE = "EXTRA_BADGE";

    protected ImageView mBadegeImageView;
    protected TextView mBadgeTitleTextView;
    protected TextView mBadgeDescriptionTextView;
    protected ImageView mCloseImageView;

    protected Badge mBadge;


    public static DialogBadgeFragment newInstance(Badge badge) {
        DialogBadgeFragment dialogBadgeFragment = new DialogBadgeFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_BADGE, badge);
        dialogBadgeFragment.setArguments(args);
        return dialogBadgeFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_buy_coins_fragment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        getActivity().getLayoutInflater();
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before initializeControls, which needs it for every view it fills.
        mBadge = ((Badge) getArguments().getSerializable(EXTRA_BADGE));
        View viewDialog = inflater.inflate(R.layout.dialog_badge_fragment, null);
        initializeControls(viewDialog);
        initializeEventHandlers();
        return viewDialog;
    }

    private void initializeControls(View v) {
        mBadgeTitleTextView = (TextView) v.findViewById(R.id.dialogBadge_badgeTitleTextView);
        mBadgeTitleTextView.setText(mBadge.getName());

        mBadgeDescriptionTextView = (TextView) v.findViewById(R.id.dialogBadge_badgeDescriptionTextView);
        mBadgeDescriptionTextView.setText(mBadge.getDescription());

        mBadegeImageView = (ImageView) v.findViewById(R.id.dialogBadge_badgeImageView);
        // Enabled and disabled badges of one type use that type's two resource ids: an enabled
        // badge shows getEnableResourceId, any other shows getDisableResourceId.
        if (mBadge.isEnable()) {
            mBadegeImageView.setImageResource(mBadge.getType().getEnableResourceId());
        } else {
            mBadegeImageView.setImageResource(mBadge.getType().getDisableResourceId());
        }

        mCloseImageView = (ImageView) v.findViewById(R.id.dialogBadge_close);
    }

    private void initializeEventHandlers() {
        mCloseImageView.setOnClickListener(mCloseButtonListener);
    }

    private View.OnClickListener mCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the dialog window directly rather than through the fragment's dismiss
            // method.
            getDialog().dismiss();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Set in onResume because getDialog returns the created dialog by then. Each resume
        // replaces the earlier key listener.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and closes the dialog; other keys fall through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().dismiss();
                    return true;
                }
                return false;
            }
        });
    }
}
