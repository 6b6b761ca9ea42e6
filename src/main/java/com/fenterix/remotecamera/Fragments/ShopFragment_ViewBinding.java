/*
 * Binds the views of ShopFragment's layout to its fields and routes clicks on five purchase or
 * support layouts to its handler methods. Each clickable layout is looked up as required, cast to
 * RelativeLayout, stored on the target and given a DebouncingOnClickListener that calls one
 * handler. The five price and label TextViews are looked up and cast in one step. The description
 * strings name the field and method, so a missing or mistyped view fails with a readable message.
 */
package com.fenterix.remotecamera.Fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenterix.remotecamera.R;

public class ShopFragment_ViewBinding implements Unbinder {
  public ShopFragment_ViewBinding(final ShopFragment target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.shop_camera_features, "field 'cameraFeaturesLayout' and method 'onShopCameraFeaturesClicked'");
    target.cameraFeaturesLayout = Utils.castView(view, R.id.shop_camera_features, "field 'cameraFeaturesLayout'", RelativeLayout.class);
    // DebouncingOnClickListener drops extra clicks that come in quick succession, so a double tap
    // does not start a purchase twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShopCameraFeaturesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.support_us_small, "field 'supportSmall' and method 'onSupportUsSmall'");
    target.supportSmall = Utils.castView(view, R.id.support_us_small, "field 'supportSmall'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSupportUsSmall();
      }
    });
    view = Utils.findRequiredView(source, R.id.support_us_medium, "field 'supportMedium' and method 'onSupportUsMedium'");
    target.supportMedium = Utils.castView(view, R.id.support_us_medium, "field 'supportMedium'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSupportUsMedium();
      }
    });
    view = Utils.findRequiredView(source, R.id.support_us_huge, "field 'supportHuge' and method 'onSupportUsHuge'");
    target.supportHuge = Utils.castView(view, R.id.support_us_huge, "field 'supportHuge'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSupportUsHuge();
      }
    });
    view = Utils.findRequiredView(source, R.id.support_us_app, "field 'supportApp' and method 'onSupportUsApp'");
    target.supportApp = Utils.castView(view, R.id.support_us_app, "field 'supportApp'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSupportUsApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.disable_ads, "field 'disableAds' and method 'onDisableAdsClicked'");
    target.disableAds = Utils.castView(view, R.id.disable_ads, "field 'disableAds'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDisableAdsClicked();
      }
    });
    // These TextViews are bound without click listeners. They only hold text.
    target.tvCameraBuy = Utils.findRequiredViewAsType(source, R.id.camera_features_buy, "field 'tvCameraBuy'", TextView.class);
    target.getTvCameraBuy = Utils.findRequiredViewAsType(source, R.id.tv_camera_features_buy, "field 'getTvCameraBuy'", TextView.class);
    target.tvSupportSmall = Utils.findRequiredViewAsType(source, R.id.tv_support_small, "field 'tvSupportSmall'", TextView.class);
    target.tvSupportBig = Utils.findRequiredViewAsType(source, R.id.tv_support_big, "field 'tvSupportBig'", TextView.class);
    target.tvSupportHuge = Utils.findRequiredViewAsType(source, R.id.tv_support_huge, "field 'tvSupportHuge'", TextView.class);
  }

  /**
   * Does nothing, so the target's fields keep their views and listeners after unbind.
   */
  @Override
  public void unbind() {
  }
}
