/*
 * Walks the user through granting camera, microphone, fine location and storage access, and
 * finishes with RESULT_OK once all four entries of REQUIRED_PERMISSIONS are held. The camera,
 * storage and location buttons and their help icons open an explanatory dialog whose grant action
 * starts a Dexter request; request results that may have granted something, every resume and the
 * done button all lead to finishIfAllGranted. That method recolors the buttons and, if nothing is
 * missing, animates the controls away and returns "permissions_data" = true. A permanent denial
 * leads to a dialog that opens the app's system settings page, and returning from it re-runs the
 * check in onResume. Depending on the tutorialShownKey intent extra, a tutorial pager is faded in
 * over the screen.
 */
package com.fenterix.remotecamera.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.fenterix.remotecamera.Fragments.BaseTabFragment;
import com.fenterix.remotecamera.R;
import com.fenterix.remotecamera.Utils.AppConstants;
import com.fenterix.remotecamera.Utils.ImageUtils;
import com.fenterix.remotecamera.Utils.TutorialFragment;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;

import java.util.List;

public class PermissionsActivity extends LocalizedActivity {

    /**
     * Starts true and is replaced in onCreate by the tutorialShownKey intent extra, which also
     * defaults to true, so a caller that passes no extra skips the tutorial.
     */
    private boolean tutorialShown = true;
    /**
     * All four must be granted before the screen finishes; CAMERA and RECORD_AUDIO share the
     * camera button in the coloring and shaking helpers below.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Assigned by PermissionsActivity_ViewBinding when ButterKnife.bind runs in onCreate, so these
     * are null before that call.
     */
    AppCompatButton buttonAll;
    AppCompatButton buttonCamera;
    AppCompatButton buttonStorage;
    AppCompatButton buttonLocation;
    AppCompatImageView helpCamera;
    AppCompatImageView helpLocation;
    AppCompatImageView helpStorage;
    FloatingActionButton buttonFinishedPermissions;

    /**
     * Handed to the tutorial fragment: makes the clicked view unclickable so it acts once, reveals
     * the done button and toggles the tutorial container, which fades it out while it is showing.
     */
    private final class TutorialClickListener implements View.OnClickListener {

        TutorialClickListener(final Context context) {
            context.getApplicationContext();
        }

        @Override
        public void onClick(View v) {
            v.setClickable(false);
            buttonFinishedPermissions.setVisibility(View.VISIBLE);
            toggleTutorialContainer();
        }
    }

    /**
     * Opens the app's information page in android settings app. The method is intended to be used
     * when a permission was checked as permanently denied.
     */
    private void openAppSettings() {
        // The result is not read through request code 101; instead onResume re-runs
        // finishIfAllGranted when the user comes back from this settings page.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    private void requestAllPermissions() {
        // Asks for all four permissions in one request; the report is not inspected because
        // finishIfAllGranted re-reads every permission state itself. onSameThread makes Dexter
        // call the listeners on the calling thread, here the main thread, so they may touch views.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {

            @Override
            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                // Continuing at once skips any custom rationale and lets the system prompt appear
                // again.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                finishIfAllGranted();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                // A Dexter error only shows a toast; no retry follows.
                Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
            }
        }).onSameThread().check();
    }

    /**
     * Camera and microphone are requested together because one camera button stands for both.
     */
    private void requestCameraAndMicPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check for permanent denial of any permission
                finishIfAllGranted();

                // The settings dialog appears only for a permanent denial; an ordinary denial
                // leaves the screen as it is after the recolor above.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    showPermanentlyDeniedDialog();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        })
                .onSameThread()
                .check();
    }

    private void requestLocationPermission() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        finishIfAllGranted();
                        // finishIfAllGranted has already recolored the buttons, so this
                        // holo_green_light overrides the success color that updateButtonColors
                        // just applied.
                        buttonLocation.setBackgroundColor(getResources().getColor(R.color.holo_green_light));
                    }

                    // A denial that is not permanent does nothing, so tapping the button again
                    // leads to a new prompt.
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // check for permanent denial of permission
                        if (response.isPermanentlyDenied()) {
                            showPermanentlyDeniedDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void requestStoragePermission() {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        finishIfAllGranted();
                        // Same ordering as for location: this color overrides the one set inside
                        // finishIfAllGranted.
                        buttonStorage.setBackgroundColor(getResources().getColor(R.color.holo_green_light));
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // check for permanent denial of permission
                        if (response.isPermanentlyDenied()) {
                            showPermanentlyDeniedDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Shows alert dialog with a button that opens application settings screen using
     * {@link #openAppSettings()}
     */
    private void showPermanentlyDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // Setting Dialog Title
        builder.setTitle(getResources().getString(R.string.permission_need_title));
        // Setting Dialog Message
        builder.setMessage(getResources().getString(R.string.permission_need_desc));
        // On pressing Settings button
        builder.setPositiveButton(getResources().getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });
        // on pressing cancel button
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        builder.show();
    }

    /**
     * Opens one help dialog per missing group: a missing camera or microphone opens the camera
     * dialog, which requests both, while location and storage each open their own, so up to three
     * dialogs can be open at once.
     */
    private void showHelpForMissingPermissions() {
        // call again for permissions that were previously declined
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionMic = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (permissionCamera != PackageManager.PERMISSION_GRANTED ||
                permissionMic != PackageManager.PERMISSION_GRANTED) {
            onCameraHelp();
        }

        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            onLocationHelp();
        }

        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            onStorageHelp();
        }
    }

    /**
     * Fades the tutorial container in when it is hidden, and out otherwise.
     */
    private void toggleTutorialContainer() {
        final FrameLayout tutorialContainer = findViewById(R.id.tutorial_container);
        // Raised above its sibling views so the tutorial covers the permission controls.
        tutorialContainer.bringToFront();

        // Only GONE counts as hidden; a container that is INVISIBLE takes the fade-out branch.
        if (tutorialContainer.getVisibility() == View.GONE) {
            tutorialContainer.setVisibility(View.VISIBLE);

            AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setInterpolator(new DecelerateInterpolator());
            inAnimation.setDuration(250);
            // fillBefore and fillAfter hold alpha at 0 before and at 1 after the 250 ms fade, so
            // the container neither flashes before it starts nor snaps back when it ends.
            inAnimation.setFillBefore(true);
            inAnimation.setFillAfter(true);

            tutorialContainer.startAnimation(inAnimation);

        } else {
            AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setInterpolator(new DecelerateInterpolator());
            outAnimation.setDuration(250);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility becomes GONE only when the fade-out ends, which is what lets the
                    // next toggle take the fade-in branch.
                    tutorialContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            tutorialContainer.startAnimation(outAnimation);
        }
    }

    /**
     * Loads a fresh shake for each permission not granted; CAMERA and RECORD_AUDIO both map to the
     * camera button, so with both missing it is started twice and the second start replaces the
     * first.
     */
    public void shakeDeniedButtons() {
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        buttonCamera.startAnimation(animation);
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        buttonStorage.startAnimation(animation);
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        buttonCamera.startAnimation(animation);
                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        buttonLocation.startAnimation(animation);
                        break;
                }
            }
        }
    }

    /**
     * Checks, and as a side effect recolors, every button; only when all four permissions are
     * granted does it animate the controls out and, 300 ms later, return RESULT_OK with
     * "permissions_data" set to true and finish. With anything missing it does nothing more.
     */
    public void finishIfAllGranted() {
        Context context = getApplicationContext();
        if (areAllPermissionsGranted(context)) {
            animateButtonsOut(new BaseTabFragment.OnFinishedListener() {
                @Override
                public void onFinished() {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("permissions_data", true);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            });
        }
    }

    /**
     * Marks granted buttons before denied ones, so on the shared camera button a denial wins: with
     * CAMERA granted and RECORD_AUDIO denied the button is first painted green, then white.
     * Returns false at the first permission not granted and true only when all four are.
     */
    public boolean areAllPermissionsGranted(Context context) {
        markGrantedPermissions();
        markDeniedPermissions();

        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * checkSelfPermission yields either PERMISSION_GRANTED or PERMISSION_DENIED, so this and
     * markGrantedPermissions together touch every required permission.
     */
    public void markDeniedPermissions() {
        Context context = getApplicationContext();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                updateButtonColors(false, permission);
            }
        }
    }

    public void markGrantedPermissions() {
        Context context = getApplicationContext();
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                updateButtonColors(true, permission);
            }
        }
    }

    /**
     * Adds the tutorial into tutorial_container with a TutorialClickListener that closes it again.
     */
    public void showTutorialFragment() {
        final TutorialFragment fragment = TutorialFragment.newInstance(new TutorialClickListener(this));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.tutorial_container, fragment);
        transaction.commit();

        // The commit is carried out asynchronously, so the fragment's pager is reached only after
        // a one-second delay; an offscreen limit of 3 keeps up to three pages on each side of the
        // current one created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.getViewPager().setOffscreenPageLimit(3);
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        // Binding must follow setContentView because it looks up the buttons in the inflated
        // layout.
        ButterKnife.bind(this);

        // A missing extra defaults to true, so the tutorial is shown only when the caller passes
        // false.
        tutorialShown = getIntent().getBooleanExtra(AppConstants.tutorialShownKey, true);

        // false means not clicked, so the tutorialShown branch applies.
        handleTutorialVisibility(false);
    }

    /**
     * This button requests at once, while the camera, storage and location buttons go through an
     * explanatory dialog first.
     */
    void onAllButtonClicked() {
        requestAllPermissions();
    }

    void onCameraButtonClicked() {
        onCameraHelp();
    }

    void onStorageButtonClicked() {
        onStorageHelp();
    }

    void onLocationButtonClicked() {
        onLocationHelp();
    }

    /**
     * Reached from both the camera button and its help icon; Grant dismisses and requests camera
     * and microphone together, Cancel only dismisses.
     */
    void onCameraHelp() {
        showHelpDialog(getResources().getString(R.string.permission_camera_title),
                getResources().getString(R.string.permission_camera_desc),
                R.drawable.ic_camera, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestCameraAndMicPermissions();
                    }
                }, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same pattern as the camera dialog, requesting storage on Grant.
     */
    void onStorageHelp() {
        showHelpDialog(getResources().getString(R.string.permission_storage_title),
                getResources().getString(R.string.permission_storage_desc),
                R.drawable.ic_check_mark_24px, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestStoragePermission();
                    }
                }, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same pattern, requesting fine location on Grant.
     */
    void onLocationHelp() {
        showHelpDialog(getResources().getString(R.string.permission_location_title),
                getResources().getString(R.string.permission_location_desc),
                R.drawable.ic_my_location_24px, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestLocationPermission();
                    }
                }, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Builds a cancelable dialog whose message is the description followed on a new line by the
     * no_collect_data text; the grant button shows the given icon and runs positive, the cancel
     * button shows a close icon and runs negative.
     */
    private void showHelpDialog(final String title,
                                final String description,
                                final int icon,
                                final AbstractDialog.OnClickListener positive,
                                final AbstractDialog.OnClickListener negative) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(description + "\n" + getResources().getString(R.string.no_collect_data));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.grant), icon, positive);
        builder.setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_close, negative);
        builder.build().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen, including from the settings page opened by openAppSettings,
        // re-checks permissions and finishes if all are now granted.
        finishIfAllGranted();
    }

    /**
     * When everything is granted the finish sequence starts and the shake and help steps find
     * nothing missing; otherwise the missing buttons shake and, 200 ms later, the help dialogs for
     * the missing groups open.
     */
    void onDonePermissionsClicked() {
        finishIfAllGranted();
        shakeDeniedButtons();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                showHelpForMissingPermissions();
            }
        }, 200);
    }

    /**
     * Fades seven controls to transparent over 200 ms and slides the done button down, where
     * fillAfter keeps it; the listener runs 300 ms after the call, 100 ms after the fades end, and
     * a null listener is skipped.
     */
    public void animateButtonsOut(final BaseTabFragment.OnFinishedListener listener) {
        buttonAll.animate().alpha(0.0f).setDuration(200);
        buttonCamera.animate().alpha(0.0f).setDuration(200);
        buttonStorage.animate().alpha(0.0f).setDuration(200);
        buttonLocation.animate().alpha(0.0f).setDuration(200);
        helpCamera.animate().alpha(0.0f).setDuration(200);
        helpLocation.animate().alpha(0.0f).setDuration(200);
        helpStorage.animate().alpha(0.0f).setDuration(200);

        final Animation animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        animSlideDown.setInterpolator(new FastOutSlowInInterpolator());
        animSlideDown.setFillAfter(true);
        buttonFinishedPermissions.startAnimation(animSlideDown);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }, 300);
    }

    /**
     * With tutorialShown true and no click, only the done button is shown. Otherwise the container is
     * faded in, the tutorial is added, and tutorialShownKey is stored as true.
     */
    public void handleTutorialVisibility(boolean clicked) {
        // onCreate passes false, so there the choice rests on tutorialShown alone.
        if (tutorialShown && clicked == false) {
            buttonFinishedPermissions.setVisibility(View.VISIBLE);
        } else {
            toggleTutorialContainer();
            showTutorialFragment();
            ImageUtils.saveBoolean(this, AppConstants.tutorialShownKey, true);
        }
    }

    /**
     * Maps the permission to a slot; slots 0 and 1, RECORD_AUDIO and CAMERA, both resolve to the
     * camera button, and an unknown permission returns without changing anything.
     */
    private void updateButtonColors(boolean granted, String permission) {
        int idxButton;
        switch (permission) {
            case Manifest.permission.CAMERA:
                idxButton = 1;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                idxButton = 3;
                break;
            case Manifest.permission.RECORD_AUDIO:
                idxButton = 0;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                idxButton = 2;
                break;
            default:
                idxButton = -1;
        }

        int colorPrimary = R.color.primary;
        int colorGreen = R.color.success;
        AppCompatButton button;
        switch (idxButton) {
            case 0:
            case 1:
                button = buttonCamera;
                break;
            case 2:
                button = buttonLocation;
                break;
            case 3:
                button = buttonStorage;
                break;
            default:
                return;
        }
        // Granted gives a success background with white text; not granted gives a white background
        // with primary-colored text.
        button.setBackgroundColor(getResources().getColor(granted ? colorGreen : R.color.white));
        button.setTextColor(getResources().getColor(granted ? R.color.white : colorPrimary));
    }
}
