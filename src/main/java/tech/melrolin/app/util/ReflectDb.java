/*
 * Room database with a single table of FaceEntity rows, reached through faceDao(), which Room
 * implements; schema version 1, not exported.
 */
package tech.melrolin.app.util;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import tech.melrolin.app.data.FaceDao;
import tech.melrolin.app.data.FaceEntity;

@Database(entities = {FaceEntity.class}, version = 1, exportSchema = false)
public abstract class ReflectDb extends RoomDatabase {
  public abstract FaceDao faceDao();
}
