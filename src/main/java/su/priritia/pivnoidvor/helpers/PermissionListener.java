/*
 * Receives a forwarded runtime-permission result: the request code and the grant results.
 */
package su.priritia.pivnoidvor.helpers;

public interface PermissionListener {
    void handlePermissionResponse(int requestCode, int[] grantResults);
}
