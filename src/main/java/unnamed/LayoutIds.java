package unnamed;

// Layouts (R.layout)
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int activityDns = R.layout.activity_dns;
    public static final int activityWeb = R.layout.activity_web;
    public static final int activity_config_spinner = R.layout.activity_config_spinner;
    public static final int activity_wifi_tethering = R.layout.activity_wifi_tethering;
    public static final int apps = R.layout.apps;
    public static final int apps_item = R.layout.apps_item;
    public static final int asset_form_dialog = R.layout.asset_form_dialog;
    public static final int dialog_config_edit = R.layout.dialog_config_edit;
    public static final int dialog_import = R.layout.dialog_import;
    public static final int dialog_info = R.layout.dialog_info;
    public static final int item_config = R.layout.item_config;
    public static final int list_item = R.layout.list_item;
    public static final int log_item = R.layout.log_item;
    public static final int c = R.layout.activity_advance_settings;
}
