/*
 * Refreshes two labels on the advanced settings screen when the credentials dialog closes. Both
 * onCancel and onSave rebuild each label as a decoded prefix followed by a preference read through
 * settings.getPref(). The labels therefore show the stored value whether or not the dialog changed
 * it.
 */
package app.pridevex.vpncore.rj5gxv2ray.activities;

import android.widget.TextView;

import unnamed.CredentialsDialog;
import unnamed.StringDecoder;

/**
 * advanceSettings.showPrefsDialog passes in the two labels that onCreate filled, so the text
 * written here replaces what onCreate set.
 */
public class PrefsRefreshListener implements CredentialsDialog.DialogCallback {
    public final advanceSettings settings;
    public final TextView firstView, secondView;

    public PrefsRefreshListener(advanceSettings settings, TextView firstView, TextView secondView) {
        this.settings = settings;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    public void onCancel() {
        firstView.setText(StringDecoder.decode("", "") + settings.getPref().getString(
                StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        secondView.setText(StringDecoder.decode("", "") + settings.getPref().getString(
                StringDecoder.decode("", ""), StringDecoder.decode("", "")));

    }

    @Override
    public void onSave() {
        firstView.setText(StringDecoder.decode("", "") + settings.getPref().getString(
                StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        secondView.setText(StringDecoder.decode("", "") + settings.getPref().getString(
                StringDecoder.decode("", ""), StringDecoder.decode("", "")));

    }
}
