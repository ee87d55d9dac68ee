package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

// Creates view models through their no-argument constructors
public final class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return super.create(modelClass);
    }
}
