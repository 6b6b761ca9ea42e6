/*
 * Connects PermissionsActivity's seven views to their layout ids and click handlers;
 * ButterKnife.bind(this) in the activity's onCreate finds this class by name and calls the
 * constructor with the activity's view. Each view is looked up with findRequiredView, which throws
 * with the quoted description if the id is absent, then cast to the field's type and given a
 * debouncing click listener that forwards to one activity method.
 */
package com.fenterix.remotecamera.Activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fenterix.remotecamera.R;

public class PermissionsActivity_ViewBinding implements Unbinder {

  public PermissionsActivity_ViewBinding(final PermissionsActivity target, View source) {
    View view;
    // The description names both the field and the handler, so a failed lookup or cast reports
    // which binding broke.
    view = Utils.findRequiredView(source, R.id.all_permission_button, "field 'buttonAll' and method 'onAllButtonClicked'");
    target.buttonAll = Utils.castView(view, R.id.all_permission_button, "field 'buttonAll'", AppCompatButton.class);
    // DebouncingOnClickListener ignores a further click that arrives before the previous one has
    // been handled, so a quick double tap makes one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onAllButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_permission_button, "field 'buttonCamera' and method 'onCameraButtonClicked'");
    target.buttonCamera = Utils.castView(view, R.id.camera_permission_button, "field 'buttonCamera'", AppCompatButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onCameraButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.storage_permission_button, "field 'buttonStorage' and method 'onStorageButtonClicked'");
    target.buttonStorage = Utils.castView(view, R.id.storage_permission_button, "field 'buttonStorage'", AppCompatButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onStorageButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_permission_button, "field 'buttonLocation' and method 'onLocationButtonClicked'");
    target.buttonLocation = Utils.castView(view, R.id.location_permission_button, "field 'buttonLocation'", AppCompatButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onLocationButtonClicked();
      }
    });
    // The help icons call the same onCameraHelp, onLocationHelp and onStorageHelp methods that
    // their buttons reach, so an icon and its button open the same dialog.
    view = Utils.findRequiredView(source, R.id.botton_help_camera, "field 'helpCamera' and method 'onCameraHelp'");
    target.helpCamera = Utils.castView(view, R.id.botton_help_camera, "field 'helpCamera'", AppCompatImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onCameraHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.botton_help_location, "field 'helpLocation' and method 'onLocationHelp'");
    target.helpLocation = Utils.castView(view, R.id.botton_help_location, "field 'helpLocation'", AppCompatImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onLocationHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.botton_help_storage, "field 'helpStorage' and method 'onStorageHelp'");
    target.helpStorage = Utils.castView(view, R.id.botton_help_storage, "field 'helpStorage'", AppCompatImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onStorageHelp();
      }
    });
    // The done button runs finishIfAllGranted followed by the shake and help sequence.
    view = Utils.findRequiredView(source, R.id.fabDonePermissions, "field 'buttonFinishedPermissions' and method 'onDonePermissionsClicked'");
    target.buttonFinishedPermissions = Utils.castView(view, R.id.fabDonePermissions, "field 'buttonFinishedPermissions'", FloatingActionButton.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onDonePermissionsClicked();
      }
    });
  }

  /**
   * Nothing is released here; the fields and listeners stay on the activity.
   */
  @Override
  public void unbind() {
  }
}
