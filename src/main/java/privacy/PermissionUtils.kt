package privacy

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.fragment.app.Fragment

/** Location permissions, needed to read the Wi-Fi name. */
object PermissionUtils {
    private const val REQUEST_LOCATION = 1001
    private const val REQUEST_BACKGROUND_LOCATION = 1002

    fun requestLocationPermission(fragment: Fragment) {
        fragment.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_LOCATION
        )
    }

    /**
     * Q and later: asks for foreground location first; once granted, onRequestPermissionsResult
     * asks for background location (Android R+ only grants it as a separate, later request).
     */
    fun requestBackgroundLocation(fragment: Fragment) {
        fragment.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            REQUEST_BACKGROUND_LOCATION
        )
    }

    fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, grantResults: IntArray) {
        if (requestCode == REQUEST_BACKGROUND_LOCATION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), REQUEST_LOCATION)
        }
    }
}
