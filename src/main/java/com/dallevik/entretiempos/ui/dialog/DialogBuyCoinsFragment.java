/*
 * Shows a full-screen, non-cancelable prompt with a button that leads to buying coins and a close
 * icon. onCreateView inflates the layout and wires both controls. The buy button forwards to the
 * listener set by setDialogListener. The close icon goes through the overridden dismiss, which
 * tells the listener before closing. The back key is swallowed, so only the close icon or the host
 * can close the dialog.
 */
package com.dallevik.entretiempos.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevik.entretiempos.R;

public class DialogBuyCoinsFragment extends DialogFragment {

    public static final String TAG = "DialogBuyCoinsFragment";

    protected Button mBuyButton;
    protected ImageView mCloseButton;
    protected DialogBuyCoinsFragmentListener mDialogListener;

    private View.OnClickListener mBuyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("test123", "enter!");
            // Clicking buy does not close the dialog; the listener decides what follows.
            buycoins();
        }
    };

    private View.OnClickListener mCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_buy_coins_fragment);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With cancelable false, touches outside the dialog and back presses do not cancel it.
        setCancelable(false);


        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewDialog = inflater.inflate(R.layout.dialog_buy_coins_fragment, null);
        initializeControls(viewDialog);
        initializeEventHandlers();
        return viewDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back is consumed without closing, matching setCancelable(false); other keys get
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else
                    return false;
            }
        });
    }

    private void initializeControls(View v) {
        mCloseButton = (ImageView) v.findViewById(R.id.dialogBuyCoins_closeButton);
        mBuyButton = (Button) v.findViewById(R.id.go_to_store_btn);

    }

    private void initializeEventHandlers() {
        mCloseButton.setOnClickListener(mCloseButtonListener);
        mBuyButton.setOnClickListener(mBuyButtonListener);
    }


    @Override
    public void dismiss() {
        // The listener is notified before the fragment is dismissed, and only when one has been
        // set.
        if (mDialogListener != null) {
            mDialogListener.onDismissDialog();
        }
        super.dismiss();
    }

    public void buycoins() {
        try {
            // With no listener set, the resulting NullPointerException is caught and logged, so
            // the click has no effect.
            mDialogListener.onBuyCoinsClicked();
        } catch (NullPointerException e) {
            Log.d("DialogBuyCoins", "" + e);
        }
    }

    public void setDialogListener(DialogBuyCoinsFragmentListener dialogListener) {

        this.mDialogListener = dialogListener;
    }

    /**
     * v has to be a view that contains both text ids; a null v is ignored.
     */
    public void SetTextOfDialog(View v, String BoldText, String SmallText) {

        if (v != null) {
            TextView smallText = (TextView) v.findViewById(R.id.dialog_buy_coins_LowWeightText);
            TextView boldText = (TextView) v.findViewById(R.id.dialog_buy_coins_HighWeightText);
            smallText.setText(SmallText);
            boldText.setText(BoldText);
        }
    }

    public interface DialogBuyCoinsFragmentListener {
        void onDismissDialog();

        void onBuyCoinsClicked();
    }


}
