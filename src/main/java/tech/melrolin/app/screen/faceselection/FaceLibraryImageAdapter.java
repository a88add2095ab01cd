/*
 * Shows a list of ImageInfo thumbnails in a RecyclerView and reports taps to a Listener. Each
 * ViewHolder is built once with its click handlers and a long-press popup, then rebound to a new
 * item through bind, which loads the image with the shared GlideRequests. Tapping the row reports
 * the item with remove false, and tapping its remove button reports it with remove true. A long
 * press opens a larger preview shaped to the image's aspect ratio. Recycling a holder cancels its
 * image load and drops its item.
 */
package tech.melrolin.app.screen.faceselection;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import io.github.florent37.shapeofview.shapes.RoundRectView;

import rm.com.longpresspopup.LongPressPopup;
import rm.com.longpresspopup.LongPressPopupBuilder;
import rm.com.longpresspopup.PopupInflaterListener;
import rm.com.longpresspopup.PopupStateListener;

import tech.melrolin.app.R;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.util.GlideRequests;
import tech.melrolin.app.util.SimpleDiffCallback;

public class FaceLibraryImageAdapter extends ListAdapter<ImageInfo, FaceLibraryImageAdapter.ViewHolder> {
    private Listener listener;
    private GlideRequests glide;

    public FaceLibraryImageAdapter(GlideRequests glide) {
        // Rows are compared by imagePath alone, through a compareTo comparator handed to
        // SimpleDiffCallback.
        super(new SimpleDiffCallback<>((oldItem, newItem) -> oldItem.imagePath.compareTo(newItem.imagePath)));
        this.glide = glide;
    }

    /**
     * Returns this so the call can be chained after the constructor. Without a listener, the click
     * handlers check for null and do nothing.
     */
    public FaceLibraryImageAdapter withListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_face_library, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The holder looks the item up by position with getItem inside bind.
        holder.bind(position);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Cancels any pending Glide load so a late result can't land in a view that is being
        // reused. The item is reset so the holder keeps no old reference until bind runs again.
        if (holder.imageView != null) {
            glide.clear(holder.imageView);
        }
        holder.item = null;
    }

    /**
     * Glide target that switches the ImageView to a chosen scale type when a load fails, so the
     * error drawable is laid out differently from a loaded photo.
     */
    public static class ScaleErrorImageViewTarget extends DrawableImageViewTarget {
        ImageView.ScaleType mErrorScaleType;

        public ScaleErrorImageViewTarget(ImageView view, ImageView.ScaleType errorScaleType) {
            super(view);
            mErrorScaleType = errorScaleType;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // The scale type is set before super shows the error drawable, so the drawable is
            // first drawn with it.
            getView().setScaleType(mErrorScaleType);
            super.onLoadFailed(errorDrawable);
        }

        /**
         * Factory for the FIT_CENTER variant used by bind.
         */
        public static ScaleErrorImageViewTarget errorCenter(ImageView view) {
            return new ScaleErrorImageViewTarget(view, ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Acts as both the state listener and the inflater listener of its own long-press popup.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements PopupStateListener, PopupInflaterListener {
        private ImageInfo item;
        private LongPressPopup popup;
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            // The lambdas read item when the click happens, so they report whatever bind last
            // assigned.
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onImageClick(item, false);
            });
            itemView.findViewById(R.id.buttonRemove).setOnClickListener(v -> {
                if (listener != null) listener.onImageClick(item, true);
            });

            // One popup per holder, targeting the whole row and showing item_image. register
            // attaches the long-press handling to the row.
            popup = new LongPressPopupBuilder(itemView.getContext())
                    .setTarget(itemView)
                    .setPopupView(R.layout.item_image, this)
                    .setPopupListener(this)
                    .build();
            popup.register();
        }

        void bind(int position) {
            item = getItem(position);
            // A null item leaves the view without a new load.
            if (item == null) return;

            // Shows a placeholder colour while loading and a sad-face icon inset by 50 pixels on
            // every side on error. The error target fits that icon with FIT_CENTER, while a loaded
            // photo is centre-cropped.
            glide.load(item.imagePath).placeholder(R.color.reflectPlaceholder)
                    .error(new InsetDrawable(
                            AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_face_sad),
                            50))
                    .centerCrop().into(ScaleErrorImageViewTarget.errorCenter(imageView));
        }

        /**
         * Reshapes the popup's first child, which it casts to RoundRectView, each time the popup
         * shows. It zeroes the bottom, start and end margins and rounds all four corners. The
         * ratio comes from the item's size, so an 800×600 image gives "800:600", and a missing or
         * zero dimension falls back to "1:1". The full image loads centre-inside, with the
         * thumbnail's current drawable as placeholder so the preview is never blank.
         */
        @Override
        public void onPopupShow(String name) {
            ViewGroup popupViewGroup = (ViewGroup) popup.getPopupView();
            RoundRectView popupImageFrame = (RoundRectView) popupViewGroup.getChildAt(0);
            ConstraintLayout.LayoutParams constraint = (ConstraintLayout.LayoutParams) popupImageFrame.getLayoutParams();
            constraint.bottomMargin = 0;
            constraint.setMarginStart(0);
            constraint.setMarginEnd(0);
            float cornerRadius = popupImageFrame.getResources().getDimensionPixelSize(R.dimen.imagePreviewCornerRadius);
            popupImageFrame.setTopLeftRadius(cornerRadius);
            popupImageFrame.setTopRightRadius(cornerRadius);
            popupImageFrame.setBottomLeftRadius(cornerRadius);
            popupImageFrame.setBottomRightRadius(cornerRadius);
            constraint.dimensionRatio = (item.width > 0 && item.height > 0) ? (item.width + ":" + item.height) : "1:1";
            glide.load(item.imagePath).centerInside().placeholder(imageView.getDrawable())
                    .into((ImageView) popup.getPopupView().findViewById(R.id.imageView));
        }

        @Override
        public void onPopupDismiss(String name) {
            // Do nothing
        }

        @Override
        public void onViewInflated(@Nullable String viewType, View rootView) {
            // Do nothing
        }
    }

    /**
     * The remove flag tells a remove-button tap apart from a tap on the row itself.
     */
    public interface Listener {
        void onImageClick(ImageInfo image, boolean remove);
    }
}
