/*
 * Handles dialog button clicks: only a click on btnPositive triggers a runtime request for
 * READ_EXTERNAL_STORAGE on the host activity.
 */
package app.permission;

import android.Manifest;
import android.view.View;

import com.norvirex.academy.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class StoragePermissionClickListener implements View.OnClickListener {

    public final AppCompatActivity host;

    public StoragePermissionClickListener(StoragePermissionDialog dialog, AppCompatActivity host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPositive: {
                // The user's answer arrives later in the host's onRequestPermissionsResult, tagged
                // with request code 17.
                ActivityCompat.requestPermissions(host,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        17);
                break;
            }
        }
    }

}
