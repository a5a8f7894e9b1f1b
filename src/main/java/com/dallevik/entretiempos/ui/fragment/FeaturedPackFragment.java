/*
 * Shows one featured card pack. After the activity is created, it parses the "cardSets" argument
 * as a JSON array, takes its first element, and fills in the title, description, image and price
 * button. The image is loaded from the API's download path for the pack's image name. A price of 0
 * turns the button into a green "JUGAR" button without the coin icon. The view is also stored in
 * the static field v, so the static upgradeButton can later switch that button to the same play
 * state. The host context must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.dallevik.entretiempos.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.domain.model.CurrentUser;
import com.dallevik.entretiempos.infraestructure.request.RestConstants;
import com.dallevik.entretiempos.ui.activity.BaseActivity;
import com.dallevik.entretiempos.ui.activity.PackShopActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * * Use the {@link FeaturedPackFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FeaturedPackFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Captured when the fragment object is constructed, so a later change of user is not seen by
     * this instance.
     */
    CurrentUser mCurrentUser = EntreTiemposApp.getInstance().getUserService().getCurrentUser();
    JSONArray response;
    JSONObject singlePack;
    String cardSets;

    JSONObject cardSetsFromActivity;
    BaseActivity baseActivity = new BaseActivity();

    private OnFragmentInteractionListener mListener;
    /**
     * Static, so it is shared by all instances and holds the view from the most recent successful
     * onActivityCreated.
     */
    static View v;
    View view;
    TextView title, description;


    public FeaturedPackFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FeaturedPackFragment.
     */
    public static FeaturedPackFragment newInstance(String param1, String param2) {
        FeaturedPackFragment fragment = new FeaturedPackFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_featured_pack, container, false);
    }

    /**
     * Forwards to the host only while the fragment is attached; after onDetach, calls do nothing.
     */
    public void onButtonPressed(String string) {
        if (mListener != null) {
            mListener.onFragmentInteraction(string);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host does not implement the interface, instead of
        // failing later in onButtonPressed.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so that no callbacks reach a host that is gone.
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = new Bundle();
        PackShopActivity packShopActivity = new PackShopActivity();
        bundle.putString("token", mCurrentUser.getAccessToken());
        response = new JSONArray();
        // Requires the arguments bundle to carry a "cardSets" string holding a JSON array. Without
        // arguments, getArguments() is null and this call throws.
        cardSets = this.getArguments().getString("cardSets");
        try{
            // A malformed string, an empty array or a missing key throws JSONException. That is
            // caught below, which leaves the inflated layout unfilled.
            response = new JSONArray(cardSets);
            if (response.get(0) != null) {
                singlePack = (JSONObject) response.get(0);

                view = getView();
                if(view!=null) {
                    //Assign values to each text, using proper methods on view.
                    view.setTag(singlePack.getInt("id"));

                    title = (TextView) view.findViewById(R.id.featured_pack_title);
                    title.setText(singlePack.getString("name"));

                    description = (TextView) view.findViewById(R.id.featured_pack_description);
                    description.setText(singlePack.getString("description"));

                    //Featured pack image
                    ImageView PackImage = (ImageView) view.findViewById(R.id.featured_pack_image);
                    // Image url
                    Uri uri = Uri.parse(RestConstants.API_URL + "containers/cardsets/download/" + singlePack.getString("image"));
                    // The layout's image view must be a SimpleDraweeView for this cast to succeed.
                    SimpleDraweeView draweeView = (SimpleDraweeView) PackImage;

                    draweeView.setImageURI(uri);

                    LinearLayout packButton = (LinearLayout) view.findViewById(R.id.featured_pack_button);
                    TextView price = (TextView) view.findViewById(R.id.featured_pack_price);
                    ImageView normalPackCoinImage = (ImageView) view.findViewById(R.id.featured_pack_coin_image);

                    // A free pack gets the play label, a green button, no coin icon and zero
                    // padding. A paid pack shows its price as text and keeps its default styling.
                    if (singlePack.getInt("price") == 0) {
                        price.setText("JUGAR");
                        packButton.setBackgroundResource(R.drawable.button_green);
                        normalPackCoinImage.setVisibility(View.GONE);
                        price.setPadding(0, 0, 0, 0);
                    } else {
                        price.setText("" + singlePack.getInt("price"));
                    }


                }
                // Set even when getView() returned null, in which case upgradeButton would fail.
                v = getView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Works on the static v, so it affects only the most recently filled featured pack. It must
     * run after that fragment's onActivityCreated, because v is null before then.
     */
    public static void upgradeButton(){
        LinearLayout packButton = (LinearLayout) v.findViewById(R.id.featured_pack_button);
        packButton.setBackgroundResource(R.drawable.button_green);

        TextView price = (TextView) v.findViewById(R.id.featured_pack_price);
        price.setText("JUGAR");

        ImageView normalPackCoinImage = (ImageView) v.findViewById(R.id.featured_pack_coin_image);
        normalPackCoinImage.setVisibility(View.GONE);
    }

    /**
     * onButtonPressed calls onFragmentInteraction; this class never invokes the other method.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteractionListener(String string);

        void onFragmentInteraction(String string);
    }
}
