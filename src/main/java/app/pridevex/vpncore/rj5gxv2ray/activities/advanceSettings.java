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
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.ResIds;
import unnamed.StringDecoder;

public class advanceSettings extends OpenVPNClientBase {

    public int rowIndex = 0, checkBoxIndex = 0, editIndex = 0;
    public int layoutIndex = 0;
    public final CheckBox[] checkBoxes = new CheckBox[10];
    public final View[] rows = new View[13];
    public final EditText[] editTexts = new EditText[9];
    public final com.google.android.material.textfield.TextInputLayout[] textInputLayouts = new com.google.android.material.textfield.TextInputLayout[9];

    public final boolean invert(boolean value) {
        return !value;
    }

    public final void onRowClick(boolean dontCall, View view) {
        if (view.getId() == IdRes.B4) {
            if (!dontCall) {
                checkBoxes[1].setChecked(invert(checkBoxes[1].isChecked()));
            }
            getConfig().setUdpEnabled(checkBoxes[1].isChecked());
        } else if (view.getId() == IdRes.C4) {
            if (!dontCall) {
                checkBoxes[2].setChecked(invert(checkBoxes[2].isChecked()));
            }
            getConfig().setReconnect(checkBoxes[2].isChecked());
        } else if (view.getId() == IdRes.D4) {
            if (!dontCall) {
                checkBoxes[3].setChecked(invert(checkBoxes[3].isChecked()));
            }
            getConfig().setProxyEnabled(checkBoxes[3].isChecked());
        } else if (view.getId() == IdRes.E4) {
            if (!dontCall) {
                checkBoxes[4].setChecked(invert(checkBoxes[4].isChecked()));
            }
            getConfig().setPowerSaving(checkBoxes[4].isChecked());
        } else if (view.getId() == IdRes.F4) {
            if (!dontCall) {
                checkBoxes[5].setChecked(invert(checkBoxes[5].isChecked()));
            }
            getConfig().setAppendSpace(checkBoxes[5].isChecked());
        }
    }

    public final void onCheckBoxClick(View view) {
        if (view.getId() == IdRes.d0) {
            getConfig().setUdpEnabled(checkBoxes[1].isChecked());
        } else if (view.getId() == IdRes.e0) {
            getConfig().setReconnect(checkBoxes[2].isChecked());
        } else if (view.getId() == IdRes.f0) {
            getConfig().setProxyEnabled(checkBoxes[3].isChecked());
        } else if (view.getId() == IdRes.g0) {
            getConfig().setPowerSaving(checkBoxes[4].isChecked());
        } else if (view.getId() == IdRes.h0) {
            getConfig().setAppendSpace(checkBoxes[5].isChecked());
        } else if (view.getId() == IdRes.i0) {
            getConfig().setSplitRouting(checkBoxes[6].isChecked());
        } else if (view.getId() == IdRes.j0) {
            getConfig().setDebugMode(checkBoxes[7].isChecked());
        }
    }

    public final void showPrefsDialog(TextView finalRH, TextView finalRB, boolean isConnected, View view) {
        CredentialsDialog cd = new CredentialsDialog(this);
        cd.setCallback(new PrefsRefreshListener(
                advanceSettings.this, finalRH, finalRB));
        if (!isConnected) {
            cd.show();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(advanceSettings.this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());
        setContentView(LayoutIds.c);
        Toolbar toolbar = findViewById(IdRes.q5);
        toolbar.setTitle(resString(ResIds.b));
        toolbar.setSubtitle(StringDecoder.a("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setTitleTextColor((getConfig().isAutoDetect() ? Color.BLACK : Color.WHITE));
        toolbar.setSubtitleTextColor((getConfig().isAutoDetect() ? Color.BLACK : Color.WHITE));
        toolbar.setNavigationIcon((getConfig().isAutoDetect() ? DrawableRes.b : DrawableRes.c));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> advanceSettings.this.finish());

        try {
            int[] rowInts = {IdRes.y4, IdRes.B4, IdRes.C4, IdRes.D4, IdRes.E4, IdRes.F4, IdRes.G4, IdRes.H4, IdRes.I4, IdRes.z4, IdRes.A4};
            int[] checkInts = {IdRes.c0, IdRes.d0, IdRes.e0, IdRes.f0, IdRes.g0, IdRes.h0, IdRes.i0, IdRes.j0, IdRes.k0};
            int[] inputInts = {IdRes.M0, IdRes.N0, IdRes.O0, IdRes.P0, IdRes.Q0, IdRes.R0, IdRes.S0, IdRes.T0, IdRes.U0};
            int[] editInts = {IdRes.J4, IdRes.K4, IdRes.L4, IdRes.M4, IdRes.N4, IdRes.O4, IdRes.P4, IdRes.Q4, IdRes.r0};
            boolean dontCall = Logger.j();
            //setting text size and enable
            for (editIndex = 0; editIndex < editTexts.length; editIndex++) {
                editTexts[editIndex] = findViewById(editInts[editIndex]);
                editTexts[editIndex].setEnabled(!dontCall);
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
                    String str0 = editTexts[0].getText().toString().trim();
                    getConfig().setProxyHost(str0);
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
                    String str0 = editTexts[1].getText().toString().trim();
                    String str1 = editTexts[2].getText().toString().trim();
                    getConfig().setLimit(str0 + StringDecoder.a("", "") + str1);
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
                    String str0 = editTexts[1].getText().toString().trim();
                    String str1 = editTexts[2].getText().toString().trim();
                    getConfig().setLimit(str0 + StringDecoder.a("", "") + str1);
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
                    getConfig().setRetryCount(Integer.parseInt(str.isEmpty() ? StringDecoder.a("", "") : str));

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
                    getConfig().setLocalPort(Integer.parseInt(str.isEmpty() ? StringDecoder.a("", "") : str));

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            for (rowIndex = 0; rowIndex < rows.length - 2; rowIndex++) {
                rows[rowIndex] = findViewById(rowInts[rowIndex]);
                rows[rowIndex].setOnClickListener(view -> onRowClick(dontCall, view));

            }
            for (checkBoxIndex = 0; checkBoxIndex < checkBoxes.length - 1; checkBoxIndex++) {
                checkBoxes[checkBoxIndex] = findViewById(checkInts[checkBoxIndex]);
                checkBoxes[checkBoxIndex].setOnClickListener(advanceSettings.this::onCheckBoxClick);
                checkBoxes[checkBoxIndex].setEnabled(!dontCall);
                checkBoxes[checkBoxIndex].setButtonTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
            }

            TextView rh = findViewById(IdRes.S);
            TextView rb = findViewById(IdRes.R);

            rh.setText(StringDecoder.a("", "") + getPref().getString(
                    StringDecoder.a("", ""), StringDecoder.a("", "")));

            rb.setText(StringDecoder.a("", "") + getPref().getString(
                    StringDecoder.a("", ""), StringDecoder.a("", "")));
            View prefsButton = findViewById(IdRes.Q2);

            prefsButton.setOnClickListener(view -> showPrefsDialog(rh, rb, dontCall, view));

            String[] values = getConfig().getServerPair();
            editTexts[0].setText(getConfig().getProxyHost());
            editTexts[1].setText(values[0]);
            editTexts[2].setText(values[1]);
            editTexts[4].setText(getConfig().getHeaderKey());
            editTexts[5].setText(String.valueOf(getConfig().getRetryCount()));
            editTexts[6].setText(getConfig().getHeaderValue());
            editTexts[7].setText(getConfig().getProxyAuth());
            editTexts[8].setText(String.valueOf(getConfig().getLocalPort()));

            checkBoxes[1].setChecked(getConfig().isUdpEnabledFlag());
            checkBoxes[2].setChecked(getConfig().isReconnect());
            checkBoxes[3].setChecked(getConfig().isProxyEnabled());
            checkBoxes[4].setChecked(getConfig().isPowerSaving());
            checkBoxes[5].setChecked(getConfig().isAppendSpace());
            checkBoxes[6].setChecked(getConfig().isSplitRouting());
            checkBoxes[7].setChecked(getConfig().isDebugMode());

            TextView rshield = findViewById(IdRes.z);
            rshield.setTextColor(getConfig().getPrimaryColor());

        } catch (Exception e) {
            DeviceHelper.showToast(StringDecoder.a("", ""), e.getMessage());

        }

    }
}
