/*
 * Records an HTTP 401 API failure as a Crashlytics non-fatal.
 */
package tech.melrolin.app.util.logging;

import com.crashlytics.android.Crashlytics;

public class ApiRequestError401 {
  public static void logToCrashlytics() {
    Crashlytics.logException(new Throwable());
  }
}
