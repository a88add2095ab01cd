// Stand-in for the discrete seek bar (not served here): a SeekBar from min to max with a label
// that shows the value through the numeric transformer and the indicator format.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * A LinearLayout wrapping a platform SeekBar and an always-shown TextView, whereas the library
 * draws its own View with a popup indicator shown while dragging.
 */
public class DiscreteSeekBar extends LinearLayout {

    /**
     * Only transform is kept; the library's NumericTransformer also has transformToString and
     * useStringTransform, which this stub lacks.
     */
    public abstract static class NumericTransformer {
        public abstract int transform(int value);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final SeekBar seekBar;
    private final TextView indicator;
    private int min;
    private int max = 100;
    private String indicatorFormat = "%d";
    private NumericTransformer transformer;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new TextView(context);
        seekBar = new SeekBar(context);
        addView(indicator);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showIndicator();
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, getProgress(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setMin(int min) {
        this.min = min;
        seekBar.setMax(max - min);
    }

    public void setMax(int max) {
        this.max = max;
        seekBar.setMax(max - min);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return seekBar.getProgress() + min;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress - min);
        showIndicator();
    }

    public void setIndicatorFormatter(String format) {
        indicatorFormat = format;
        showIndicator();
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.transformer = transformer;
        showIndicator();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private void showIndicator() {
        int value = transformer != null ? transformer.transform(getProgress()) : getProgress();
        indicator.setText(String.format(Locale.ROOT, indicatorFormat, value));
    }
}
