/*
 * Shows one popup chosen by the request code in the launching intent and reports the user's choice
 * through a ResultReceiver. onCreate reads the receiver, the request code and an extra bundle from
 * the "extra_send_params" bundle. It then shows an update prompt, a settings prompt or the
 * mandatory-app install dialog. The button handlers set resultCode and call finish, which is
 * overridden to send resultCode, the request code and the extra bundle to the receiver. Coming
 * back from a pause finishes with 0, except for request code 7000.
 */
package com.veltavio.smartonepass.activity;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import com.veltavio.android.util.ATLog;
import com.veltavio.smartonepass.R;
import com.veltavio.smartonepass.fragment.dialog.CommonDialogFragment;
import com.veltavio.smartonepass.fragment.dialog.MandatoryAppInstallDialogFragment;
import com.veltavio.smartonepass.utils.PackageUtils;

/**
 * 팝업 노출을 지원하기 위한 Activity
 */
public class DialogActivity extends FragmentActivity {

    public static final String DIALOG_COMMON_MESSAGE = "common_message";
    public static final String DIALOG_INSTALL_MANDATORY_APP = "install_mandatory_app";
    public static final String TAG = DialogActivity.class.getSimpleName();

    public ResultReceiver resultReceiver;
    public int requestCode = -1;
    /**
     * Handlers set 1 when the user accepts or requirements are met, 0 when declined or unmet, and
     * 100 after an install request; -1 remains if none ran.
     */
    public int resultCode = -1;

    public Bundle extraBundle = null;
    /**
     * Set by onPause and by allowTAuthInstall; onResume reads it to detect a return from another
     * screen.
     */
    public boolean paused = false;

    public void allowAppUpdate() {
        resultCode = 1;
        // 마켓 설치 요청
        PackageUtils.Update(getApplicationContext());
        finish();
    }

    public void allowTAuthInstall() {
        // Setting paused before leaving makes the next onResume finish with 0 when the install
        // screen returns, unless the request code is 7000.
        paused = true;
        PackageUtils.InstallPackage(getApplicationContext(), "com.sktelecom.tauth");
    }

    public final void showMandatoryAppInstallDialog() {
        // An earlier dialog with the same tag is removed in the same transaction, so only one
        // install dialog is shown.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_INSTALL_MANDATORY_APP);
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        DialogFragment dialogFragment = MandatoryAppInstallDialogFragment.newInstance();
        dialogFragment.setArguments(extraBundle);
        dialogFragment.show(ft, DIALOG_INSTALL_MANDATORY_APP);
    }

    public void closeCommonDialog() {
        resultCode = 0;
        finish();
    }

    public void closeMandatoryAppInstallDialog(Bundle packageInfo) {
        // Defaults used when no package info is given: type "11" marks both positions as required,
        // and the two listed package names are checked.
        String mandatoryAppType = "11";
        String mediaType = "";

        // packageNames - [seio, tauth]
        String[] packageNames = new String[]{"com.cysanix.seio", "com.sktelecom.tauth"};

        if (packageInfo != null) {
            extraBundle = packageInfo;
            // Package info replaces all three defaults; the code below reads the first two package
            // names and the first two type characters.
            mandatoryAppType = packageInfo.getString("mandatory_app_type");
            packageNames = packageInfo.getStringArray("extra_packages");
            mediaType = packageInfo.getString("extra_media_type");
        }

        boolean[] installed = PackageUtils.IsInstalledPackage(getApplicationContext(), packageNames);
        ATLog.d(TAG, "packageNames[0] " + packageNames[0]);
        ATLog.d(TAG, "packageNames[1] " + packageNames[1]);

        // For media types "3" and "6" below KitKat, and "2" and "5" on any version, only the first
        // package decides: 1 if installed, else 0.
        if (("3".equals(mediaType) || "6".equals(mediaType))
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            if (installed[0]) {
                resultCode = 1;
                finish();
            } else {
                resultCode = 0;
                finish();
            }
            return;
        }

        if ("2".equals(mediaType) || "5".equals(mediaType)) {

            if (installed[0]) {
                resultCode = 1;
                finish();
            } else {
                resultCode = 0;
                finish();
            }

            return;
        }

        // Otherwise the result starts at 1 and drops to 0 only for a missing package whose
        // character in mandatoryAppType is "1". Example: with the second package missing, type
        // "10" stays 1 and type "01" gives 0.
        resultCode = 1;

        // mandatoryAppType 으로 필수 설치 여부 파악 한다. seio 설치 여부, tauth 설치 설치 여부 각각 한다.
        if (!installed[0]) {

            // 필수 설치이면 resultCode 변경. 아닐 경우는 기존 값 유지.
            if ("1".equals(mandatoryAppType.substring(0, 1))) {
                resultCode = 0;
            }
        }

        if (!installed[1]) {

            // 필수 설치이면 resultCode 변경. 아닐 경우는 기존 값 유지.
            if ("1".equals(mandatoryAppType.substring(1, 2))) {
                resultCode = 0;
            }
        }

        finish();
    }

    public void denyAppUpdate() {
        resultCode = 0;
        finish();
    }

    public void denyTAuthInstall() {
        resultCode = 0;
        finish();
    }

    @Override
    public void finish() {

        Bundle data = new Bundle();
        data.putInt("request_code", requestCode);
        // "extry_bundle" is the same key onCreate reads, so the extra bundle goes back to the
        // receiver under the name it came in with.
        data.putBundle("extry_bundle", extraBundle);

        // Sending before super.finish means every handler that calls finish, including onResume's
        // cancel, reports through the receiver.
        resultReceiver.send(resultCode, data);

        super.finish();
    }

    public void installAgent(String mediaType) {
        String packageName = "com.cysanix.seio";

        // Media types "2"/"5" and "3"/"6" each pick another package; "1", "4" and any other value
        // keep the default.
        if ("1".equals(mediaType) || "4".equals(mediaType)) {
            // 기본 패키지 유지
        } else if ("2".equals(mediaType) || "5".equals(mediaType)) {
            packageName = "com.kt.ollehusimmanager";
        } else if ("3".equals(mediaType) || "6".equals(mediaType)) {
            packageName = "com.priralio.tsmproxy";
        }

        PackageUtils.InstallPackage(getApplicationContext(), packageName);
        // Only this method and installAuthApp set result 100, right after the install request.
        resultCode = 100;
        finish();
    }

    public void installAuthApp(String mediaType) {
        String packageName = "com.sktelecom.tauth";
        // Same media-type grouping as installAgent, with a different package per group; unlisted
        // types keep the initial package.
        if ("1".equals(mediaType) || "4".equals(mediaType)) {
            packageName = "com.sktelecom.tauth";
        } else if ("2".equals(mediaType) || "5".equals(mediaType)) {
            packageName = "com.kt.ktauth";
        } else if ("3".equals(mediaType) || "6".equals(mediaType)) {
            packageName = "com.priralio.smartotp";
        }

        PackageUtils.InstallPackage(getApplicationContext(), packageName);
        resultCode = 100;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("extra_send_params");
        resultReceiver = bundle.<ResultReceiver>getParcelable("extra_receiver");
        requestCode = bundle.getInt("request_code", -1);
        extraBundle = bundle.getBundle("extry_bundle");

        // Codes 6000 and 6001 show one- and two-button update prompts, 8000 and 8001 a one-button
        // prompt opening a settings page, and any other code the install dialog.
        if (6000 == requestCode) {
            showSingleButtonDialog(getString(R.string.dialog_app_update_message_mand),
                    getString(R.string.dialog_app_update_label),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            allowAppUpdate();
                        }
                    });
        } else if (6001 == requestCode) {
            showCommonDialog(getString(R.string.dialog_app_update_message_opt),
                    getString(R.string.dialog_app_update_label),
                    getString(R.string.dialog_app_update_later_label),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            allowAppUpdate();
                        }
                    },
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            denyAppUpdate();
                        }
                    });
        } else if (8000 == requestCode) {
            showSingleButtonDialog(getString(R.string.dialog_error_smart_card_service),
                    getString(R.string.dialog_error_settings_detail),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The visible dialog is dismissed before the settings page opens;
                            // openAppDetailsSettings then finishes with 1.
                            DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_COMMON_MESSAGE);
                            if (prev != null) {
                                prev.dismiss();
                            }
                            openSmartcardServiceSettings();
                        }
                    });
        } else if (8001 == requestCode) {
            showSingleButtonDialog(getString(R.string.dialog_error_usimskt_agent_service),
                    getString(R.string.dialog_error_settings_detail),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogFragment prev = (DialogFragment) getFragmentManager().findFragmentByTag(DIALOG_COMMON_MESSAGE);
                            if (prev != null) {
                                prev.dismiss();
                            }
                            openSkpSeioSettings();
                        }
                    });
        } else {
            showMandatoryAppInstallDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 7000 요청은 resume 시 종료하지 않는다.
        if (7000 == requestCode) {
            boolean wasPaused = paused;
        } else if (paused) {
            resultCode = 0;
            finish();
        }

        paused = false;
    }

    public final void openSkpSeioSettings() {
        openAppDetailsSettings("com.cysanix.seio");
    }

    public final void openSmartcardServiceSettings() {
        openAppDetailsSettings("com.sktelecom.smartcard.SmartcardService");
    }

    public final void openAppDetailsSettings(String targetPackage) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", targetPackage, null));
        // NEW_TASK starts the settings page in its own task, and this activity finishes at once
        // with 1 without waiting for the user there.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        resultCode = 1;
        finish();
    }

    public final void showSingleButtonDialog(String message, String okLabel, OnClickListener okClicked) {
        // A null second label and handler give a dialog with a single button.
        showCommonDialog(message, okLabel, null, okClicked, null);
    }

    public final void showCommonDialog(final String message, final String label1,
                                  final String label2, OnClickListener label1Clicked, OnClickListener label2Clicked) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(DIALOG_COMMON_MESSAGE);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        CommonDialogFragment fragment = new CommonDialogFragment(message, label1, label2, label1Clicked,
                label2Clicked);
        fragment.show(ft, DIALOG_COMMON_MESSAGE);
    }
}
