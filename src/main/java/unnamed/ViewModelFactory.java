package unnamed;

import androidx.lifecycle.ViewModelProvider;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;

// Creates the app's view models with the running application
public final class ViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    public ViewModelFactory() {
        super(PrideVexApplication.getInstance());
    }
}
