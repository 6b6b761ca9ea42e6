/*
 * Shows the premium purchase screen. Once the view exists, it binds the continue button, keeps the
 * hosting MainActivity and asks that activity's billing client, asynchronously, for the details of
 * one in-app product so the price can go on the button label. Tapping the button logs an event and
 * asks the activity to buy the same product id. showPurchaseSuccess shows a toast and, if the
 * screen is showing, goes back. Both the click and showPurchaseSuccess use activity, which is set
 * only in onViewCreated.
 */
package com.fenterix.remotecamera.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenterix.remotecamera.Activities.MainActivity;
import com.fenterix.remotecamera.R;

import java.util.ArrayList;
import java.util.List;

public class PremiumFragment extends BaseTabFragment {



    /**
     * Set by casting getActivity() in onViewCreated, so it stays null until the view has been
     * created.
     */
    MainActivity activity;

    @BindView(R.id.button_premium_continue)
    Button buttonContinue;

    /**
     * The product id here must match the one queried in onViewCreated, so the priced label
     * describes what is bought.
     */
    @OnClick(R.id.button_premium_continue)
    void onContinueBuyClick(){
        activity.logEvent("PremiumClicked");
        activity.buyProduct("unlock_camera_features");
    }


    public PremiumFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_buy_premium, container, false);
    }

    public void showPurchaseSuccess() {
        // buttonContinue is null until binding in onViewCreated, so this skips everything before
        // the view exists.
        if (buttonContinue != null) {
            Toast.makeText(activity, R.string.bought, Toast.LENGTH_SHORT).show();
            // Only a resumed and visible fragment navigates back. A purchase confirmed while the
            // fragment is paused or hidden still shows the toast but leaves navigation alone.
            if (isResumed()) {
                if (isVisible()) {
                    activity.onBackPressed();
                }
            }
        }
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before the query, so buttonContinue is set by the time the callback writes
        // its text.
        ButterKnife.bind(this, view);
        activity = (MainActivity) getActivity();

        List<String> skuList = new ArrayList<>();
        skuList.add("unlock_camera_features");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // "inapp" asks for one-time products, not subscriptions.
        params.setType("inapp");
        activity.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                        // The response arrives later, maybe after the fragment has left the
                        // screen. This check keeps the callback from touching the button or
                        // resources then.
                        if (isVisible()) {
                            // A null list is treated as billing being unavailable. An empty list
                            // skips the loop and leaves the label unchanged.
                            if (list == null) {
                                Toast.makeText(activity, "Unable to start billing service. Please restart the application", Toast.LENGTH_SHORT).show();
                            } else {
                                for (SkuDetails skuDetails : list) {
                                    switch (skuDetails.getSku()) {
                                        case "unlock_camera_features":

                                            // The label is the string resource, a space, then the
                                            // store-formatted price. For example, "Unlock" and
                                            // "1.99" give "Unlock 1.99".
                                            buttonContinue.setText(String.format("%s %s", getResources().getString(R.string.premium_button_text), skuDetails.getPrice()));
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
        );

    }

    @Override
    public void refresh() {
    }
}
