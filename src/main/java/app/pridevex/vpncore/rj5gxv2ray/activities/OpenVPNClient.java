/*
 * The main activity wires its buttons to the connect toggle, the clipboard import and the other
 * screens, and shows the server view model's profiles in a single-choice list. Tapping a row
 * stores that row's guid in ProfileStore and posts the row index to the repository LiveData, whose
 * observer rebuilds the list. The status line is redrawn from Logger.isActive() whenever the
 * Logger reports a change. Connecting goes through the system VPN permission prompt before
 * PrideVexService gets its start action.
 */
package app.pridevex.vpncore.rj5gxv2ray.activities;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.rj5gxv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.rj5gxv2ray.service.PrideVexService;
import app.pridevex.vpncore.rj5gxv2ray.utils.dnsUtil.dnsActivity;

import com.belvetec.ang.dto.ServersCache;
import com.belvetec.ang.util.PrideVexAppManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.jvm.JvmClassMappingKt;

import unnamed.AppUtils;
import unnamed.DeviceHelper;
import unnamed.LogAdapter;
import unnamed.LogEntry;
import unnamed.Logger;
import unnamed.MmkvPrefsSync;
import unnamed.ProfileStore;
import unnamed.R;
import unnamed.ServerViewModel;
import unnamed.StringDecoder;
import unnamed.VpnSettings;

// The launcher screen: status, the profiles, the log list and one way into each of the other screens
public class OpenVPNClient extends OpenVPNClientBase implements Logger.Listener {
    /**
     * Request code for the VpnService.prepare prompt; onActivityResult starts the service only for
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_VPN = 1;
    private TextView status;
    private ListView profileList;
    private LogAdapter logAdapter;

    // The two view models, made as `by viewModels` makes them: the profile list and the settings sync
    private final Lazy<ServerViewModel> serverModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(ServerViewModel.class),
            new ActivityStore(this), ModelFactory.INSTANCE, new ActivityExtras(null, this));
    private final Lazy<MmkvPrefsSync> settingsModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(MmkvPrefsSync.class),
            new ActivityStore(this), ModelFactory.INSTANCE, new ActivityExtras(null, this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        status = findViewById(R.id.main_status);
        findViewById(R.id.main_connect).setOnClickListener(v -> toggleConnection());
        findViewById(R.id.main_import).setOnClickListener(v -> importFromClipboard());
        profileList = findViewById(R.id.main_profiles);
        profileList.setOnItemClickListener((parent, view, position, id) -> selectProfile(position));
        // Every value posted to the repository, including the row index from selectProfile,
        // rebuilds the whole list from serverCache.
        serverModel.getValue().getRepository().observe(this, index -> showProfiles());
        serverModel.getValue().reloadServers();
        settingsModel.getValue().registerListener();
        findViewById(R.id.main_servers).setOnClickListener(v -> openList("0"));
        findViewById(R.id.main_networks).setOnClickListener(v -> openList("1"));
        findViewById(R.id.main_settings).setOnClickListener(v -> open(advanceSettings.class));
        findViewById(R.id.main_apps).setOnClickListener(v -> open(PrideVexAppManager.class));
        findViewById(R.id.main_tethering).setOnClickListener(v -> open(wifiTethering.class));
        // the browser keeps its last page when handed an empty address
        findViewById(R.id.main_browser).setOnClickListener(v -> startActivity(new Intent(this, webActivity.class)
                .putExtra(StringDecoder.decode("", ""), "")));
        findViewById(R.id.main_dns).setOnClickListener(v -> open(dnsActivity.class));
        RecyclerView logList = findViewById(R.id.main_log);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        logList.setLayoutManager(layoutManager);
        logAdapter = new LogAdapter(layoutManager, this);
        logList.setAdapter(logAdapter);
        // The activity listens itself so that the status line follows the connection state;
        // showStatus then draws the current state once.
        Logger.addListener(this);
        showStatus();
    }

    // The log list and the status line stop following the log with the screen
    @Override
    protected void onDestroy() {
        Logger.removeListener(logAdapter);
        Logger.removeListener(this);
        super.onDestroy();
    }

    // Connect asks for the VPN permission first; disconnect stops the connection service
    private void toggleConnection() {
        // Logger.isActive() stands for the running state here; when it is true, stopping the
        // service is the whole disconnect path.
        if (Logger.isActive()) {
            stopService(new Intent(this, PrideVexService.class));
            showStatus();
            return;
        }
        // prepare returns null when the app already holds the VPN permission, so the same start
        // path runs at once, as if the prompt had been accepted.
        Intent prepare = VpnService.prepare(this);
        if (prepare != null) startActivityForResult(prepare, REQUEST_VPN);
        else onActivityResult(REQUEST_VPN, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled prompt, meaning any result other than RESULT_OK, starts nothing; the service
        // logs the message carried in the intent.
        if (requestCode == REQUEST_VPN && resultCode == RESULT_OK)
            startService(new Intent(this, PrideVexService.class).setAction(PrideVexService.ACTION_START)
                    .putExtra(PrideVexService.EXTRA_MESSAGE, getString(R.string.vpnStarting)));
    }

    // The clipboard's text becomes a profile at the top of the list
    private void importFromClipboard() {
        String text = AppUtils.readClipboardText(this);
        // A null clipboard and an import that returns false both end in the parse-error toast; a
        // good import goes into the current subscription and reloads the list.
        if (text != null && serverModel.getValue().importProfile(text, serverModel.getValue().getSubscriptionId(), false))
            serverModel.getValue().reloadServers();
        else DeviceHelper.showToast(getString(R.string.ERROR_PARSE), "");
    }

    // The tapped profile is the one Connect uses
    private void selectProfile(int position) {
        // The position indexes serverCache directly, which works because showProfiles adds one row
        // per cache entry in the same order.
        ProfileStore.INSTANCE.setSelectedId(((ServersCache) serverModel.getValue().serverCache.get(position)).getGuid());
        // Posting the position triggers the observer set in onCreate, so the list is rebuilt with
        // the new row checked.
        serverModel.getValue().getRepository().postValue(position);
    }

    // One row a profile with its remarks; the selected one is checked
    private void showProfiles() {
        List<String> names = new ArrayList<>();
        String selected = ProfileStore.INSTANCE.getSelectedId();
        int checked = -1;
        for (Object item : serverModel.getValue().serverCache) {
            ServersCache server = (ServersCache) item;
            // checked is taken before the add, so it is this server's row index; with no match it
            // stays -1 and no row is checked.
            if (server.getGuid().equals(selected)) checked = names.size();
            names.add(server.getProfile().getRemarks());
        }
        profileList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) profileList.setItemChecked(checked, true);
    }

    private void showStatus() {
        // The update is posted to the UI thread, so the Logger callbacks can call this from any
        // thread.
        runOnUiThread(() -> status.setText(Logger.isActive() ? R.string.connectedText : R.string.disconnectedText));
    }

    @Override
    public void onLogsChanged() {
        showStatus();
    }

    @Override
    public void onLogAdded(LogEntry entry) {
        showStatus();
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    private void openList(String type) {
        startActivity(new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), type));
    }

    // The address the app loads its remote settings from
    public static String getRemoteAddress(Context context) {
        // Reads the address from the VpnSettings singleton for the given context on every call.
        return VpnSettings.getInstance(context).getRemoteAddress();
    }

    // A stored time in milliseconds as a date; other text stays as it is
    public static String formatDate(String value) {
        try {
            // Long.parseLong throws for anything but a plain decimal number, such as "12ab", and
            // that text is returned unchanged; a parsed value is shown in the device's default
            // time zone.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(value)));
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
