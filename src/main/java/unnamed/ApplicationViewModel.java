package unnamed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

// View model tied to the application (settings sync)
public class ApplicationViewModel extends AndroidViewModel {
    public ApplicationViewModel(Application application) {
        super(application);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
