package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

// View model of the server list screen
public class BaseViewModel extends AndroidViewModel {
    public BaseViewModel(Application application) {
        super(application);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
