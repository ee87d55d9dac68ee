/*
 * Screen that lists installed apps with a checkbox on each row and stores which ones the user
 * picks, with two switches that turn app filtering and bypass of the selected apps on or off.
 * onResume starts a background thread that posts message 1 to the handler to show a spinning
 * bottom sheet, builds the adapter once through loadAppList, then posts message 2 to attach the
 * adapter, add a scroll letter index and hide the sheet. Checkbox changes and taps on app names
 * flip the InstalledApp's selected flag and call saveSelection, which rewrites the selection in
 * the config and in the default preferences.
 */
package com.belvetec.ang.util;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;
import app.pridevex.vpncore.rj5gxv2ray.activities.OpenVPNClientBase;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.StringDecoder;
import unnamed.DeviceHelper;
import unnamed.InstalledApp;
import unnamed.Logger;
import unnamed.R;

/**
 * Display a list of installed apps in your phone
 * and allow the user to select apps
 */

public class PrideVexAppManager extends OpenVPNClientBase implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {
    /**
     * Caches the child views of one inflated row so that a recycled row can be rebound without
     * further findViewById calls; it is stored as the row view's tag.
     */
    private static class ViewHolder {
        private TableLayout tableLayout;
        private CheckBox checkBox;
        private ImageView iconView;
        private TextView nameView;
    }

    private ListView listView;
    private TextView statusText;
    private TextView secondaryStatusText;
    private Button actionButton;
    private ImageView progressImage;
    private TextView letterIndexView;
    /**
     * Holds InstalledApp items filled by loadAppList; the adapter, the scroll listener and
     * saveSelection all use this same list, so list view positions match its indexes.
     */
    private ArrayList apps;
    ListAdapter adapter;
    /**
     * Set once loadAppList has built the adapter, so later onResume calls reuse the existing
     * adapter and the selected flags already held in memory instead of reloading.
     */
    private boolean listReady = false;
    private BottomSheetBehavior bottomSheet;

    /**
     * Reused set of uid names of the selected apps, which saveSelection clears and refills on
     * every change before passing it to the config and the preferences.
     */
    private Set selectedPackages = new HashSet<>();

    // Handle the list view when list view is
    // update and ready to be displayed
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent before loading and message 2 after it; any other value matches no
            // case and only reaches the base handler.
            switch (msg.what) {
                case 1: // List view of apps is being updated
                    showLoadingIndicator();
                    break;
                case 2: // List view of apps is ready
                    listView.setAdapter(adapter);
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        // Stays false until the first scroll state change, so onScroll calls made
                        // while the list first lays out do not show the letter index; once set it
                        // is never reset.
                        boolean userScrolled;
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            userScrolled = true;
                            if (scrollState == SCROLL_STATE_IDLE) {
                                letterIndexView.setVisibility(View.INVISIBLE);
                            }
                        }

                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            if (userScrolled) {
                                // firstVisibleItem indexes apps directly, so with row 12 at the
                                // top the index shows the first character of the name of
                                // apps.get(12).
                                String appName = ((InstalledApp)apps.get(firstVisibleItem)).getName();
                                if(appName!=null && appName.length()>0) letterIndexView.setText(appName.substring(0,1)); else  letterIndexView.setText(StringDecoder.decode("", ""));
                                letterIndexView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    collapseSheet();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void collapseSheet() {
        // Clears the spinner started by showLoadingIndicator before the sheet is hidden.
        if(progressImage!=null) progressImage.clearAnimation();
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onBackPressed() {
        // The sheet is hidden and the activity finished after the base back handling, matching the
        // toolbar navigation action.
        super.onBackPressed();
        collapseSheet();
        finish();
    }

    private void showLoadingIndicator() {
        TextView textView = findViewById(R.id.updateAppsText);
        textView.setText(StringDecoder.decode("", ""));
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Pivot sits at 0.37 of the parent's width and height; one full turn takes 2000 ms and
        // restarts forever until collapseSheet clears the animation.
        RotateAnimation rotate = new RotateAnimation( 0, 360, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        progressImage.startAnimation(rotate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DeviceHelper(this);
        setContentView(R.layout.apps);
        // Restore configuration
        SharedPreferences prefs = PrideVexApplication.getDefaultPrefs();
        // Set color of system status bar
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.bg_type_app));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setNavigationIcon(getConfig().isLightTheme()? R.drawable.ic_arrow_back_black: R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        actionButton = findViewById(R.id.actionButton);
        statusText = findViewById(R.id.appStatusLabel);
        secondaryStatusText = findViewById(R.id.appStatusLabelText);
        SwitchCompat appFilterSwitch = findViewById(R.id.appStatusSwitch);
        SwitchCompat bypassSwitch = findViewById(R.id.appStatusSwitchSecondary);
        letterIndexView = findViewById(R.id.letter_index);
        View bottomSheetView = findViewById(R.id.bottom_sheet);
        progressImage = findViewById(R.id.updateAppsImage);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        // The sheet starts hidden and is shown only by message 1 while the app list loads.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        View bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setBackgroundColor(getConfig().getBackgroundColor());
        progressImage.setColorFilter(getConfig().getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        letterIndexView.setBackgroundColor(getConfig().getPrimaryColor());
        statusText.setTextColor(getConfig().getForegroundColor());
        secondaryStatusText.setTextColor(getConfig().getForegroundColor());

        // Listen to actions
        toolbar.setNavigationOnClickListener(v-> {
                collapseSheet();
                finish();
        });
        // Each switch listener refreshes its label, updates the config and then stores the value
        // in the default preferences, so the screen, the running config and the saved setting stay
        // in step.
        appFilterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateAppFilterStatus(isChecked);
            getConfig().setAppFilterEnabled(isChecked);
            prefs.edit().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
        });
        bypassSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateBypassStatus(isChecked);
            getConfig().setBypassSelectedApps(isChecked);
            prefs.edit().putBoolean(StringDecoder.decode("", ""), isChecked).apply();
        });
        // The listeners are registered before these calls, so when the stored value changes the
        // switch's state the listener runs and writes that same value back.
        appFilterSwitch.setChecked(getConfig().isAppFilterEnabled());
        bypassSwitch.setChecked(getConfig().isBypassSelectedApps());
        // Tapping the label flips the switch; setChecked also fires the switch's own listener, so
        // the config and the preference receive the same value twice.
        statusText.setOnClickListener(v-> {
            if(appFilterSwitch.isChecked()) {
                appFilterSwitch.setChecked(false);
                getConfig().setAppFilterEnabled(false);
                updateAppFilterStatus(false);
                prefs.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
            } else {
                appFilterSwitch.setChecked(true);
                getConfig().setAppFilterEnabled(true);
                updateAppFilterStatus(true);
                prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
            }
        });
        // Same toggle for the bypass label and switch as for the filter label above.
        secondaryStatusText.setOnClickListener(v-> {
            if(bypassSwitch.isChecked()) {
                bypassSwitch.setChecked(false);
                getConfig().setBypassSelectedApps(false);
                updateBypassStatus(false);
                prefs.edit().putBoolean(StringDecoder.decode("", ""), false).apply();
            } else {
                bypassSwitch.setChecked(true);
                getConfig().setBypassSelectedApps(true);
                updateBypassStatus(true);
                prefs.edit().putBoolean(StringDecoder.decode("", ""), true).apply();
            }
        });
    }

    /**
     * Returns the icon of the single package that owns the uid. For a null result, zero packages
     * or several packages sharing the uid, and for any lookup failure, the app's default icon
     * drawable is returned instead.
     */
    public Drawable getAppIcon(int uid) {
        PackageManager packageManager = getPackageManager();
        Drawable defaultIcon = getResources().getDrawable(R.drawable.icon);
        String[] packages = packageManager.getPackagesForUid(uid);
        if (null == packages || 1 != packages.length)
            return defaultIcon;
        try {
            return packageManager.getApplicationIcon(packageManager.getApplicationInfo(packages[0], 0));
        } catch (Exception e) {
            return defaultIcon;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        updateAppFilterStatus(getConfig().isAppFilterEnabled());
        updateBypassStatus(getConfig().isBypassSelectedApps());
        // Load apps in a separate thread
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                listView = findViewById(R.id.apps_list);
                // The app list is built only on the first resume; later resumes just post both
                // messages again with the existing adapter.
                if (!listReady) {
                    loadAppList();
                }
                handler.sendEmptyMessage(2);
            }
        }.start();

    }

    /**
     * With filtering off the action button is shown; with it on the button is removed from the
     * layout.
     */
    private void updateAppFilterStatus(boolean isChecked) {
        if (!isChecked) {
            statusText.setText(StringDecoder.decode("", ""));
            actionButton.setVisibility(View.VISIBLE);
        } else {
            statusText.setText(StringDecoder.decode("", ""));
            actionButton.setVisibility(View.GONE);
        }
    }

    private void updateBypassStatus(boolean isChecked) {
        if (isChecked) {
            secondaryStatusText.setText(StringDecoder.decode("", ""));
        } else {
            secondaryStatusText.setText(StringDecoder.decode("", ""));
        }
    }

    private void loadAppList() {
        // Loads the installed apps using the default preferences; the result backs both the
        // adapter and saveSelection.
        apps = InstalledApp.loadInstalledApps(this, PrideVexApplication.getDefaultPrefs());
        LayoutInflater inflater = LayoutInflater.from(this);
        adapter = new ArrayAdapter(this, R.layout.apps_item, R.id.app_name, apps) {
            @Override
            public View getView(int i, View view, final ViewGroup viewGroup) {
                ViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.apps_item, viewGroup, false);
                    holder = new ViewHolder();
                    holder.tableLayout = view.findViewById(R.id.checkBoxTable);
                    holder.iconView = view.findViewById(R.id.app_icon);
                    holder.checkBox = view.findViewById(R.id.app_chk);
                    holder.nameView = view.findViewById(R.id.app_name);
                    holder.nameView.setTextColor(getConfig().getForegroundColor());
                    holder.nameView.setOnClickListener(PrideVexAppManager.this);
                    view.setTag(holder);
                    // The activity itself handles checkbox changes and name taps; these listeners
                    // are attached once per inflated row and kept when the row is recycled.
                    holder.checkBox.setOnCheckedChangeListener(PrideVexAppManager.this);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                InstalledApp app = (InstalledApp)apps.get(i);
                holder.iconView.setTag(app.getUid());
                holder.iconView.setImageDrawable(getAppIcon(app.getUid()));
                holder.nameView.setText(app.getName());
                // The tag is set before setChecked, so the onCheckedChanged call that setChecked
                // may trigger reads this row's app rather than the app last bound to a recycled
                // view.
                holder.checkBox.setTag(app);
                holder.checkBox.setChecked(app.isSelected());
                // Tagging the name view with its checkbox lets onClick reach the app through two
                // tag lookups: name view to checkbox to InstalledApp.
                holder.nameView.setTag(holder.checkBox);
                // Rows whose app name is empty hide their checkbox table.
                holder.tableLayout.setVisibility(app.getName().isEmpty() ? View.GONE : View.VISIBLE);
                return view;
            }
        };
        listReady = true;
    }

    /**
     * Writes the uid names of all selected apps twice under separate preference keys: once joined
     * into one string with a separator after each name, once as a string set; the config gets the
     * set. Before loading, apps is null and nothing is written. Any exception is logged and the
     * save is dropped.
     */
    private void saveSelection() {
        try {
            if (apps != null) {
                if (selectedPackages != null) {
                    selectedPackages.clear();
                }
                SharedPreferences.Editor prefEdit = PrideVexApplication.getDefaultPrefs().edit();
                StringBuilder excluded = new StringBuilder();
                for (InstalledApp app : (ArrayList<InstalledApp>) apps) {
                    if (app.isSelected()) {
                        excluded.append(app.getUidName()).append(StringDecoder.decode("", ""));
                        selectedPackages.add(app.getUidName());
                    }
                }
                getConfig().setHiddenApps(selectedPackages);
                prefEdit.putString(StringDecoder.decode("", ""), excluded.toString()).apply();
                prefEdit.putStringSet(StringDecoder.decode("", ""), selectedPackages).apply();
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A checkbox without an app tag leaves every flag unchanged, but the selection is still
        // saved.
        InstalledApp app = (InstalledApp) (compoundButton.getTag());
        if (null != app)
            app.setSelected(isChecked);
        saveSelection();
    }

    @Override
    public void onClick(View v) {
        // The name view's tag is its row's checkbox; setting the checkbox to the new flag fires
        // onCheckedChanged, which saves once, before the save below runs again.
        CheckBox checkBox = (CheckBox)v.getTag();
        InstalledApp app = (InstalledApp) checkBox.getTag();
        if (null != app) {
            app.setSelected(!app.isSelected());
            checkBox.setChecked(app.isSelected());
        }
        saveSelection();
    }
}
