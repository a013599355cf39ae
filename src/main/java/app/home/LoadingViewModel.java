package app.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The shared flag that tells the home screen to read the session again. */
public class LoadingViewModel extends ViewModel {
    private final MutableLiveData<Boolean> refreshed = new MutableLiveData<>();

    public MutableLiveData<Boolean> getRefreshed() {
        return refreshed;
    }

    public void setRefreshed(Boolean value) {
        refreshed.setValue(value);
    }
}
