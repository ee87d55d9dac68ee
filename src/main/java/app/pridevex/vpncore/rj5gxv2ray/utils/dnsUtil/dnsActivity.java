package app.pridevex.vpncore.rj5gxv2ray.utils.dnsUtil;

import android.content.res.ColorStateList;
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
    public TextView statuse;

    // Method to initialize views and set up event listeners
    public final void bindViews() {
        EditText edittext = findViewById(R.id.dnsInput);
        Spinner spinner = findViewById(R.id.dnsTypeSpinner);
        Button button = findViewById(R.id.dnsSubmitButton);

        TextInputLayout textLayout = findViewById(R.id.dnsInputLayout);
        textLayout.setBoxStrokeColor(getConfig().getPrimaryColor());

        View card = findViewById(R.id.dnsCard);
        card.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));

        edittext.setTextColor(getConfig().getForegroundColor());
        button.setOnClickListener(view1 -> submitDns(edittext, spinner, view1));
    }

    // Method to handle DNS submission
    public final void submitDns(EditText edittext, Spinner spinner, View view1) {
        String getedit = edittext.getText().toString();
        // Proceed only with non-empty input and a chosen spinner entry
        if (!getedit.isEmpty() && spinner.getSelectedItemPosition() != 0) {
            Object selectedItem = spinner.getSelectedItem();
            // If an item is selected, perform the DNS lookup
            if (selectedItem != null) {
                String[] params = {getedit, selectedItem.toString()};
                DeviceHelper.showToast(getString(R.string.dnsTitle), StringDecoder.decode("", ""));
                // Execute DNS lookup task
                DnsLookupTask DnsLookupTask = new DnsLookupTask(dnsActivity.this);
                DnsLookupTask.execute(params);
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
        Toolbar maintoolbar = findViewById(R.id.toolbar);
        maintoolbar.setTitle(getString(R.string.dnsTitle));
        maintoolbar.setSubtitle(StringDecoder.decode("", ""));
        maintoolbar.setBackgroundColor(getConfig().getPrimaryColor());
        maintoolbar.setTitleTextColor(getConfig().isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        maintoolbar.setSubtitleTextColor(getConfig().isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        maintoolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.ic_arrow_back_black : R.drawable.ic_arrow_back_white);
        setSupportActionBar(maintoolbar);
        maintoolbar.setNavigationOnClickListener(view -> finish());

        statuse = findViewById(R.id.dnsStatus);
        bindViews();
    }

    // Method to handle status updates
    @Override
    public void onStatus(String getStatus) {
        statuse.setText(getStatus);
    }
}
