/*
 * Room access to the faces table: a LiveData list that emits again as rows change, an insert that
 * replaces any row with the same id, and deletion by id.
 */
package tech.melrolin.app.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FaceDao {
    /** Oldest first: the face library reverses it. */
    @Query("SELECT * FROM faces ORDER BY addedAt")
    LiveData<List<FaceEntity>> getAllFaces();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FaceEntity face);

    @Query("DELETE FROM faces WHERE id = :id")
    void deleteByFaceId(String id);
}
