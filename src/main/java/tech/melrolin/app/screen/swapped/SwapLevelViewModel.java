/*
 * Holds the slider level and the swap response LiveData shared with the face selection screen. As
 * the seek bar's progress listener, it publishes each progress value as the level, and the
 * fragment observes that level.
 */
package tech.melrolin.app.screen.swapped;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.data.SwapResponse;

public class SwapLevelViewModel extends ViewModel implements DiscreteSeekBar.OnProgressChangeListener {
    /**
     * The level has no value until the first progress change; onDoneClick treats that null like
     * level 0.
     */
    private MutableLiveData<Integer> level = new MutableLiveData<>();
    private LiveData<ApiData<SwapResponse>> swapResponseData;

    private Gson gson = new Gson();

    public LiveData<Integer> getLevel() {
        return level;
    }

    public LiveData<ApiData<SwapResponse>> getSwapResponseData() {
        return swapResponseData;
    }

    public void setSwapResponseData(LiveData<ApiData<SwapResponse>> swapResponseData) {
        // The argument must be a MutableLiveData at runtime, or this cast throws. The fragment
        // calls this in onCreate, before any getSwapResponseData call.
        this.swapResponseData = (MutableLiveData<ApiData<SwapResponse>>) swapResponseData;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Every reported change sets the level, whether or not it came from the user. setValue
        // must run on the main thread.
        level.setValue(value);
    }

    /**
     * Touch start and stop need no action here; only progress values matter.
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

}
