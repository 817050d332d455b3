/*
 * Shows an install prompt for up to two apps that a service needs: an agent app in the first panel
 * and an authentication app in the second, both driven by the fragment's argument bundle.
 * onCreateView caches the arguments and calls initViews, whose checkButtonStatus reads the media
 * type, a two-character install code and two package names. It then checks which packages are
 * installed and shows, hides, enables or disables each panel's install button. Install clicks go
 * straight to the host DialogActivity, while confirm, close and back go through handleButton,
 * which blocks confirm while a required install button is still enabled.
 */
package com.veltavio.smartonepass.fragment.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltavio.android.util.ATLog;
import com.veltavio.secure.util.ByteUtils;
import com.veltavio.smartonepass.R;
import com.veltavio.smartonepass.activity.DialogActivity;
import com.veltavio.smartonepass.utils.PackageUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MandatoryAppInstallDialogFragment extends DialogFragment implements View.OnClickListener {
    public final static String TAG = MandatoryAppInstallDialogFragment.class.getSimpleName();

    /**
     * Holds the fragment's argument bundle, copied in onCreateView before any view is bound. It is
     * passed to DialogActivity.closeMandatoryAppInstallDialog when the dialog closes.
     */
    public Bundle arguments = null;
    /**
     * Holds the media type code from the bundle, which picks each panel's icon and texts and, for
     * some codes, hides the second panel. It stays empty until checkButtonStatus reads the bundle.
     */
    public String mediaType = "";
    /**
     * Holds the two-character install code: the first character governs the first panel and the
     * second character the second panel. A '0' hides that panel, a '1' marks the install as
     * required, and any other character marks it as optional.
     */
    public String mandatoryAppType = "";
    public String[] packages;    // [0]: Mandatory Package / [1]: Optional Package

    /**
     * Each install button's enabled state doubles as "install still pending". checkButtonStatus
     * enables a button only when its panel is shown, and handleButton reads isEnabled to decide
     * whether confirm may close.
     */
    public ImageButton installAgentButton;
    public ImageButton installAuthAppButton;

    /**
     * Defaults to 0x31 and is replaced by the bundle's extra_mandatory byte whenever arguments are
     * present; Bundle.getByte returns 0 for a missing key.
     */
    public byte mandatoryFlag = 0x31;

    /**
     * Timer
     */
    public static Timer timer;
    public static Timer getTimer() {
        return timer;
    }

    public MandatoryAppInstallDialogFragment() {
        new TimerTask() {
            @Override
            public void run() {
                ATLog.d(TAG, "Timer Canceled!!");

                if (MandatoryAppInstallDialogFragment.getTimer() != null) {
                    MandatoryAppInstallDialogFragment.getTimer().cancel();
                    MandatoryAppInstallDialogFragment.dispatchButton(MandatoryAppInstallDialogFragment.this, R.id.ibtn_close);
                }
            }
        };
    }

    /**
     * Returns a bare fragment. Before the view is created, the caller must set an argument bundle
     * holding extra_packages, mandatory_app_type and the other keys that checkButtonStatus reads.
     */
    public static MandatoryAppInstallDialogFragment newInstance() {
        return new MandatoryAppInstallDialogFragment();
    }

    /**
     * Listeners are set first, and then checkButtonStatus decides which install buttons stay
     * enabled and how they look.
     */
    public final void initViews(View view) {
        ImageButton ibtnClose = (ImageButton) view.findViewById(R.id.ibtn_close);
        ibtnClose.setOnClickListener(this);

        installAgentButton = (ImageButton) view.findViewById(R.id.ibtn_install_agent);
        installAgentButton.setOnClickListener(this);
        installAuthAppButton = (ImageButton) view.findViewById(R.id.ibtn_install_auth_app);
        installAuthAppButton.setOnClickListener(this);

        // Must come after both install buttons are looked up, because checkButtonStatus enables,
        // disables and re-images them.
        this.checkButtonStatus(view);
    }

    @Override
    public void onClick(View v) {
        // The install buttons start the install through the host with the current media type and
        // dismiss at once, without waiting for the install to finish. Confirm and close share
        // handleButton with the back key.
        switch (v.getId()) {
            case R.id.ibtn_install_agent:
                ((DialogActivity) getActivity()).installAgent(mediaType);
                this.dismiss();
                return;
            case R.id.ibtn_install_auth_app:
                ((DialogActivity) getActivity()).installAuthApp(mediaType);
                this.dismiss();
                return;
            case R.id.btn_confirm:
            case R.id.ibtn_close:
                this.handleButton(v.getId());
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is treated exactly like the close button and consumed, so the dialog never
                // cancels itself without calling closeMandatoryAppInstallDialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MandatoryAppInstallDialogFragment.dispatchButton(MandatoryAppInstallDialogFragment.this, R.id.ibtn_close);
                    return true;
                }
                return false;
            }
        });

        // Must run before initViews, because checkButtonStatus reads this.arguments.
        this.arguments = this.getArguments();
        View view = inflater.inflate(R.layout.fragment_mandatory_app_install_dialog, container);
        this.initViews(view);

        return view;
    }

    /**
     * Static entry point that runs handleButton on the given fragment; the back-key listener uses
     * it to act as if the button with viewId were pressed.
     */
    public static void dispatchButton(MandatoryAppInstallDialogFragment fragment, int viewId) {
        fragment.handleButton(viewId);
    }

    public final void checkButtonStatus(View view) {
        // With no arguments, the fields keep their defaults and packages stays null. The log and
        // the install check below therefore need a bundle with at least two package names and a
        // mandatory_app_type of at least two characters.
        if (this.arguments != null) {
            this.mediaType = this.arguments.getString("extra_media_type");
            this.mandatoryAppType = this.arguments.getString("mandatory_app_type");
            this.mandatoryFlag = this.arguments.getByte("extra_mandatory");

            this.packages = this.arguments.getStringArray("extra_packages");
        }

        ATLog.d(TAG, "checkButtonStatus - " + ByteUtils.ByteToHexString(this.mandatoryFlag)
                + ", " + this.packages[0] + ", " + this.packages[1]);

            // The result is read at index 0 for the first panel and at index 1 for the second.
            boolean[] installed = PackageUtils.IsInstalledPackage(getActivity(), this.packages);
            ATLog.d_f(TAG, "checkButtonStatus(%s, %s)", installed[0], installed[1]);

            // 필수 어플리케이션 panel
             LinearLayout layoutMandatoryApp = (LinearLayout) view.findViewById(R.id.ll_mandatory_app);
            // The first panel is hidden and its button disabled when its package is installed or
            // the code's first character is '0'. Example: with code "10", the first package
            // missing and media "1", the panel shows the required-install image and the
            // appicon_seio icon and texts.
            if (installed[0]    // Installed Package
                    || "0".equals(this.mandatoryAppType.substring(0, 1))) {
                // not install
                layoutMandatoryApp.setVisibility(View.GONE);
                this.installAgentButton.setEnabled(false);
            } else {
                // install
                ATLog.d_f(TAG, "mMandatoryAppType.substring(0, 1)::[%s]", this.mandatoryAppType.substring(0, 1));
                if ("1".equals(this.mandatoryAppType.substring(0, 1))) {
                    ATLog.d(TAG, "SOPService.INSTALL_MAND");
                    this.installAgentButton.setImageResource(R.drawable.sel_btn_install_mand);
                } else {
                    ATLog.d(TAG, "SOPService.INSTALL_OPT");
                    this.installAgentButton.setImageResource(R.drawable.sel_btn_install_opt);
                }

                layoutMandatoryApp.setVisibility(View.VISIBLE);

                ImageView iconView = (ImageView) view.findViewById(R.id.iv_mandatory_icon);
                TextView title = (TextView) view.findViewById(R.id.tv_mandatory_title);
                TextView description = (TextView) view.findViewById(R.id.tv_mandatory_desc);

                // Media codes share panel content in pairs: 1/4, 3/6 and 2/5 each get one icon and
                // one text set. Any other code leaves the layout's default icon and texts in
                // place.
                if ("1".equals(this.mediaType)
                        || "4".equals(this.mediaType)) {
                    iconView.setImageResource(R.drawable.appicon_seio);
                    title.setText(this.getString(R.string.dialog_expression_2));
                    description.setText(this.getString(R.string.dialog_expression_3));
                } else if ("3".equals(this.mediaType)
                        || "6".equals(this.mediaType)) {
                    iconView.setImageResource(R.drawable.appicon_lgusim);
                    title.setText(this.getString(R.string.dialog_tsm_title));
                    description.setText(this.getString(R.string.dialog_tsm_desc));
                } else if ("2".equals(this.mediaType)
                        || "5".equals(this.mediaType)) {
                    iconView.setImageResource(R.drawable.appicon_usim);
                    title.setText(this.getString(R.string.dialog_kt_usim_title));
                    description.setText(this.getString(R.string.dialog_kt_usim_desc));
                }

                this.installAgentButton.setEnabled(true);
            }

            // 선택 어플리케이션 panel
             LinearLayout layoutOptionApp = (LinearLayout) view.findViewById(R.id.ll_option_app);
            // The second panel is hidden when its package is installed or the code's second
            // character is '0'. It is also hidden for media 3 or 6 below KitKat, and for media 2
            // or 5 on any version.
            if (installed[1]    // Installed Package
                    || "0".equals(this.mandatoryAppType.substring(1, 2))) {
                // not install
                layoutOptionApp.setVisibility(View.GONE);
                this.installAuthAppButton.setEnabled(false);
            } else {
                // && binds tighter than ||, so this reads as (media 3 and below KitKat) or (media
                // 6 and below KitKat).
                if ("3".equals(this.mediaType) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                        || ("6".equals(this.mediaType) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
                    layoutOptionApp.setVisibility(View.GONE);
                    this.installAuthAppButton.setEnabled(false);
                } else {
                    if ("2".equals(this.mediaType)
                            || "5".equals(this.mediaType)) {
                        layoutOptionApp.setVisibility(View.GONE);
                        this.installAuthAppButton.setEnabled(false);
                    } else {
                        // install
                        ATLog.d_f(TAG, "mMandatoryAppType.substring(1, 2)::[%s]", this.mandatoryAppType.substring(1, 2));
                        if ("1".equals(this.mandatoryAppType.substring(1, 2))) {
                            ATLog.d(TAG, "SOPService.INSTALL_MAND");
                            installAuthAppButton.setImageResource(R.drawable.sel_btn_install_mand);
                        } else {
                            ATLog.d(TAG, "SOPService.INSTALL_OPT");
                            installAuthAppButton.setImageResource(R.drawable.sel_btn_install_opt);
                        }

                        layoutOptionApp.setVisibility(View.VISIBLE);

                        ImageView iconView = (ImageView) view.findViewById(R.id.iv_option_icon);
                        TextView title = (TextView) view.findViewById(R.id.tv_option_title);
                        TextView description = (TextView) view.findViewById(R.id.tv_option_desc);

                        if ("1".equals(this.mediaType)
                                || "4".equals(this.mediaType)) {
                            iconView.setImageResource(R.drawable.appicon_t);
                            title.setText(this.getString(R.string.dialog_expression_4));
                            description.setText(this.getString(R.string.dialog_expression_5));
                        } else if ("3".equals(this.mediaType)
                                || "6".equals(this.mediaType)) {
                            iconView.setImageResource(R.drawable.appicon_tsm);
                            title.setText(this.getString(R.string.dialog_lgu_auth_title));
                            description.setText(this.getString(R.string.dialog_lgu_auth_desc));
                        } else if ("2".equals(this.mediaType)
                                || "5".equals(this.mediaType)) {
                            // KT media are already handled above
                        }

                        this.installAuthAppButton.setEnabled(true);
                    }
                }
            }

            // 확인 버튼
            Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
            // Confirm is wired here rather than in initViews and reaches handleButton through
            // onClick.
            btnConfirm.setOnClickListener(this);
    }

    /**
     * Confirm closes only when no required install is pending. For each panel whose code character
     * is '1' and whose install button is still enabled, it shows a toast and returns, keeping the
     * dialog open. Example: with code "11" and only the first package installed, the second button
     * stays enabled, so confirm shows the toast.
     */
    public final void handleButton(int viewId) {
        switch (viewId) {
           case R.id.btn_confirm:
                if (("1".equals(this.mandatoryAppType.substring(0, 1))    // 설치가 '필수'인 경우
                        && installAgentButton.isEnabled())) {
                    Toast.makeText(this.getActivity(), "필요 어플리케이션 설치 후 이용해주시기 바랍니다.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (("1".equals(this.mandatoryAppType.substring(1, 2)))   // 설치가 '필수'인 경우
                        && (installAuthAppButton.isEnabled())){
                    Toast.makeText(this.getActivity(), "필요 어플리케이션 설치 후 이용해주시기 바랍니다.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // '추가설치' 모두 '필수'가 아닌 경우 '취소'와 동일하게 동작
            case R.id.ibtn_close:
            // Close, back and any other id pass the cached arguments to the host and dismiss; the
            // host must be a DialogActivity.
            default:
                ((DialogActivity) this.getActivity()).closeMandatoryAppInstallDialog(arguments);
                this.dismiss();
                break;
        }
    }
}
