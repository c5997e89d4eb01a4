package stub.device;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Stand-in for the Google Play services app on the device, which the Robolectric host does not have: when Robolectric
 * installs the app, the Play services package is installed beside it, at the version the app's Play-services library
 * asks for. Everything else is Robolectric's package manager.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPlayServicesPackageManager extends ShadowApplicationPackageManager {

    @Override
    public void addPackageInternal(PackageParser.Package appPackage) {
        super.addPackageInternal(appPackage);
        // Only name and version code are set: no signatures or application info, which a package
        // installed on a device has.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE;
        playServices.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        installPackage(playServices);
    }
}
