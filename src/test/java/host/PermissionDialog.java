package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

/**
 * Plays Android's permission dialog (the permission controller that Activity.requestPermissions starts): prints each
 * request (`android: asks PERMISSIONS`); `permission grant|deny` is the person's answer, which grants or denies them and
 * hands the result back to the asking activity (its onRequestPermissionsResult), as Android does; after a deny, Android
 * tells the app to show its rationale (shouldShowRequestPermissionRationale), after a grant no more.
 */
final class PermissionDialog implements HostPart {
    private static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String EXTRA_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private Intent request;
    private Activity asking;

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        if (!"permission".equals(verb)) {
            return false;
        }
        String answer = args.isEmpty() ? "" : args.get(0);
        if (!"grant".equals(answer) && !"deny".equals(answer)) {
            throw new Host.HostError("usage: permission grant|deny");
        }
        if (request == null) {
            throw new Host.HostError("no permission asked");
        }
        String[] permissions = request.getStringArrayExtra(EXTRA_NAMES);
        int[] results = new int[permissions.length];
        if ("grant".equals(answer)) {
            shadowOf(host.app()).grantPermissions(permissions);
        } else {
            shadowOf(host.app()).denyPermissions(permissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        for (String permission : permissions) {
            shadowOf(host.app().getPackageManager())
                    .setShouldShowRequestPermissionRationale(permission, "deny".equals(answer));
        }
        Intent answered = request;
        request = null;
        shadowOf(asking).receiveResult(answered, Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_NAMES, permissions).putExtra(EXTRA_RESULTS, results));
        return true;
    }

    @Override
    public boolean settle(Host host) {
        return false;
    }

    @Override
    public boolean launch(Host host, Intent intent, Activity caller, int requestCode) {
        if (!ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return false;
        }
        request = intent;
        asking = caller;
        host.out().println("android: asks " + String.join(", ", intent.getStringArrayExtra(EXTRA_NAMES)));
        return true;
    }
}
