/*
 * Shows a lookup screen: a host field, a record-type spinner and a submit button that runs
 * DnsLookupTask. onCreate sets the layout, colors the status bar and toolbar from getConfig(),
 * stores statusText and then calls bindViews to wire the button. On a click, submitDns checks the
 * input and passes the host and selected type to the task, handing the activity itself to the
 * task. As a DnsStatusListener, the activity shows each status it receives in statusText.
 */
package app.pridevex.vpncore.rj5gxv2ray.utils.dnsUtil;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.DeviceHelper;
import unnamed.DnsLookupTask;
import unnamed.DnsStatusListener;
import unnamed.R;
import unnamed.StringDecoder;

public class dnsActivity extends OpenVPNClientBase implements DnsStatusListener {
    public TextView statusText;

    // Method to initialize views and set up event listeners
    public final void bindViews() {
        EditText hostInput = findViewById(R.id.dnsInput);
        Spinner spinner = findViewById(R.id.dnsTypeSpinner);
        Button button = findViewById(R.id.dnsSubmitButton);

        TextInputLayout textLayout = findViewById(R.id.dnsInputLayout);
        // The input outline and the card tint both follow the configured primary color.
        textLayout.setBoxStrokeColor(getConfig().getPrimaryColor());

        View card = findViewById(R.id.dnsCard);
        card.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));

        hostInput.setTextColor(getConfig().getForegroundColor());
        // The lambda keeps the field and spinner references, so every click reads their current
        // contents.
        button.setOnClickListener(view -> submitDns(hostInput, spinner, view));
    }

    // Method to handle DNS submission
    public final void submitDns(EditText hostInput, Spinner spinner, View view) {
        String host = hostInput.getText().toString();
        // Proceed only with non-empty input and a chosen spinner entry
        if (!host.isEmpty() && spinner.getSelectedItemPosition() != 0) {
            Object selectedItem = spinner.getSelectedItem();
            // If an item is selected, perform the DNS lookup
            if (selectedItem != null) {
                // The task receives the host first and the type text second.
                String[] params = {host, selectedItem.toString()};
                DeviceHelper.showToast(getString(R.string.dnsTitle), StringDecoder.decode("", ""));
                // Execute DNS lookup task
                new DnsLookupTask(this).execute(params);
            }
        } else {
            // Input is incomplete
            DeviceHelper.showToast(getString(R.string.dnsTitle), StringDecoder.decode("", ""));
        }
    }

    // Called when the activity is created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dns);

        getWindow().setStatusBarColor(getConfig().getPrimaryColor());

        // Set up the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.dnsTitle));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // A light theme gets black title, subtitle and back arrow; any other theme gets white.
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.ic_arrow_back_black : R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        // Stored before bindViews, so the view exists before any lookup can report back through
        // onStatus.
        statusText = findViewById(R.id.dnsStatus);
        bindViews();
    }

    // Method to handle status updates
    @Override
    public void onStatus(String status) {
        // Each status replaces the previous text rather than appending to it.
        statusText.setText(status);
    }
}
