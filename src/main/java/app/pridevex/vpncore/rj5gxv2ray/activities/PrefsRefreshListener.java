package app.pridevex.vpncore.rj5gxv2ray.activities;

import android.widget.TextView;

import unnamed.CredentialsDialog;
import unnamed.StringDecoder;

public class PrefsRefreshListener implements CredentialsDialog.DialogCallback {
    public final advanceSettings settings;
    public final TextView firstView, secondView;

    public PrefsRefreshListener(advanceSettings advanceSettings, TextView finalRH, TextView finalRB) {
        settings = advanceSettings;
        firstView = finalRH;
        secondView = finalRB;
    }

    @Override
    public void onCancel() {
        firstView.setText(StringDecoder.a("", "") + settings.getPref().getString(
                StringDecoder.a("", ""), StringDecoder.a("", "")));

        secondView.setText(StringDecoder.a("", "") + settings.getPref().getString(
                StringDecoder.a("", ""), StringDecoder.a("", "")));

    }

    @Override
    public void onSave() {
        firstView.setText(StringDecoder.a("", "") + settings.getPref().getString(
                StringDecoder.a("", ""), StringDecoder.a("", "")));

        secondView.setText(StringDecoder.a("", "") + settings.getPref().getString(
                StringDecoder.a("", ""), StringDecoder.a("", "")));

    }
}
