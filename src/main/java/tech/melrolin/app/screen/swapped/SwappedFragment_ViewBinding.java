/*
 * Connects a SwappedFragment to the views of its inflated layout and later undoes that link. The
 * constructor looks up each view by id from the source view and stores it in the fragment's
 * fields. It also forwards touch, checked-change and click events to the fragment's handler
 * methods, and fills four fragment fields from resources. It keeps its own reference to each view
 * that got a listener so unbind can detach those listeners; unbind works once, and afterwards the
 * fragment's view fields are null.
 */
package tech.melrolin.app.screen.swapped;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class SwappedFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value here marks the bindings as already
   * cleared.
   */
  private SwappedFragment target;

  /**
   * Each view field below holds a view that got a listener, kept only so unbind can detach it;
   * buttonDone and buttonShare live only here because the fragment has no field for them.
   */
  private View viewButtonDone;

  private View viewButtonRemoveWatermark;

  private View viewButtonLevel;

  private View viewButtonMeme;

  private View viewIconInfo;

  private View viewImageView;

  private View viewSwitchPrivacy;

  private View viewButtonShare;

  public SwappedFragment_ViewBinding(final SwappedFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequired call fails with an exception naming the quoted field or method if the id
    // is absent from the layout, so a layout without one of these ids breaks binding here rather
    // than leaving a null field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swappedContainer = Utils.findRequiredViewAsType(source, R.id.swappedImageContainer, "field 'swappedContainer'", CustomRoundRectView.class);
    target.sliderThumb = Utils.findRequiredView(source, R.id.sliderThumb, "field 'sliderThumb'");
    // One lookup serves both the imageView field and its touch handler; the cast to ImageView is
    // done separately so a wrong type is reported against the field.
    view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'onTouch'");
    target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", ImageView.class);
    viewImageView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Whatever the fragment's onTouch returns goes back to the framework, so returning true
        // there consumes the gesture.
        return target.onTouch(v, event);
      }
    });
    target.imageViewOriginal = Utils.findRequiredViewAsType(source, R.id.imageViewOriginal, "field 'imageViewOriginal'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.switchPrivacy, "field 'switchPrivacy' and method 'onPrivacySwitchToggled'");
    target.switchPrivacy = Utils.castView(view, R.id.switchPrivacy, "field 'switchPrivacy'", SwitchCompat.class);
    viewSwitchPrivacy = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        target.onPrivacySwitchToggled(button, checked);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonRemoveWatermark, "field 'buttonRemoveWatermark' and method 'onRemoveWatermarkClick'");
    target.buttonRemoveWatermark = view;
    viewButtonRemoveWatermark = view;
    // The debouncing listener ignores a click that follows another too closely, so a quick double
    // tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveWatermarkClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonLevel, "field 'buttonLevel' and method 'onLevelClick'");
    target.buttonLevel = view;
    viewButtonLevel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLevelClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonMeme, "field 'buttonMeme' and method 'onMemeClick'");
    target.buttonMeme = view;
    viewButtonMeme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMemeClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iconInfo, "field 'iconInfo' and method 'onIconInfoClick'");
    target.iconInfo = view;
    viewIconInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIconInfoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDone, "method 'onDoneClick'");
    viewButtonDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonShare, "method 'onShareClick'");
    viewButtonShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareClick(v);
      }
    });

    // Resource values are read once, at bind time, from the source view's context: a color int,
    // the slider width as a float pixel dimension, and the tooltip corner radius rounded to whole
    // pixels by getDimensionPixelSize.
    Context _context = source.getContext();
    Resources _resources = _context.getResources();
    target.reflectBlueColor = ContextCompat.getColor(_context, R.color.reflectBlue);
    target.swappedSliderWidth = _resources.getDimension(R.dimen.width_swapped_slider);
    target.tooltipCornerRadius = _resources.getDimensionPixelSize(R.dimen.radius_tooltip_corner);
    target.hashtag = _resources.getString(R.string.share_hashtag);
  }

  @Override
  public void unbind() {
    SwappedFragment target = this.target;
    // A second unbind call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.swappedContainer = null;
    target.sliderThumb = null;
    target.imageView = null;
    target.imageViewOriginal = null;
    target.switchPrivacy = null;
    target.buttonRemoveWatermark = null;
    target.buttonLevel = null;
    target.buttonMeme = null;
    target.iconInfo = null;

    // Removing each listener drops the anonymous listener objects, which capture the fragment, so
    // the views no longer keep the fragment reachable.
    viewImageView.setOnTouchListener(null);
    viewImageView = null;
    ((CompoundButton) viewSwitchPrivacy).setOnCheckedChangeListener(null);
    viewSwitchPrivacy = null;
    viewButtonRemoveWatermark.setOnClickListener(null);
    viewButtonRemoveWatermark = null;
    viewButtonLevel.setOnClickListener(null);
    viewButtonLevel = null;
    viewButtonMeme.setOnClickListener(null);
    viewButtonMeme = null;
    viewIconInfo.setOnClickListener(null);
    viewIconInfo = null;
    viewButtonDone.setOnClickListener(null);
    viewButtonDone = null;
    viewButtonShare.setOnClickListener(null);
    viewButtonShare = null;
  }
}
