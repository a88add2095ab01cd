/*
 * Records a generic API request failure as a Crashlytics non-fatal.
 */
package tech.melrolin.app.util.logging;

import com.crashlytics.android.Crashlytics;

public class ApiRequestError {
  public static void logToCrashlytics() {
    Crashlytics.logException(new Throwable());
  }
}
