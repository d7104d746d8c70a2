// Part of the XXPermissions stand-in (com.hjq.permissions): a headless fragment that asks Android for permissions
// and hands the answer back, then removes itself.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {

    interface Result {
        void onResult(String[] permissions, int[] grantResults);
    }

    private static final int REQUEST_CODE = 0x3f1;

    private String[] permissions;
    private Result result;

    public PermissionFragment() {
    }

    static void request(Activity activity, String[] permissions, Result result) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.result = result;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (permissions == null) {
            // recreated by the system without a pending request
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        // Only runtime permissions go through requestPermissions here; the library's fragment also
        // sends special permissions, such as overlay or all-files access, to their settings pages.
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        Result r = result;
        result = null;
        if (r != null) {
            r.onResult(permissions, grantResults);
        }
    }
}
