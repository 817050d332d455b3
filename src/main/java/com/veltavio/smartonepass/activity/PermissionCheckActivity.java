/*
 * Asks for the READ_PHONE_STATE runtime permission and reports the outcome through a
 * ResultReceiver taken from the launching intent. onCreate reads the receiver and makes the
 * request. If the permission is already granted, the activity finishes at once with 1; otherwise
 * onRequestPermissionsResult sets 1 or 0 and finishes. The overridden finish sends resultCode
 * together with request code 1000.
 */
package com.veltavio.smartonepass.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.veltavio.smartonepass.R;

/**
 * Permission 설정을 위한 activity
 * 주요 permission을 체크하고 사용자의 permission Dialog를 띄우기 위함
 *
 * targeSdkVersion = 23 일 경우: runtime permission
 * manifest 에 정의되어 있어도 dangerous permission 이면 runtime 에 권한을 획득해야 한다.
 */
public class PermissionCheckActivity extends Activity {

    public ResultReceiver resultReceiver;
    /**
     * Stays -1 if finish runs before any outcome is set.
     */
    public int resultCode = -1;

    public final void requestReadPhoneStatePermission() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 111 is the code matched in onRequestPermissionsResult; results arriving with any
            // other code are ignored and the activity stays open.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 111);

        } else {
            resultCode = 1;
            finish();
        }
    }

    @Override
    public void finish() {
        Bundle data = new Bundle();
        data.putInt("request_code", 1000);

        resultReceiver.send(resultCode, data);

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_check);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("extra_send_params");
        resultReceiver = bundle.<ResultReceiver>getParcelable("extra_receiver");

        requestReadPhoneStatePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 111: {
                //if request is cancelled the result array is empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    resultCode = 1;
                    finish();
                } else {
                    resultCode = 0;
                    finish();
                }

                return;
            }
            default: {
                return;
            }
        }
    }
}
