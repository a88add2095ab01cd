package tech.melrolin.app.util;

import androidx.room.RoomDatabase;

import tech.melrolin.app.data.FaceDao;

/**
 * Room generates the concrete subclass, including the faceDao() implementation.
 */
public abstract class ReflectDb extends RoomDatabase {
  public abstract FaceDao faceDao();
}
