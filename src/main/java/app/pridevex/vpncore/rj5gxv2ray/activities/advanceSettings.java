/*
 * Builds the advanced settings screen and keeps a shared configuration object, reached through
 * getConfig(), in step with its widgets. onCreate looks up the input fields, checkboxes and rows
 * by id into fixed arrays, attaches text watchers and click handlers, and then loads the stored
 * values into the widgets. Each edit or click writes straight back to the configuration, with no
 * separate save step. Whether the VPN was running at creation decides, once, whether fields and
 * checkboxes can be changed. A button opens a credentials dialog that refreshes two
 * preference-backed labels through PrefsRefreshListener.
 */
package app.pridevex.vpncore.rj5gxv2ray.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.CredentialsDialog;
import unnamed.DeviceHelper;
import unnamed.Logger;
import unnamed.R;
import unnamed.StringDecoder;

/**
 * getConfig() and getPref() are not defined here, so they come from OpenVPNClientBase.
 */
public class advanceSettings extends OpenVPNClientBase {

    /**
     * These are used only as loop counters in onCreate; afterwards each holds the bound at which
     * its loop stopped, and no handler reads them.
     */
    public int rowIndex = 0, checkBoxIndex = 0, editIndex = 0;
    public int layoutIndex = 0;
    /**
     * onCreate fills indices 0 to 8 from checkInts and leaves the last slot null; indices 1 to 7
     * are bound to configuration flags, and onRowClick covers only 1 to 5.
     */
    public final CheckBox[] checkBoxes = new CheckBox[10];
    /**
     * onCreate fills indices 0 to 10 from rowInts, whose 11 ids match rows.length - 2; the last
     * two slots stay null.
     */
    public final View[] rows = new View[13];
    /**
     * Slots follow editInts order: 0 is the proxy host, 1 and 2 the server pair, 4 and 6 a header
     * key and value, 5 the retry count, 7 proxy auth and 8 the local port.
     */
    public final EditText[] editTexts = new EditText[9];
    public final TextInputLayout[] textInputLayouts = new TextInputLayout[9];

    /**
     * For rows B4 to F4, this toggles checkbox 1 to 5 unless the VPN was running when the screen
     * was built, then writes that checkbox's state to the configuration; while running, the write
     * just repeats the unchanged state. Any other row, such as y4, matches no branch and does
     * nothing.
     */
    public final void onRowClick(boolean vpnRunning, View view) {
        if (view.getId() == R.id.B4) {
            if (!vpnRunning) {
                checkBoxes[1].setChecked(!checkBoxes[1].isChecked());
            }
            getConfig().setUdpEnabled(checkBoxes[1].isChecked());
        } else if (view.getId() == R.id.C4) {
            if (!vpnRunning) {
                checkBoxes[2].setChecked(!checkBoxes[2].isChecked());
            }
            getConfig().setReconnect(checkBoxes[2].isChecked());
        } else if (view.getId() == R.id.D4) {
            if (!vpnRunning) {
                checkBoxes[3].setChecked(!checkBoxes[3].isChecked());
            }
            getConfig().setProxyEnabled(checkBoxes[3].isChecked());
        } else if (view.getId() == R.id.E4) {
            if (!vpnRunning) {
                checkBoxes[4].setChecked(!checkBoxes[4].isChecked());
            }
            getConfig().setPowerSaving(checkBoxes[4].isChecked());
        } else if (view.getId() == R.id.F4) {
            if (!vpnRunning) {
                checkBoxes[5].setChecked(!checkBoxes[5].isChecked());
            }
            getConfig().setAppendSpace(checkBoxes[5].isChecked());
        }
    }

    /**
     * By the time a click listener runs, the checkbox has already flipped its own state, so this
     * only copies that state into the configuration; ids c0 and k0 match no branch.
     */
    public final void onCheckBoxClick(View view) {
        if (view.getId() == R.id.d0) {
            getConfig().setUdpEnabled(checkBoxes[1].isChecked());
        } else if (view.getId() == R.id.e0) {
            getConfig().setReconnect(checkBoxes[2].isChecked());
        } else if (view.getId() == R.id.f0) {
            getConfig().setProxyEnabled(checkBoxes[3].isChecked());
        } else if (view.getId() == R.id.g0) {
            getConfig().setPowerSaving(checkBoxes[4].isChecked());
        } else if (view.getId() == R.id.h0) {
            getConfig().setAppendSpace(checkBoxes[5].isChecked());
        } else if (view.getId() == R.id.i0) {
            getConfig().setSplitRouting(checkBoxes[6].isChecked());
        } else if (view.getId() == R.id.j0) {
            getConfig().setDebugMode(checkBoxes[7].isChecked());
        }
    }

    /**
     * A PrefsRefreshListener is attached whether or not the dialog opens; the dialog is shown only
     * when isConnected is false, and onCreate passes the VPN state it captured at setup.
     */
    public final void showPrefsDialog(TextView firstView, TextView secondView, boolean isConnected, View view) {
        CredentialsDialog dialog = new CredentialsDialog(this);
        dialog.setCallback(new PrefsRefreshListener(
                this, firstView, secondView));
        if (!isConnected) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts OpenVPNClient without a transition animation and then finishes this screen.
        Intent intent = new Intent(this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar and toolbar are styled outside the try block, so they are set even if the
        // widget setup below fails.
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());
        setContentView(R.layout.activity_advance_settings);
        Toolbar toolbar = findViewById(R.id.q5);
        toolbar.setTitle(getString(R.string.advanced_settings));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // The title, subtitle and back arrow are black on a light theme and white otherwise.
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.ic_arrow_back_black : R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        // The toolbar arrow calls finish() directly, so unlike the back button it does not start
        // OpenVPNClient.
        toolbar.setNavigationOnClickListener(v -> finish());

        // Any exception during widget setup aborts the remaining steps and is reported as a toast,
        // for example a null from findViewById for an id absent from the layout.
        try {
            int[] rowInts = {R.id.y4, R.id.B4, R.id.C4, R.id.D4, R.id.E4, R.id.F4, R.id.G4, R.id.H4, R.id.I4, R.id.z4, R.id.A4};
            int[] checkInts = {R.id.c0, R.id.d0, R.id.e0, R.id.f0, R.id.g0, R.id.h0, R.id.i0, R.id.j0, R.id.k0};
            int[] inputInts = {R.id.M0, R.id.N0, R.id.O0, R.id.P0, R.id.Q0, R.id.R0, R.id.S0, R.id.T0, R.id.U0};
            int[] editInts = {R.id.J4, R.id.K4, R.id.L4, R.id.M4, R.id.N4, R.id.O4, R.id.P4, R.id.Q4, R.id.r0};
            // The VPN state is read once here; every handler and enabled flag below uses this
            // snapshot, so the screen does not react if the VPN starts or stops while it is open.
            boolean vpnRunning = Logger.isActive();
            //setting text size and enable
            for (editIndex = 0; editIndex < editTexts.length; editIndex++) {
                editTexts[editIndex] = findViewById(editInts[editIndex]);
                editTexts[editIndex].setEnabled(!vpnRunning);
                editTexts[editIndex].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            }
            //setting colors of textInputLayouts
            for (layoutIndex = 0; layoutIndex < textInputLayouts.length; layoutIndex++) {
                textInputLayouts[layoutIndex] = findViewById(inputInts[layoutIndex]);
                textInputLayouts[layoutIndex].setBoxStrokeColor(getConfig().getPrimaryColor());
            }
            //text area (1)
            editTexts[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    getConfig().setProxyHost(editTexts[0].getText().toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            //text area (2)
            editTexts[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Fields 1 and 2 both rebuild the whole pair from the current text of both,
                    // joined by a decoded separator, so editing either one keeps the other half.
                    String firstServer = editTexts[1].getText().toString().trim();
                    String secondServer = editTexts[2].getText().toString().trim();
                    getConfig().setServerPair(firstServer + StringDecoder.decode("", "") + secondServer);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //text area (3)
            editTexts[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String firstServer = editTexts[1].getText().toString().trim();
                    String secondServer = editTexts[2].getText().toString().trim();
                    getConfig().setServerPair(firstServer + StringDecoder.decode("", "") + secondServer);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //text area (5)
            editTexts[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String str = editTexts[4].getText().toString().trim();
                    //save field when changed
                    getConfig().setHeaderKey(str);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //text area (6)
            editTexts[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String str = editTexts[5].getText().toString().trim();
                    // An empty field falls back to a decoded default before parsing; any other
                    // text that is not a valid int makes Integer.parseInt throw
                    // NumberFormatException inside this watcher.
                    getConfig().setRetryCount(Integer.parseInt(str.isEmpty() ? StringDecoder.decode("", "") : str));

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //text area (7)
            editTexts[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String str = editTexts[6].getText().toString().trim();
                    //save field when changed
                    getConfig().setHeaderValue(str);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //text area (8)
            editTexts[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String str = editTexts[7].getText().toString().trim();
                    //save field when changed
                    getConfig().setProxyAuth(str);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //text area (9)
            editTexts[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String str = editTexts[8].getText().toString().trim();
                    // The local port follows the same empty fallback and parsing as the retry
                    // count.
                    getConfig().setLocalPort(Integer.parseInt(str.isEmpty() ? StringDecoder.decode("", "") : str));

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Each row's click runs onRowClick with the VPN snapshot captured above.
            for (rowIndex = 0; rowIndex < rows.length - 2; rowIndex++) {
                rows[rowIndex] = findViewById(rowInts[rowIndex]);
                rows[rowIndex].setOnClickListener(view -> onRowClick(vpnRunning, view));

            }
            // Nine checkboxes are looked up, matching checkBoxes.length - 1; each is disabled
            // while the VPN runs and tinted with the primary color.
            for (checkBoxIndex = 0; checkBoxIndex < checkBoxes.length - 1; checkBoxIndex++) {
                checkBoxes[checkBoxIndex] = findViewById(checkInts[checkBoxIndex]);
                checkBoxes[checkBoxIndex].setOnClickListener(this::onCheckBoxClick);
                checkBoxes[checkBoxIndex].setEnabled(!vpnRunning);
                checkBoxes[checkBoxIndex].setButtonTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
            }

            TextView firstView = findViewById(R.id.S);
            TextView secondView = findViewById(R.id.R);

            // Each label shows a decoded prefix plus a stored preference; PrefsRefreshListener
            // repeats these reads after the dialog closes.
            firstView.setText(StringDecoder.decode("", "") + getPref().getString(
                    StringDecoder.decode("", ""), StringDecoder.decode("", "")));

            secondView.setText(StringDecoder.decode("", "") + getPref().getString(
                    StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            View prefsButton = findViewById(R.id.Q2);

            prefsButton.setOnClickListener(view -> showPrefsDialog(firstView, secondView, vpnRunning, view));

            // The pair is read into a local array before either field is filled. Setting field 1
            // fires its watcher, which saves a pair built from field 1 and the still unfilled
            // field 2, overwriting the stored second half; serverPair[1] still holds that half for
            // the next line.
            String[] serverPair = getConfig().getServerPair();
            editTexts[0].setText(getConfig().getProxyHost());
            editTexts[1].setText(serverPair[0]);
            editTexts[2].setText(serverPair[1]);
            editTexts[4].setText(getConfig().getHeaderKey());
            // Filling the numeric fields runs their watchers, which parse the text back and store
            // the same value; for example, a retry count of 3 is written as "3" and saved again as
            // 3.
            editTexts[5].setText(String.valueOf(getConfig().getRetryCount()));
            editTexts[6].setText(getConfig().getHeaderValue());
            editTexts[7].setText(getConfig().getProxyAuth());
            editTexts[8].setText(String.valueOf(getConfig().getLocalPort()));

            // setChecked does not invoke the OnClickListener set above, so loading the checkboxes
            // writes nothing back to the configuration.
            checkBoxes[1].setChecked(getConfig().isUdpEnabled());
            checkBoxes[2].setChecked(getConfig().isReconnect());
            checkBoxes[3].setChecked(getConfig().isProxyEnabled());
            checkBoxes[4].setChecked(getConfig().isPowerSaving());
            checkBoxes[5].setChecked(getConfig().isAppendSpace());
            checkBoxes[6].setChecked(getConfig().isSplitRouting());
            checkBoxes[7].setChecked(getConfig().isDebugMode());

            TextView rshield = findViewById(R.id.z);
            rshield.setTextColor(getConfig().getPrimaryColor());

        } catch (Exception e) {
            // The activity stays open with whatever setup finished before the failure.
            DeviceHelper.showToast(StringDecoder.decode("", ""), e.getMessage());

        }

    }
}
