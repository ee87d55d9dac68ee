/*
 * Holds the server list for a screen. profileIds is the ordered list of stored profile GUIDs from
 * ProfileStore, and serverCache is the visible subset that filterServers builds using
 * subscriptionFilter and remarksFilter. importProfile parses one config line, saves it through
 * ProfileStore and prepends it to both lists. reloadServers reloads the ids, refilters them and
 * posts -1 to the repository LiveData. The MMKV store, the LiveData and the coroutine scope are
 * each created lazily on first access.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;
import kotlin.Lazy;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScope;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.ServersCache;
import com.belvetec.ang.util.SpeedtestUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ServerViewModel extends AndroidViewModel {
    public final Lazy mmkvLazy = LazyKt.lazy(MmkvFactory.INSTANCE);

    public List profileIds = ProfileStore.INSTANCE.loadProfileIds();

    public String subscriptionFilter = "";

   public String remarksFilter = "";

    public final List serverCache = new ArrayList();

    public final Lazy repositoryLazy = LazyKt.lazy(RepositoryFactory.instance);

    public final Lazy scopeLazy = LazyKt.lazy(ScopeFactory.instance);

    public ServerViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, StringDecoder.decode("", ""));
    }

    @Override
    public void onCleared() {
        // Calling getScope here creates the scope if it was never used. Its Job, if any, is
        // cancelled so launched coroutines stop, and then the speedtest sockets are closed before
        // the base cleanup.
        Job job = (Job) getScope().getCoroutineContext().get(Job.Key);
        if (job != null) {
            job.cancel(null);
        }
        SpeedtestUtil.INSTANCE.closeAllTcpSockets();
        super.onCleared();
    }

    public final boolean importProfile(@NotNull String config, @NotNull final String groupFilter, final boolean cacheProfiles) {
        Intrinsics.checkNotNullParameter(config, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(groupFilter, StringDecoder.decode("", ""));
        // The config must start with each of three prefixes; otherwise nothing is parsed and false
        // is returned.
        if (StringsKt.startsWith(config, StringDecoder.decode("", ""), false) &&
            StringsKt.startsWith(config, StringDecoder.decode("", ""), false) &&
            StringsKt.startsWith(config, StringDecoder.decode("", ""), false)) {
            try {
                ProfileItem profileItem = ProfileParser.INSTANCE.parseProfile(config);
                if (profileItem == null) {
                    return false;
                } else {
                    // The new profile is tagged with the current subscription filter, so it still
                    // matches that filter in a later filterServers.
                    profileItem.setSubscriptionId(this.subscriptionFilter);
                    ProfileStore profileStore = ProfileStore.INSTANCE;
                    // An empty guid is passed in and saveProfile returns the GUID, which then keys
                    // the raw config and both list entries.
                    String guid = profileStore.saveProfile("", profileItem);
                    profileStore.putRaw(guid, config);
                    profileStore.setFilter(groupFilter);
                    profileStore.setFlag(cacheProfiles);
                    // The profile is inserted at index 0 in both lists, so the newest appears
                    // first without refiltering. It is added to serverCache even if remarksFilter
                    // would exclude it.
                    this.profileIds.add(0, guid);
                    this.serverCache.add(0, new ServersCache(guid, profileItem));
                    return true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the stored profiles are cleared. profileIds and serverCache keep their entries until
     * reloadServers or clearServers runs.
     */
    public final void clearAll() {
        ProfileStore.INSTANCE.clearAll();
    }

    public final void clearServers() {
        this.profileIds.clear();
        this.serverCache.clear();
        ProfileStore.INSTANCE.clearAll();
    }

    @NotNull
    public final String getSubscriptionId() {
        return this.subscriptionFilter;
    }

    public final CoroutineScope getScope() {
        return (CoroutineScope) this.scopeLazy.getValue();
    }

    public final MutableLiveData<Integer> getRepository() {
        return (MutableLiveData<Integer>) this.repositoryLazy.getValue();
    }

    public final void reloadServers() {
        this.profileIds = ProfileStore.INSTANCE.loadProfileIds();
        filterServers();
        this.getRepository().postValue(-1);
    }

    /**
     * synchronized keeps two calls from rebuilding serverCache at the same time.
     */
    public final synchronized void filterServers() {
        this.serverCache.clear();
        Iterator it = this.profileIds.iterator();
        while (it.hasNext()) {
            String guid = (String) it.next();
            // Ids whose profile no longer loads are skipped but stay in profileIds.
            ProfileItem profileItem = ProfileStore.INSTANCE.getProfile(guid);
            if (profileItem != null &&
                (this.subscriptionFilter.length() <= 0 || Intrinsics.areEqual(this.subscriptionFilter, profileItem.getSubscriptionId())) &&
                (this.remarksFilter.length() == 0 || StringsKt.startsWith(profileItem.getRemarks(), this.remarksFilter, false))) {
                this.serverCache.add(new ServersCache(guid, profileItem));
            }
        }
    }
}
