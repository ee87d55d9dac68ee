package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

// Lazily makes ServerViewModel's background scope (cancelled in onCleared)
public final class ScopeFactory extends Lambda implements Function0 {
    public static final ScopeFactory instance = new ScopeFactory();

    public ScopeFactory() {
        super(0);
    }

    @Override
    public final CoroutineScope invoke() {
        return CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    }
}
