/*
 * Shows the in-app purchase tab. Its items either open a store listing or start a purchase through
 * the hosting MainActivity. After the view is created, the fragment asks the billing client for
 * the prices of four products and appends each price to its label. A stored flag marks the
 * camera-features item as bought. The activity reference is set in onViewCreated, so the click
 * handlers work only after that call.
 */
package com.fenterix.remotecamera.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenterix.remotecamera.Activities.MainActivity;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends BaseTabFragment {

    /**
     * Set in onViewCreated from getActivity; the cast assumes the fragment is hosted by
     * MainActivity.
     */
    MainActivity mainActivity;


    // View Binds
    RelativeLayout supportSmall;
    RelativeLayout supportMedium;
    RelativeLayout supportHuge;
    RelativeLayout disableAds;
    RelativeLayout supportApp;
    RelativeLayout cameraFeaturesLayout;
    /**
     * This label receives the unlock price, while tvCameraBuy is the label marked as bought; the
     * two are separate fields.
     */
    TextView getTvCameraBuy;


    TextView tvSupportSmall;
    TextView tvSupportBig;
    TextView tvSupportHuge;
    TextView tvCameraBuy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    /**
     * Logs the event and then opens the store listing through the activity.
     */
    void onDisableAdsClicked() {
        mainActivity.logEvent("WGClicked");
        // open app on market
        mainActivity.openMarket("com.example.wikygame");
    }

    void onSupportUsApp() {
        mainActivity.logEvent("WikiGameClick");
        // open app on market
        mainActivity.openMarket("com.example.wikygame");
    }

    /**
     * Each support level starts a purchase of a product id that matches one of the ids queried in
     * onViewCreated.
     */
    void onSupportUsSmall() {
        mainActivity.buyProduct("support_us_small");
    }

    void onSupportUsMedium() {
        mainActivity.buyProduct("support_us_medium");
    }

    void onSupportUsHuge() {
        mainActivity.buyProduct("support_us_huge");
    }

    void onShopCameraFeaturesClicked() {
        mainActivity.buyProduct("unlock_camera_features");
    }

    /**
     * Checks for null because this can be called before the view fields are bound.
     */
    public void showCameraBought() {
        if (tvCameraBuy != null) {
            markAsBought(tvCameraBuy);
        }
    }

    /**
     * Dims the label and replaces its text, including any price that was appended to it.
     */
    public void markAsBought(TextView view) {
        view.setAlpha(0.7f);
        view.setText(R.string.bought);
    }

    /**
     * Does nothing until the view fields are bound.
     */
    public void enableDisableAds() {
        if (disableAds == null) {
            return;
        }
        disableAds.setClickable(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches this fragment's bindings to the inflated view; it must run before any view
        // field below is read.
        ButterKnife.bind(this, view);
        mainActivity = (MainActivity) getActivity();

        // Reads the saved purchase flag, false by default. It is also captured by the price
        // callback below.
        boolean bought = ImageUtils.getBoolean(mainActivity, "keyboughtcamera", false);
        if (bought) {
            markAsBought(tvCameraBuy);
        }

        List<String> skuList = new ArrayList<>();
        skuList.add("support_us_small");
        skuList.add("support_us_medium");
        skuList.add("support_us_huge");
        skuList.add("unlock_camera_features");

        // Requests details for the four one-time ("inapp") products; the answer arrives
        // asynchronously.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType("inapp");
        mainActivity.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A null list means the query failed, so a message is shown and no label changes.
                // An empty list leaves every label as it is.
                if (skuDetailsList == null) {
                    Toast.makeText(mainActivity, "Unable to start billing service. Please restart the application", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (SkuDetails skuDetails : skuDetailsList) {
                    String sku = skuDetails.getSku();
                    String price = skuDetails.getPrice();
                    switch (sku) {
                        case "support_us_small":
                            // Appends the price to the current text; for example, "Small" with
                            // price "0.99" becomes "Small - 0.99". Product ids not listed here are
                            // ignored.
                            tvSupportSmall.setText(tvSupportSmall.getText() + " - " + price);
                            break;
                        case "support_us_medium":
                            tvSupportBig.setText(tvSupportBig.getText() + " - " + price);
                            break;
                        case "support_us_huge":
                            tvSupportHuge.setText(tvSupportHuge.getText() + " - " + price);
                            break;
                        case "unlock_camera_features":
                            // Once the item is stored as bought, no price is appended to its
                            // label.
                            if (!bought) {
                                getTvCameraBuy.setText(getTvCameraBuy.getText() + " - " + price);
                            }
                    }
                }
            }
        });
    }

    /**
     * Left empty, so detaching releases nothing here.
     */
    @Override
    public void onDetachView() {

    }


}
