// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions): hears which of the requested permissions
// were granted and which were denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all: every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: at least one of them was denied for good ("don't ask again"), so only the settings page can grant it. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
