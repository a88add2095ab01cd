/*
 * Finds the numbered sample drawables and fills a fixed number of image slots at random, with 0
 * marking a blank slot. The first getRandomImages call builds that slot list and stores it. Later
 * calls change the stored list in place at the indexes that getIndexesToModify returns: every
 * index before the list exists, a random subset after. modify draws replacements only from ids not
 * currently shown, so no resource id appears in two slots.
 */
package tech.melrolin.app.screen.intro;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import tech.melrolin.app.R;

public class DiscoverSampleImagesUseCase {
  private static final Random random = new Random();
  private static final int MIN_IMAGE_COUNT = 5;
  /**
   * %02d pads to two digits: i = 7 gives reflect_sample07, and i = 123 gives reflect_sample123.
   */
  private static final String FORMAT_IMAGE = "reflect_sample%02d";

  private List<Integer> sampleImageResIds = new ArrayList<>();
  /**
   * Null until the first getRandomImages call; that null state also makes getIndexesToModify
   * return every index.
   */
  private List<Integer> displayImages;

  public DiscoverSampleImagesUseCase(@NonNull final Resources resources) {

    // Probes names 01, 02 and so on and stops at the first missing one, so a gap in the numbering
    // hides every later sample.
    for (int i = 1; ; i++) {
      final String imageName = String.format(Locale.ROOT, FORMAT_IMAGE, i);
      // getIdentifier returns 0 when no drawable has that name; the package is taken from the
      // app_name resource, so lookups stay within the app's own package.
      final int resId = resources.getIdentifier(imageName, "drawable", resources.getResourcePackageName(R.string.app_name));
      if (resId == 0) break;
      sampleImageResIds.add(resId);
    }
  }

  public List<Integer> getSampleImageResIds() {
    return sampleImageResIds;
  }

  public List<Integer> getRandomImages(final int maxCount, final List<Integer> indexesToModify) {
    return getRandomImages(MIN_IMAGE_COUNT, maxCount, indexesToModify);
  }

  public List<Integer> getRandomImages(final int minCount, final int maxCount, final List<Integer> indexesToModify) {
    if (displayImages == null) {
      // returns randomly selected images: alltogether between minCount and maxCount, dafaulting to 0 for blanks
      if (minCount > maxCount) throw new IllegalArgumentException("minCount(" + minCount + ") is greater than maxCount(" + maxCount + ")");
      final List<Integer> allSamples = new ArrayList<>(sampleImageResIds);
      Collections.shuffle(allSamples, random);
      // Picks how many slots keep an image, uniformly between minCount and maxCount: with 5 and 9,
      // nextInt(5) gives 0 to 4, so keepIndex is 5 to 9.
      final int keepIndex = random.nextInt(maxCount - minCount + 1) + minCount;
      // Zeroes every shuffled sample from keepIndex on. The first maxCount entries then become the
      // slots, and shuffling them again spreads the blanks among the images.
      Collections.fill(allSamples.subList(keepIndex, allSamples.size()), 0);
      // subList is a view of allSamples, so later set calls in modify write through to that list.
      displayImages = allSamples.subList(0, maxCount);
      Collections.shuffle(displayImages, random);
    } else {
      modify(displayImages, indexesToModify);
    }
    return displayImages;
  }

  public List<Integer> getIndexesToModify(final int imageCount) {
    final List<Integer> allIndexes = new ArrayList<>(imageCount);
    for (int i = 0; i < imageCount; i++) {
      allIndexes.add(i);
    }
    if (displayImages == null) return allIndexes;
    // Picks between 2 and maxToModify indexes: for 8 images maxToModify is 5, nextInt(4) gives 0
    // to 3, so 2 to 5 slots change.
    final int maxToModify = (imageCount / 2) + 1;
    final int toModifyCount = random.nextInt(maxToModify - 1) + 2;
    Collections.shuffle(allIndexes, random);
    return allIndexes.subList(0, toModifyCount);
  }

  private void modify(final List<Integer> currentImages, final List<Integer> indexesToModify) {
    // Starts from every sample id and drops those on screen, so a replacement is never already
    // shown; 0 is not in the queue, so removing blanks changes nothing.
    final LinkedList<Integer> resIdQueue = new LinkedList<>(sampleImageResIds);
    for (Integer oldResId : currentImages) {
      resIdQueue.remove(oldResId);
    }
    for (Integer modifyIndex : indexesToModify) {
      // Replace an image with blank if there are at least MIN_IMAGE_COUNT non blank images.
      // 50% chance for replacement.
      if (random.nextBoolean() && getNonZeroCount(currentImages) >= MIN_IMAGE_COUNT) {
        currentImages.set(modifyIndex, 0);
      } else {
        // remove takes the head of the queue, so each replacement id is used at most once per
        // call.
        currentImages.set(modifyIndex, resIdQueue.remove());
      }
    }
  }

  private int getNonZeroCount(List<Integer> list) {
    int ret = 0;
    for (Integer i : list) {
      // Counts entries other than 0, that is, slots that show an image.
      if (!Integer.valueOf(0).equals(i)) ret++;
    }
    return ret;
  }
}
