/*
 * Shows a full-screen dialog with one card pack's details (title, description, an image loaded by
 * name from the API, and a coin cost) plus a main button that offers to buy or play. newInstance
 * stores the string array and the selected pack's JSON text in the arguments. onCreateView reads
 * them back, inflates the layout, fills it in initializeControls and then attaches the click
 * listeners, which rely on those views being assigned. Clicking the main button hands control to
 * the hosting PackShopActivity. The static ChangeButton applies the play styling to an already
 * inflated view.
 */
package com.dallevik.entretiempos.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.infraestructure.request.RestConstants;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.PackShopActivity;

import org.json.JSONObject;

public class DialogPackDetail extends DialogFragment {
    public static final String EXTRA_PACK_DETAIL = "EXTRA_PACK_DETAIL";
    public final static String SELECTED_PACK_DETAIL = "SELECTED_PACK";
    public static final String TAG = "DialogPackDetail";
    protected TextView mPackTitleTextView;
    protected TextView mMainButtonTextView;
    protected TextView mPackDescriptionTextView;
    protected ImageView mPackImageView;
    protected TextView mPackCostCoin;
    protected ImageView mCloseImageView;
    protected ImageView mBigCoin;
    protected LinearLayout mBuyButton;
    private CurrentUser mCurrentUser;
    public String selectedPackP;
    public View vi;
    BaseActivity baseActivity = new BaseActivity();


    // Pack data: title, description, image name, tag, coins cost
    protected String[] mData = new String[5];

    /**
     *
     * @param Data pack information: title, description, image name, tag, coins cost
     * @param selectedPack the selected pack
     * @return the dialog with its arguments set
     */
    public static DialogPackDetail newInstance(String[] Data, JSONObject selectedPack) {
        DialogPackDetail dialogPackDetail = new DialogPackDetail();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_PACK_DETAIL, Data);
        // The pack is stored as its JSON text, so it travels in the Bundle as a String, and a null
        // selectedPack throws a NullPointerException here.
        args.putSerializable(SELECTED_PACK_DETAIL, selectedPack.toString());
        dialogPackDetail.setArguments(args);
        return dialogPackDetail;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();

        Dialog dialog = new Dialog(getActivity());
        // requestFeature must run before setContentView, because Android rejects window features
        // requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_pack_detail);

        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = getActivity().getLayoutInflater();

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // This replaces the default five-slot array, with index 0 as title, 1 as description, 2 as
        // image name, 3 as tag and 4 as coin cost, as initializeControls reads them.
        this.mData = args.getStringArray(EXTRA_PACK_DETAIL);
        selectedPackP = args.get(SELECTED_PACK_DETAIL).toString();



        View viewDialog = inflater.inflate(R.layout.dialog_pack_detail, null);

        // Keep this order: initializeEventHandlers sets listeners on views found here, so running
        // it first would hit null fields.
        initializeControls(viewDialog);

        initializeEventHandlers();

        return viewDialog;
    }

    /**
     * Assigns the controls (buttons, text fields, etc.) to the screen
     * @param v View
     */
    private void initializeControls(View v) {
        vi = v;
        mPackTitleTextView = (TextView)v.findViewById(R.id.dialogPackDetail_PackTitle);
        mPackTitleTextView.setText(mData[0]);
        mMainButtonTextView = (TextView)v.findViewById(R.id.dialogPackDetail_mainButtonTextView);
        mPackDescriptionTextView = (TextView)v.findViewById(R.id.dialogPackDetail_subtitleTextView);
        mPackDescriptionTextView.setText(mData[1]);
        mCloseImageView = (ImageView) v.findViewById(R.id.dialogPackDetail_closeButton);
        mPackCostCoin = (TextView)v.findViewById(R.id.dialogPackDetail_coinsCostTextView);
        // The empty-string concatenation turns a missing cost into the text "null" instead of
        // throwing.
        mPackCostCoin.setText("" + mData[4]);
        mPackImageView =  (ImageView)v.findViewById(R.id.dialogPackDetail_PackImage);
        // The image URL is API_URL, then the cardsets download path, then the image name from slot
        // 2. Glide loads it asynchronously, tied to this fragment.
        Glide.with(this).load(RestConstants.API_URL + "containers/cardsets/download/" + mData[2]).asBitmap().centerCrop().into(mPackImageView);
        mBigCoin = (ImageView) v.findViewById(R.id.dialogPackDetail_coinIcon);
        mBuyButton = (LinearLayout)v.findViewById(R.id.dialogPackDetail_mainButton);
        // Slot 4 must be integer text, because anything else throws NumberFormatException. A cost
        // of "0" opens the dialog in play state: a green JUGAR button, the cost and coin icon
        // hidden, and the pack tag on the button. A cost such as "150" keeps the layout's buy
        // styling.
        if (Integer.parseInt(mData[4]) == 0.0){
            mMainButtonTextView.setText("JUGAR");
            mPackCostCoin.setVisibility(View.GONE);
            mBigCoin.setVisibility(View.GONE);
            mBuyButton.setBackgroundColor(Color.parseColor("#00B24A"));
            mBuyButton.setTag(mData[3]);
        }

    }

    /**
     * Model Listeners
     */

    private View.OnClickListener mCloseButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    private View.OnClickListener mBuyButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Both the free and the paid state make the same call with false and null. The host is
            // cast to PackShopActivity, so showing this dialog from any other activity makes the
            // click throw ClassCastException.
            PackShopActivity caller = (PackShopActivity)getActivity();
            caller.playOrBuyPack(false, null);

        }
    };
    /**
     * Assigns the events to the components
     */
    private void initializeEventHandlers() {
        mCloseImageView.setOnClickListener(mCloseButtonListener);
        mBuyButton.setOnClickListener(mBuyButtonListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Dismiss the dialog on the back key

        getDialog().setOnKeyListener( new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(final DialogInterface dialog, final int keyCode,
                                 final KeyEvent event) {
                // Returning true consumes the back key so the default handling does not also run.
                // The listener is set again on every resume.
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    getDialog().dismiss();

                    return true;
                }
                return false;
            }

        });
    }

    /**
     * This applies the same green JUGAR styling and hidden cost views as the zero-cost branch,
     * looking the views up in the given root. Unlike that branch, it does not set the button's
     * tag.
     */
    public static void ChangeButton(View vi){

        LinearLayout DialogPackButton = (LinearLayout)vi.findViewById(R.id.dialogPackDetail_mainButton);
        DialogPackButton.setBackgroundColor(Color.parseColor("#00B24A"));
        TextView mPackMainButtonText = (TextView)vi.findViewById(R.id.dialogPackDetail_mainButtonTextView);
        mPackMainButtonText.setText("JUGAR");
        ImageView normalPackCoinImage = (ImageView)vi.findViewById(R.id.dialogPackDetail_coinIcon);
        normalPackCoinImage.setVisibility(View.GONE);
        TextView CoinsCost = (TextView)vi.findViewById(R.id.dialogPackDetail_coinsCostTextView);
        CoinsCost.setVisibility(View.GONE);
    }

}
