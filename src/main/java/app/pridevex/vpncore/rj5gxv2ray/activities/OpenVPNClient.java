package app.pridevex.vpncore.rj5gxv2ray.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.rj5gxv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.rj5gxv2ray.utils.dnsUtil.dnsActivity;

import com.belvetec.ang.util.PrideVexAppManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.LogAdapter;
import unnamed.R;
import unnamed.VpnSettings;

// The launcher screen: status, the log list and one way into each of the other screens
public class OpenVPNClient extends OpenVPNClientBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_servers).setOnClickListener(v -> openList("0"));
        findViewById(R.id.main_networks).setOnClickListener(v -> openList("1"));
        findViewById(R.id.main_settings).setOnClickListener(v -> open(advanceSettings.class));
        findViewById(R.id.main_apps).setOnClickListener(v -> open(PrideVexAppManager.class));
        findViewById(R.id.main_tethering).setOnClickListener(v -> open(wifiTethering.class));
        findViewById(R.id.main_browser).setOnClickListener(v -> open(webActivity.class));
        findViewById(R.id.main_dns).setOnClickListener(v -> open(dnsActivity.class));
        RecyclerView logList = findViewById(R.id.main_log);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        logList.setLayoutManager(layoutManager);
        logList.setAdapter(new LogAdapter(layoutManager, this));
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    private void openList(String type) {
        startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra("type", type));
    }

    // The address the app loads its remote settings from
    public static String aUrl(Context context) {
        return VpnSettings.getInstance(context).getRemoteAddress();
    }

    // A stored time in milliseconds as a date; other text stays as it is
    public static String formatDate(String value) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(value)));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
