package unnamed;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Lazily makes ServerViewModel's "server list changed" signal: the selected position, -1 for a full reload
public final class RepositoryFactory extends Lambda implements Function0 {
    public static final RepositoryFactory instance = new RepositoryFactory();

    public RepositoryFactory() {
        super(0);
    }

    @Override
    public final MutableLiveData<Integer> invoke() {
        return new MutableLiveData<>();
    }
}
