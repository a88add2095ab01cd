/*
 * Holds the current history list and publishes it through LiveData; the count LiveData is that
 * list mapped to its size. setImageList must be called before removeItemByPath, which iterates the
 * stored list. Removal edits that same list object and then publishes it again.
 */
package tech.melrolin.app.screen.history;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.ListIterator;

import tech.melrolin.app.data.ImageInfo;

public class MyHistoryViewModel extends ViewModel {
  private MutableLiveData<List<ImageInfo>> imageData = new MutableLiveData<>();

  private List<ImageInfo> imageList;

  /**
   * Removes every entry whose imagePath equals the given path, so duplicates all go; the path must
   * be non-null because equals is called on it.
   */
  public void removeItemByPath(final String imagePath) {
    final ListIterator<ImageInfo> iterator = imageList.listIterator();
    while (iterator.hasNext()) {
      if (imagePath.equals(iterator.next().imagePath)) {
        iterator.remove();
      }
    }
    // The same list instance is set again, so observers receive the edited object rather than a
    // copy.
    imageData.setValue(imageList);
  }

  public LiveData<List<ImageInfo>> getImageData() {
    return imageData;
  }

  public LiveData<Integer> getImageCount() {
    // Each call builds a new mapped LiveData, which emits only while it has an active observer.
    return Transformations.map(imageData, List::size);
  }

  public void setImageList(final List<ImageInfo> imageList) {
    this.imageList = imageList;
    imageData.setValue(imageList);
  }
}
