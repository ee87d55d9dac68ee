package unnamed;

import android.app.Application;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.ServersCache;
import com.belvetec.ang.util.SpeedtestUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ServerViewModel extends BaseViewModel {
    public final LazyValue mmkvLazy = StandardLazy.create(MmkvFactory.instance);

    public List profileIds = ProfileManager.instance.loadProfileIds();

    public String subscriptionFilter = "";

   public String remarksFilter = "";

    public final List serverCache = new ArrayList();

    public final LazyValue repositoryLazy = StandardLazy.create(RepositoryFactory.instance);

    public final LazyValue storageLazy = StandardLazy.create(StorageFactory.instance);

    public ServerViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, StringDecoder.decode("", ""));
    }

    @Override
    public void onCleared() {
        Job job = (Job) getStorage().getCoroutineContext().get(Job.Key);
        if (job != null) {
            JobUtils.cancelJob(job, null, 1, null);
        }
        SpeedtestUtil.INSTANCE.a();
        super.onCleared();
    }

    public final boolean importProfile(@NotNull String str, @NotNull final String str2, final boolean z) {
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(str2, StringDecoder.decode("", ""));
        if (StringMatchers.startsWith(str, StringDecoder.decode("", ""), false, 2, null) &&
            StringMatchers.startsWith(str, StringDecoder.decode("", ""), false, 2, null) &&
            StringMatchers.startsWith(str, StringDecoder.decode("", ""), false, 2, null)) {
            try {
                ProfileParser profileParser = ProfileParser.INSTANCE;
                ProfileItem profileItem = profileParser.parseProfile(str);
                if (profileItem == null) {
                    return false;
                } else {
                    profileItem.setSubscriptionId(this.subscriptionFilter);
                    ProfileManager profileManager = ProfileManager.instance;
                    String guid = profileManager.addProfile("", profileItem);
                    profileManager.bindProfile(guid, str);
                    profileManager.setGroupName(str2);
                    profileManager.setFlag(z);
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

    public final void clearAll() {
        ProfileManager.instance.clearAll();
    }

    public final void clearServers() {
        this.profileIds.clear();
        this.serverCache.clear();
        ProfileManager.instance.clearServers();
    }

    @NotNull
    public final String getSubscriptionId() {
        return this.subscriptionFilter;
    }

    public final CoroutineScope getStorage() {
        return (CoroutineScope) this.storageLazy.getValue();
    }

    public final ServerRepository getRepository() {
        return (ServerRepository) this.repositoryLazy.getValue();
    }

    public final void reloadServers() {
        this.profileIds = ProfileManager.instance.loadProfileIds();
        filterServers();
        this.getRepository().setSelectedIndex(-1);
    }

    public final synchronized void filterServers() {
        this.serverCache.clear();
        Iterator it = this.profileIds.iterator();
        while (it.hasNext()) {
            String str = (String) it.next();
            ProfileManager profileManager = ProfileManager.instance;
            ProfileItem profileItem = profileManager.getProfile(str);
            if (profileItem != null &&
                (this.subscriptionFilter.length() <= 0 || Intrinsics.areEqual(this.subscriptionFilter, profileItem.getSubscriptionId())) &&
                (this.remarksFilter.length() == 0 || StringMatchers.startsWith(profileItem.getRemarks(), this.remarksFilter, false, 2, null))) {
                this.serverCache.add(new ServersCache(str, profileItem));
            }
        }
    }
}
