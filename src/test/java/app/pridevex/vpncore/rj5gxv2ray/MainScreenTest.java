package app.pridevex.vpncore.rj5gxv2ray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.rj5gxv2ray.activities.advanceSettings;
import app.pridevex.vpncore.rj5gxv2ray.activities.webActivity;
import app.pridevex.vpncore.rj5gxv2ray.activities.wifiTethering;
import app.pridevex.vpncore.rj5gxv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.rj5gxv2ray.service.PrideVexService;
import app.pridevex.vpncore.rj5gxv2ray.utils.dnsUtil.dnsActivity;

import com.belvetec.ang.util.PrideVexAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ProfileStore;
import unnamed.R;
import unnamed.VpnSettings;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void eachButtonOpensItsScreen() {
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        int[] buttons = {R.id.main_servers, R.id.main_networks, R.id.main_settings, R.id.main_apps,
                R.id.main_tethering, R.id.main_browser, R.id.main_dns};
        Class<?>[] screens = {ConfigSpinnerAdapter.class, ConfigSpinnerAdapter.class, advanceSettings.class,
                PrideVexAppManager.class, wifiTethering.class, webActivity.class, dnsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent started = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == webActivity.class) {
                Robolectric.buildActivity(webActivity.class, started).setup();
            }
            if (i < 2) {
                assertEquals(String.valueOf(i), started.getStringExtra(""));
            }
        }
    }

    private static String config(String name) {
        return "{\"remarks\":\"" + name + "\",\"outbounds\":[{\"protocol\":\"vless\",\"settings\":{\"vnext\":"
                + "[{\"address\":\"" + name + ".example\",\"port\":443,\"users\":[{\"id\":\"pw\"}]}]}}]}";
    }

    // Two JSON configs imported from the clipboard are listed; a tap chooses the one Connect runs;
    // an empty clipboard imports nothing.
    @Test
    public void clipboardProfilesAreListedAndTheTappedOneConnects() throws Exception {
        ProfileStore.INSTANCE.clearAll();
        OpenVPNClient main = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        ListView profiles = main.findViewById(R.id.main_profiles);
        for (String name : new String[] {"first", "second"}) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", config(name)));
            main.findViewById(R.id.main_import).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, profiles.getCount());
        assertEquals("second", profiles.getItemAtPosition(0));
        assertEquals(1, profiles.getCheckedItemPosition());
        profiles.performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, profiles.getCheckedItemPosition());

        main.findViewById(R.id.main_connect).performClick();
        Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ServiceController<PrideVexService> connection = Robolectric.buildService(PrideVexService.class,
                Shadows.shadowOf(main.getApplication()).getNextStartedService());
        connection.create().startCommand(0, 1).get().coreThread.join(10000);
        assertTrue(VpnSettings.getInstance(main).buildConfigString().contains("second.example"));
        connection.destroy();

        clipboard.clearPrimaryClip();
        main.findViewById(R.id.main_import).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, profiles.getCount());
        assertEquals(main.getString(R.string.ERROR_PARSE), ShadowToast.getTextOfLatestToast());
    }
}
