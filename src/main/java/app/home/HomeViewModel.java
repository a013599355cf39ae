package app.home;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the home fragments and SliderAdapter: the menu code that a banner tap selects, whether
 * the carousel scrolls by itself, and whether the slider's touch has been released.
 */
public class HomeViewModel extends ViewModel {
    private final MutableLiveData<String> target = new MutableLiveData<>();
    private final MutableLiveData<Boolean> autoScroll = new MutableLiveData<>();
    private final MutableLiveData<Boolean> touchReleased = new MutableLiveData<>();

    public MutableLiveData<String> getTarget() {
        return target;
    }

    public void setTarget(String value) {
        target.setValue(value);
    }

    public MutableLiveData<Boolean> getAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(Boolean value) {
        autoScroll.setValue(value);
    }

    public MutableLiveData<Boolean> getTouchReleased() {
        return touchReleased;
    }

    public void setTouchReleased(Boolean value) {
        touchReleased.setValue(value);
    }
}
