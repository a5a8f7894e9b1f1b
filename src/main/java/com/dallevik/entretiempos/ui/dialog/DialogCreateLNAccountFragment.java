/*
 * Asks for a username in a MaterialDialog with a custom layout, and its positive button does not
 * dismiss the dialog on its own. The button starts disabled and is enabled only while the username
 * is at least six characters long and the terms checkbox is ticked. Spaces are stripped as the
 * user types. Tapping the terms text opens the terms URL in WebViewActivity. Callers read
 * getUsername and can show the invalid-username hint, and they dismiss the dialog themselves.
 */
package com.dallevik.entretiempos.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.ui.activity.WebViewActivity;

public class DialogCreateLNAccountFragment extends MaterialDialog {

    /**
     * For example, "abcde" keeps the button disabled, while "abcdef" enables it once the checkbox
     * is ticked.
     */
    private static final int USERNAME_MIN_LENGHT = 6;

    protected CheckBox mCheckbox;
    protected TextView mInvalidUsernameTextView;

    protected TextView mTermConditions;
    protected EditText mUsernameEditText;

    protected MDButton mPositiveButton;
    private Context mContext;

//<editor-fold desc="Constructs">
    public DialogCreateLNAccountFragment(MaterialDialog.Builder builder) {
        // With autoDismiss(false), pressing positive leaves the dialog open, so the caller can
        // check the name and call showInvalidUsernameHint.
        super(builder.title(R.string.dialog_create_ln_account_username)
                .customView(R.layout.dialog_login_fragment, true)
                .positiveText(R.string.dialog_create_ln_account_positive)
                .autoDismiss(false));
        mContext = EntreTiemposApp.getInstance().getApplicationContext();
    }
    //</editor-fold>

    //<editor-fold desc="Initialize Controls">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside touches cannot close the dialog, so leaving it depends on the
        // caller.
        setCancelable(false);

        mPositiveButton = getActionButton(DialogAction.POSITIVE);
        // The button stays disabled until updatePostivieStatus finds valid input.
        mPositiveButton.setEnabled(false);
        mCheckbox = (CheckBox) getCustomView().findViewById(R.id.dialog_login_acept_cb);
        mTermConditions = (TextView) getCustomView().findViewById(R.id.dialog_login_acept_tv);
        mUsernameEditText = (EditText) getCustomView().findViewById(R.id.dialog_login_usernameEditText);
        mInvalidUsernameTextView = (TextView) getCustomView().findViewById(R.id.dialog_login_invalidUsernameTextView);

        mTermConditions.setOnClickListener(mTermsButtonOnClickListener);

        mUsernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When afterTextChanged rewrites the text, this runs again, so the length check
                // always sees the final text without spaces.
                updatePostivieStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only the space character is removed. The setText below fires the watcher again,
                // but the second pass finds no spaces, so it does not loop.
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    mUsernameEditText.setText(result);

                    // setText() resets the cursor position, so we need to place
                    // it back
                    mUsernameEditText.setSelection(result.length());

                }

            }
        });

        mCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePostivieStatus();
            }
        });

    }

    private void updatePostivieStatus(){

        // Both conditions are rechecked on every text change and every checkbox change.
        boolean isValid = (mUsernameEditText.length() >= USERNAME_MIN_LENGHT && mCheckbox.isChecked());
        mPositiveButton.setEnabled(isValid);
    }

    //</editor-fold>
    //<editor-fold desc="GUI Events">

    private View.OnClickListener mTermsButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent;
            intent = WebViewActivity.newInstance(EntreTiemposApp.getInstance(),EntreTiemposApp.getInstance().getString(R.string.dialog_create_ln_account_terms_url));
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EntreTiemposApp.getInstance().startActivity(intent);

        }
    };

    //</editor-fold>

    public String getUsername() {
        // Spaces have already been stripped by the watcher.
        return mUsernameEditText.getText().toString();
    }

    public void showInvalidUsernameHint() {
        // The hint is only shown here; nothing in this class hides it again.
        mInvalidUsernameTextView.setVisibility(View.VISIBLE);
    }

}
