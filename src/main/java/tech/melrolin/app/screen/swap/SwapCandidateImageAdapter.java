/*
 * Feeds a RecyclerView with ImageInfo items, loading each thumbnail through Glide and highlighting
 * the row whose imagePath matches what an optional supplier returns. Options are set through the
 * chained with... methods before the adapter is used, and lists arrive through submitList, with
 * rows matched by imagePath. A row click re-binds the old and new selected rows with a
 * selection-only payload, which bind handles without reloading the image, and then reports the
 * item to the Listener. A long press opens a popup, also inflated from item_image, that vibrates
 * and shows the image larger at its own aspect ratio.
 */
package tech.melrolin.app.screen.swap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Supplier;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.util.Collections;
import java.util.List;

import rm.com.longpresspopup.LongPressPopup;
import rm.com.longpresspopup.LongPressPopupBuilder;
import rm.com.longpresspopup.PopupInflaterListener;
import rm.com.longpresspopup.PopupStateListener;

import tech.melrolin.app.R;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.util.GlideRequests;
import tech.melrolin.app.util.SimpleDiffCallback;

public class SwapCandidateImageAdapter extends ListAdapter<ImageInfo, SwapCandidateImageAdapter.ViewHolder> {

    /**
     * Marker payloads compared by identity in bind. SELECTION_PAYLOAD makes bind stop after
     * updating the selection box. ENABLED_PAYLOAD is not checked, so it gets a full rebind.
     */
    private static final Object SELECTION_PAYLOAD = new Object();
    private static final Object ENABLED_PAYLOAD = new Object();
    private GlideRequests glide;
    private Listener listener;
    private boolean adjustRatio = true;
    /**
     * Adapter position of the highlighted row, or -1 when none is known. Clicks write it, and so
     * does bind when the supplier's image matches.
     */
    private int selectedPos = -1;
    /**
     * When null, clicks don't move the selection and bind hides the box on enabled rows.
     */
    private Supplier<ImageInfo> selectedImageSupplier;
    private boolean isEnabled = true;
    /**
     * Zero means the default item_image layout is inflated.
     */
    private int itemResIdOverride;

    public SwapCandidateImageAdapter(GlideRequests glide) {
        // Items are identified by comparing their imagePath, which the list diff uses to match old
        // and new rows.
        super(new SimpleDiffCallback<ImageInfo>((i1, i2) -> i1.imagePath.compareTo(i2.imagePath)));
        this.glide = glide;
    }

    public SwapCandidateImageAdapter withListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public SwapCandidateImageAdapter adjustRatio(boolean adjustRatio) {
        this.adjustRatio = adjustRatio;
        return this;
    }

    public SwapCandidateImageAdapter withSelectedImageSupplier(Supplier<ImageInfo> selectedImageSupplier) {
        this.selectedImageSupplier = selectedImageSupplier;
        return this;
    }

    public SwapCandidateImageAdapter withItemResIdOverride(int itemResId) {
        this.itemResIdOverride = itemResId;
        return this;
    }

    /**
     * Rebinds every row so each picks up the new state. Since bind only stops early on
     * SELECTION_PAYLOAD, this also restarts each visible image load.
     */
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
        notifyItemRangeChanged(0, getItemCount(), ENABLED_PAYLOAD);
    }

    /**
     * Refreshes only the row at selectedPos, and uses the selection payload so its image isn't
     * reloaded.
     */
    public void updateSelection() {
        notifyItemChanged(selectedPos, SELECTION_PAYLOAD);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the layout's params resolve.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemResIdOverride == 0 ? R.layout.item_image : itemResIdOverride, parent, false));
    }

    /**
     * Callers holding a plain RecyclerView.ViewHolder can use this; holders of other types are
     * ignored.
     */
    public void onBindGenericViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof ViewHolder) {
            onBindViewHolder((ViewHolder) holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An empty payload list makes bind take its full path, including the image load.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        holder.bind(position, payloads);
    }

    public void onGenericViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ViewHolder) {
            onViewRecycled((ViewHolder) holder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // imageView is null for layouts without R.id.imageView. Otherwise the pending Glide
        // request is cleared, so a late result can't land in the reused view.
        if (holder.imageView != null) {
            glide.clear(holder.imageView);
        }
        // With item null, a load that bind posted earlier sees a mismatch and does nothing.
        holder.item = null;
    }

    public interface Listener {
        void onImageClick(ImageInfo imageInfo);
    }

    /**
     * Holds one row's views and its current item, and serves as the long-press popup's inflation
     * and state listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements PopupStateListener, PopupInflaterListener {

        private LongPressPopup popup;
        private ImageInfo item;
        private ImageView imageView;
        private View selectionBox;

        @Override
        public void onPopupDismiss(String popupTag) {
        }

        @Override
        public void onViewInflated(String popupTag, View root) {
        }

        @Override
        public void onPopupShow(String popupTag) {
            // Runs each time the popup appears. It gives a 75 ms vibration, using VibrationEffect
            // from API 26 and the older millisecond overload below that.
            Vibrator vibrator = (Vibrator)popup.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(75, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(75);
            }
            // The popup's first child is the RoundRectView wrapper. Its margins are zeroed and all
            // four corners get the imagePreviewCornerRadius dimension.
            RoundRectView popupImageViewWrapper = (RoundRectView) ((ViewGroup)popup.getPopupView()).getChildAt(0);
            ConstraintLayout.LayoutParams popupImageViewWrapperLayoutParams = (ConstraintLayout.LayoutParams) popupImageViewWrapper.getLayoutParams();
            popupImageViewWrapperLayoutParams.bottomMargin = 0;
            popupImageViewWrapperLayoutParams.setMarginStart(0);
            popupImageViewWrapperLayoutParams.setMarginEnd(0);
            final float radius = (float) popupImageViewWrapper.getResources().getDimensionPixelSize(R.dimen.imagePreviewCornerRadius);
            popupImageViewWrapper.setTopLeftRadius(radius);
            popupImageViewWrapper.setTopRightRadius(radius);
            popupImageViewWrapper.setBottomLeftRadius(radius);
            popupImageViewWrapper.setBottomRightRadius(radius);
            // Same rule as bind: a known size of 1200 by 800 gives "1200:800", and if either is 0
            // the ratio falls back to "1:1".
            popupImageViewWrapperLayoutParams.dimensionRatio = (item.getKnownWidth() != 0 && item.getKnownHeight() != 0)
                    ? item.getKnownWidth() + ":" + item.getKnownHeight()
                    : "1:1";
            // The row's current thumbnail is the placeholder while the image loads with
            // centerInside, which fits the whole image without cropping.
            glide.load(item.imagePath)
                    .centerInside()
                    .placeholder(imageView.getDrawable())
                    .into((ImageView) popup.getPopupView().findViewById(R.id.imageView));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            // Layouts without R.id.imageView get no click handler, selection box or popup.
            if (imageView == null) {
                return;
            }
            selectionBox = itemView.findViewById(R.id.selectionBox);
            itemView.setOnClickListener(v -> {
                if (selectedImageSupplier != null) {
                    // The previously selected row is rebound first, then the clicked row is
                    // recorded and rebound, both with the selection payload. Whether a box then
                    // shows still depends on what the supplier returns at bind time.
                    // getAdapterPosition gives -1 for a row being removed, which skips the second
                    // notify.
                    if (selectedPos != -1) {
                        notifyItemChanged(selectedPos, SELECTION_PAYLOAD);
                    }
                    selectedPos = getAdapterPosition();
                    if (selectedPos != -1) {
                        notifyItemChanged(selectedPos, SELECTION_PAYLOAD);
                    }
                }
                if (listener != null) {
                    listener.onImageClick(item);
                }
            });
            // The popup targets the whole row and inflates item_image with this holder as
            // listener. register attaches the long-press handling.
            popup = new LongPressPopupBuilder(itemView.getContext())
                    .setTarget(itemView)
                    .setPopupView(R.layout.item_image, this)
                    .setPopupListener(this)
                    .build();
            popup.register();
        }

        void bind(int position, @NonNull List<Object> payloads) {
            // item is stored so that the click, the popup and the posted load all use the row's
            // current ImageInfo.
            item = getItem(position);
            if (item == null) {
                return;
            }
            // A disabled row ignores clicks and shows its selection box. An enabled row shows the
            // box only when it matches the supplier, and that row's position goes into
            // selectedPos.
            itemView.setEnabled(isEnabled);
            if (selectionBox != null) {
                selectionBox.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
            }
            if (isEnabled && selectionBox != null) {
                // The supplier is queried afresh for each check. A null supplier, a null image or
                // a null path all count as no match.
                if (selectedImageSupplier != null && selectedImageSupplier.get() != null && selectedImageSupplier.get().imagePath != null && selectedImageSupplier.get().imagePath.equals(item.imagePath)) {
                    selectedPos = getAdapterPosition();
                    selectionBox.setVisibility(View.VISIBLE);
                } else {
                    selectionBox.setVisibility(View.GONE);
                }
            }
            // A selection-only rebind ends here, leaving the ratio and the loaded image unchanged.
            if (payloads.contains(SELECTION_PAYLOAD)) {
                return;
            }
            if (adjustRatio) {
                // The ratio is set on the image's parent, which must sit in a ConstraintLayout.
                // For example, 1080 by 1920 gives "1080:1920", and a zero in either gives "1:1".
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ((View) imageView.getParent()).getLayoutParams();
                layoutParams.dimensionRatio = (item.getKnownWidth() != 0 && item.getKnownHeight() != 0) ? (item.getKnownWidth() + ":" + item.getKnownHeight()) : "1:1";
            }

            // The load is posted after a layout request, so it runs once the new ratio has been
            // applied. current captures the item, so a row that is rebound or recycled in between
            // drops the stale load.
            imageView.requestLayout();
            ImageInfo current = item;
            imageView.post(() -> {
                if (current != item) {
                    return;
                }
                // A colour placeholder shows while loading. On failure, a sad-face icon inset by
                // 50 pixels is shown through ScaleErrorImageViewTarget.
                glide.load(item.imagePath)
                        .placeholder(R.color.reflectPlaceholder)
                        .error(new InsetDrawable(AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_face_sad), 50))
                        .centerCrop()
                        .into(SwapCandidateImageAdapter.ScaleErrorImageViewTarget.errorCenter(imageView));
            });

        }
    }

    /**
     * Glide target that changes the view's scale type only when a load fails, so the error
     * drawable is drawn with mErrorScaleType instead of the scale type used for images.
     */
    public static class ScaleErrorImageViewTarget extends DrawableImageViewTarget {
        ImageView.ScaleType mErrorScaleType;

        public ScaleErrorImageViewTarget(ImageView view, ImageView.ScaleType errorScaleType) {
            super(view);
            mErrorScaleType = errorScaleType;
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // The scale type is set before the superclass shows the error drawable, so that
            // drawable is laid out with it.
            getView().setScaleType(mErrorScaleType);
            super.onLoadFailed(errorDrawable);
        }

        /**
         * CENTER draws the error drawable unscaled in the middle of the view.
         */
        public static ScaleErrorImageViewTarget errorCenter(ImageView view) {
            return new ScaleErrorImageViewTarget(view, ImageView.ScaleType.CENTER);
        }
    }
}
