/*
 * Lets the user run ProxyService on a chosen port and shows the device's IPv4 address together
 * with that port. onCreate opens the preferences, inflates the layout, then calls bindViews and
 * bindListeners in that order, because the listeners attach to the views that bindViews looks up.
 * Starting goes through startTethering: the port text is validated, the local IPv4 address is
 * checked, PortCheckTask tests whether the port is free, and only then is the service started and
 * the port saved. The static ProxyService.running flag decides whether the start or the stop
 * button shows.
 */
package app.pridevex.vpncore.rj5gxv2ray.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.rj5gxv2ray.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import unnamed.R;
import unnamed.StringDecoder;

public class wifiTethering extends OpenVPNClientBase {
    public Button startButton;
    public Button stopButton;
    public EditText portInput;
    /**
     * Opened in onCreate before bindViews runs, because bindViews reads the saved port from it.
     */
    public SharedPreferences prefs;
    public TextView statusText;
    public TextView addressText;
    public ImageView settingsIcon;
    public Button infoButton;
    public Button refreshButton;

    /**
     * Runs the port probe through AsyncTask, but startTethering waits for its result with get(),
     * so the calling thread still blocks until the probe ends.
     */
    public static class PortCheckTask
            extends AsyncTask<Integer, Void, Boolean> {
        // A port is free when a server socket can be bound to it
        public Boolean isPortFree(Integer... ports) {
            try {
                // Binding a socket and closing it at once only tests the port. An out-of-range
                // value or a port held by another socket throws and ends in false. Only the first
                // argument is probed.
                new ServerSocket(ports[0]).close();
                return true;
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public Boolean doInBackground(Integer... ports) {
            return isPortFree(ports);
        }
    }

    public final void bindListeners() {
        this.settingsIcon.setOnClickListener(view -> onSettingsClick(view));
        this.refreshButton.setOnClickListener(view -> onRefreshClick(view));
        this.infoButton.setOnClickListener(view -> onInfoClick(view));
        this.startButton.setOnClickListener(view -> onStartClick(view));
        this.stopButton.setOnClickListener(view -> onStopClick(view));
    }

    public final void bindViews() {
        this.portInput = findViewById(R.id.port_input);
        this.startButton = findViewById(R.id.start_button);
        this.stopButton = findViewById(R.id.stop_button);
        this.settingsIcon = findViewById(R.id.settings_icon);
        this.statusText = findViewById(R.id.status_text);
        this.addressText = findViewById(R.id.address_text);
        this.infoButton = findViewById(R.id.info_button);
        this.refreshButton = findViewById(R.id.refresh_button);
        // The settings icon is drawn white on a light theme and black otherwise.
        this.settingsIcon.setColorFilter(getConfig().isLightTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
        // The service state is read again on each bind, so a recreated screen shows the stop
        // button while the service still runs.
        if (ProxyService.running) {
            this.startButton.setVisibility(View.GONE);
            this.stopButton.setVisibility(View.VISIBLE);
            this.portInput.setEnabled(false);
        } else {
            this.startButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
        }
        // Fills the port field from the value startTethering saved, or from a decoded default when
        // nothing has been saved yet.
        this.portInput.setText(this.prefs.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        findViewById(R.id.start_button_background).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        findViewById(R.id.stop_button_background).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        this.infoButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        this.refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    }

    public final void onInfoClick(View view) {
        // Html.fromHtml followed by String.valueOf turns the markup into plain text for the title.
        // showInfoDialog parses the message as HTML a second time.
        showInfoDialog(String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))), String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))));
    }

    public final void onRefreshClick(View view) {
        restartActivity();
    }

    public final void onSettingsClick(View view) {
        openHotspotSettings();
    }

    public final void onStartClick(View view) {
        startTethering();
    }

    public final void onStopClick(View view) {
        stopTethering();
    }

    public final void openHotspotSettings() {
        Intent intent = new Intent();
        // Targets the settings screen by explicit package and class name rather than by an action.
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        startActivity(intent);
    }

    public void restartActivity() {
        // recreate() runs onCreate again, so bindViews re-reads the running flag and the saved
        // port.
        recreate();
    }

    private void showInfoDialog(String title, String message) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_info, null);
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        RelativeLayout buttonLayout = dialogView.findViewById(R.id.dialog_button);
        TextView titleText = dialogView.findViewById(R.id.dialog_title);
        TextView messageText = dialogView.findViewById(R.id.dialog_message);
        TextView buttonText = dialogView.findViewById(R.id.dialog_button_text);
        messageText.setTextColor(getConfig().getForegroundColor());
        dialogView.findViewById(R.id.dialog_header).setBackgroundColor(getConfig().getPrimaryColor());
        buttonLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        titleText.setText(title);
        buttonText.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(R.id.dialog_optional_view).setVisibility(View.GONE);
        // The dialog is not cancelable, so this button is the only way to close it.
        buttonLayout.setOnClickListener(v -> dialog.dismiss());
        // Newlines are swapped for a decoded string before HTML parsing, since HTML rendering
        // treats raw newlines as spaces.
        messageText.setText(Html.fromHtml(message.replace("\n", StringDecoder.decode("", ""))));
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        // The window exists once create() has been called, so the animation style can be set
        // before show().
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    private void startTethering() {
        // Text that fails the decoded pattern stops here with a status message, before
        // Integer.parseInt ever sees it.
        if (!portInput.getText().toString().matches(StringDecoder.decode("", ""))) {
            this.statusText.setText(StringDecoder.decode("", ""));
            this.addressText.setText("");
        } else {
            int port = Integer.parseInt(portInput.getText().toString());
            // When the first non-loopback IPv4 address lacks the expected prefix, the user is sent
            // to the hotspot settings instead and nothing starts.
            if (!getIpAddress(true).trim().startsWith(StringDecoder.decode("", ""))) {
                openHotspotSettings();
            } else {
                try {
                    // get() waits for the background probe to finish. A false result means the
                    // bind failed.
                    if (!new PortCheckTask().execute(port).get()) {
                        this.refreshButton.setVisibility(View.GONE);
                        // a port that another program holds starts nothing
                        this.statusText.setText(StringDecoder.decode("", ""));
                        this.addressText.setText("");
                        return;
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted or failed probe is reported the same way as a busy port, and
                    // nothing starts.
                    this.statusText.setText(StringDecoder.decode("", ""));
                    this.addressText.setText("");
                    return;
                }
                Intent intent = new Intent(this, ProxyService.class);
                // The port travels to ProxyService as an intent extra. The text is saved only
                // after the probe passes, so a rejected port never replaces the stored one.
                intent.putExtra(StringDecoder.decode("", ""), port);
                this.prefs.edit().putString(StringDecoder.decode("", ""), portInput.getText().toString()).apply();
                startService(intent);
                this.statusText.setText(StringDecoder.decode("", ""));
                // The address is looked up again for display, so the shown IPv4 address and port
                // match what was checked a few lines above.
                this.addressText.setText(String.format(StringDecoder.decode("", ""), getIpAddress(true), port));
                this.startButton.setVisibility(View.GONE);
                this.stopButton.setVisibility(View.VISIBLE);
                this.portInput.setEnabled(false);
            }
        }
    }

    private void stopTethering() {
        // The UI is reset right after the stop request, without waiting for the service to clear
        // its running flag.
        stopService(new Intent(this, ProxyService.class));
        this.statusText.setText(StringDecoder.decode("", ""));
        this.addressText.setText("");
        // Whichever branch runs, the final line leaves the port field editable and the start
        // button visible.
        if (ProxyService.running) {
            this.startButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
            this.portInput.setEnabled(false);
        } else {
            this.startButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.GONE);
        }
        this.portInput.setEnabled(true);
    }

    // The first non-loopback IPv4 address when ipv4Only, else the first IPv6 address (upper case, without its zone suffix); "" when none
    public String getIpAddress(boolean ipv4Only) {
        Iterator<NetworkInterface> interfaces;
        Iterator<InetAddress> addresses;
        try {
            // Interfaces and their addresses are scanned in the order the platform lists them, and
            // the first match wins.
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (interfaces.hasNext()) {
                addresses = Collections.list(interfaces.next().getInetAddresses()).iterator();
                while (addresses.hasNext()) {
                    InetAddress address = addresses.next();
                    if (!address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        // A colon marks an IPv6 literal, so a text without one is treated as IPv4.
                        boolean isIpv4 = hostAddress.indexOf(':') < 0;
                        if (ipv4Only) {
                            if (isIpv4) {
                                return hostAddress;
                            }
                        } else if (!isIpv4) {
                            // IPv6 texts can carry a zone suffix, for example "fe80::1%wlan0",
                            // which becomes "FE80::1" after cutting at '%' and upper-casing.
                            int zoneIndex = hostAddress.indexOf('%');
                            if (zoneIndex < 0) {
                                return hostAddress.toUpperCase();
                            } else {
                                return hostAddress.substring(0, zoneIndex).toUpperCase();
                            }
                        }
                    }
                }
            }
            return "";
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The preferences must exist before bindViews, which reads the saved port.
        this.prefs = getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE);
        // setContentView has to come before any findViewById, or the lookups below would return
        // null.
        setContentView(R.layout.activity_wifi_tethering);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.wifi_tethering));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // The toolbar text and back arrow use black on a light theme and white otherwise, the
        // reverse of the settings icon tint.
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.ic_arrow_back_black : R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> {
            // Leaving through the back arrow stops the service before the activity finishes, so
            // the proxy does not keep running after this screen closes.
            stopTethering();
            finish();
        });
        bindViews();
        bindListeners();
    }
}
