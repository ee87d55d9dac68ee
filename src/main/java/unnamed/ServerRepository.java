package unnamed;

import androidx.lifecycle.MutableLiveData;

// "Server list changed" signal of ServerViewModel: the selected position, -1 for a full reload
public final class ServerRepository extends MutableLiveData<Integer> {
    public final void setSelectedIndex(int index) {
        postValue(index);
    }
}
