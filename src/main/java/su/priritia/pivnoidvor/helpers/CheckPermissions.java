/*
 * Runs a runtime permission check for a fragment as soon as the object is built, and reports the
 * outcome through the subclass's granted and notGranted. The constructor first registers a
 * listener on the fragment, so later results with the same request code are routed through
 * Permissions.handleResponse. It then checks the permission and either calls granted at once or
 * asks Permissions.requestFragment to request it. Because granted may run inside this constructor,
 * fields set in the subclass's own constructor are not yet assigned at that point.
 */
package su.priritia.pivnoidvor.helpers;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import su.priritia.pivnoidvor.fragments.base.BaseFragment;

/**
 * Хэлпер проверки и запроса разрешения для фрагмента
 */
public abstract class CheckPermissions {
    protected abstract void granted();

    protected abstract void notGranted();

    public CheckPermissions(BaseFragment fragment, final int code, String permission) {
        // The listener is registered before any request is made, so the response cannot arrive
        // before someone is listening for it.
        fragment.setPermissionListener(new PermissionListener() {
            @Override
            public void handlePermissionResponse(int requestCode, int[] grantResults) {
                Permissions.handleResponse(requestCode, code, grantResults,
                        new Permissions.Callback() {
                            @Override
                            public void execute() {
                                granted();
                            }
                        }, new Permissions.Callback() {
                            @Override
                            public void execute() {
                                notGranted();
                            }
                        });
            }
        });
        // The fragment must be attached, so that getActivity() returns an activity to check
        // against.
        int permissionCheck = ActivityCompat.checkSelfPermission(fragment.getActivity(), permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            granted();
        } else {
            // The callback passed here leads to granted() as well.
            Permissions.requestFragment(fragment,permission,code, new Permissions.Callback() {
                @Override
                public void execute() {
                    granted();
                }
            });
        }
    }
}
