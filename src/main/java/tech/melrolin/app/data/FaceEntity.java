/*
 * A Room row keyed by face id. All fields are final, so Room fills rows through the
 * package-private three-argument constructor, while other code uses the two-argument one.
 */
package tech.melrolin.app.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A face kept in the user's face library.
 */
@Entity(tableName = "faces")
public class FaceEntity {
    @PrimaryKey
    @NonNull
    private final String id;
    private final String imageUrl;
    /** When it was kept; the library shows the newest first. */
    private final long addedAt;

    @Ignore
    public FaceEntity(@NonNull String id, String imageUrl) {
        // Stamps wall-clock milliseconds, so ordering by addedAt follows the device clock,
        // including any changes to it.
        this(id, imageUrl, System.currentTimeMillis());
    }

    FaceEntity(@NonNull String id, String imageUrl, long addedAt) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.addedAt = addedAt;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getAddedAt() {
        return addedAt;
    }
}
