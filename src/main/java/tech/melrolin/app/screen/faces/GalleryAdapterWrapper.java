/*
 * Wraps a SwapCandidateImageAdapter so that the list shows a camera cell first and the wrapped
 * items after it, each shifted one position down. The camera cell is inflated and bound here and
 * reports clicks to a Listener. Every other call is forwarded to the wrapped adapter with the
 * position reduced by one. A data observer registered in wrap() relays the wrapped adapter's
 * change notices with positions raised by one, keeping both adapters in step.
 */
package tech.melrolin.app.screen.faces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import tech.melrolin.app.R;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.screen.swap.SwapCandidateImageAdapter;

public class GalleryAdapterWrapper extends RecyclerView.Adapter {

  private SwapCandidateImageAdapter imageAdapter;
  private Listener onCameraIconClickListener;

  private GalleryAdapterWrapper(SwapCandidateImageAdapter imageAdapter) {
    this.imageAdapter = imageAdapter;
  }

  /**
   * The only way to build a wrapper. It registers the observer so changes in the wrapped adapter
   * reach this one.
   */
  public static GalleryAdapterWrapper wrap(SwapCandidateImageAdapter imageAdapter,
      Listener onCameraIconClickListener) {
    GalleryAdapterWrapper wrapper = new GalleryAdapterWrapper(imageAdapter);
    wrapper.onCameraIconClickListener = onCameraIconClickListener;
    imageAdapter.registerAdapterDataObserver(wrapper.observer);
    return wrapper;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // View type equals position, so type 0 is the camera cell. Other types become the wrapped
    // position: type 3 goes to the wrapped adapter as type 2.
    if (viewType == 0) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_square_horizontal,
          parent, false);
      // The listener is read at click time and may be null, in which case the click does nothing.
      v.setOnClickListener(view -> {
        if (onCameraIconClickListener != null) {
          onCameraIconClickListener.onCameraIconClick();
        }
      });
      return new RecyclerView.ViewHolder(v) {};
    }
    return imageAdapter.onCreateViewHolder(parent, viewType - 1);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    onBindViewHolder(holder, position, Collections.emptyList());
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
      @NonNull List payloads) {
    // The camera cell is restyled on every bind because its holder comes from a generic layout.
    if (position == 0) {
      // Camera button
      ImageView imageView = holder.itemView.findViewById(R.id.imageView);
      imageView.setScaleType(ImageView.ScaleType.CENTER);
      imageView.setBackgroundResource(R.drawable.img_bg_blurred_light);
      imageView.setImageResource(R.drawable.ic_camera_white);
      return;
    }
    imageAdapter.onBindGenericViewHolder(holder, position - 1, payloads);
  }

  @Override
  public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
    imageAdapter.onGenericViewRecycled(holder);
  }

  @Override
  public int getItemCount() {
    // Reports one more item than the wrapped adapter for the camera cell, so an empty wrapped list
    // still shows one cell.
    return imageAdapter.getItemCount() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // Every position gets its own view type, so RecyclerView reuses a holder only at the same
    // position.
    return position;
  }

  public void submitList(List<ImageInfo> images) {
    imageAdapter.submitList(images);
  }

  public void setEnabled(boolean enable) {
    imageAdapter.setEnabled(enable);
  }

  public interface Listener {

    void onCameraIconClick();
  }

  // Forwards changes of the wrapped adapter, shifted by the leading camera item
  private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
    @Override
    public void onChanged() {
      // A full refresh needs no offset.
      notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
      // Wrapped position 0 is position 1 here, because of the leading camera cell.
      notifyItemRangeChanged(positionStart + 1, itemCount);
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
      notifyItemRangeChanged(positionStart + 1, itemCount, payload);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      notifyItemRangeInserted(positionStart + 1, itemCount);
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      notifyItemRangeRemoved(positionStart + 1, itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
      // Moves are reported as a full refresh instead of as shifted moves.
      notifyDataSetChanged();
    }
  };
}
