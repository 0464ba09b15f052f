// Stand-in for TedPermission's PermissionListener (gun0912 TedPermission, not served by any
// registry): the outcome of TedPermission.check.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
