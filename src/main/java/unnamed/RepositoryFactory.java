package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Lazily makes ServerViewModel's ServerRepository
public final class RepositoryFactory extends Lambda implements Function0 {
    public static final RepositoryFactory instance = new RepositoryFactory();

    public RepositoryFactory() {
        super(0);
    }

    @Override
    public final ServerRepository invoke() {
        return new ServerRepository();
    }
}
