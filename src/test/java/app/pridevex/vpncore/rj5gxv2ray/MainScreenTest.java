package app.pridevex.vpncore.rj5gxv2ray;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.rj5gxv2ray.activities.advanceSettings;
import app.pridevex.vpncore.rj5gxv2ray.activities.webActivity;
import app.pridevex.vpncore.rj5gxv2ray.activities.wifiTethering;
import app.pridevex.vpncore.rj5gxv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.rj5gxv2ray.utils.dnsUtil.dnsActivity;

import com.belvetec.ang.util.PrideVexAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import unnamed.R;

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
}
