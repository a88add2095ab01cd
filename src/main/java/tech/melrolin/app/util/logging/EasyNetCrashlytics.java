/*
 * Reports EasyNet responses and request errors to Crashlytics. Both log overloads return early
 * unless Fabric is initialized. They then set custom keys describing the request and response,
 * hiding credential header values. Last, they record a non-fatal through one of the small error
 * classes, each of which makes its own Throwable. That Throwable's stack trace names the class,
 * which keeps each status or error kind separate.
 */
package tech.melrolin.app.util.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pro.oncreate.easynet.data.NError;
import pro.oncreate.easynet.models.NRequestModel;
import pro.oncreate.easynet.models.NResponseModel;
import pro.oncreate.easynet.models.subsidiary.NKeyValueModel;

public class EasyNetCrashlytics {
  /**
   * Throwing here also blocks instantiation through reflection, not just through normal calls.
   */
  private EasyNetCrashlytics() {
    throw new AssertionError();
  }

  public static void log(NResponseModel responseModel) {
    if (!Fabric.isInitialized()) {
      Log.w("EasyNetCrashlytics", "Crashlytics is not initialized, response will not be logged");
      return;
    }

    // Keys are set before the non-fatal is recorded below, so that report carries them.
    Crashlytics.setString("request body", responseModel.getRequestModel().getBody());
    Crashlytics.setString("request headers",
        getHeadersString(responseModel.getRequestModel().getHeaders()));
    Crashlytics.setString("url", responseModel.getUrl());
    // A copy is redacted, so the response model's own header map is left unchanged; LinkedHashMap
    // keeps the header order.
    Map<String, List<String>> responseHeaders = new LinkedHashMap<>(responseModel.getHeaders());
    for (String name : responseModel.getHeaders().keySet()) {
      if (isCredentialHeader(name)) {
        responseHeaders.put(name, Collections.singletonList("***"));
      }
    }
    Crashlytics.setString("response headers", responseHeaders.toString());
    Crashlytics.setInt("status code", responseModel.getStatusCode());
    Crashlytics.setString("response body", responseModel.getBody());
    Crashlytics.setLong("time", responseModel.getResponseTime());

    // Only 400, 401, 404 and 409 get their own class. Any status from 500 to 599 goes to
    // ApiRequestError500, so 503 lands there, while 403 or 200 fall through to ApiRequestError.
    if (responseModel.getStatusCode() == 400) {
      ApiRequestError400.logToCrashlytics();
    } else if (responseModel.getStatusCode() == 401) {
      ApiRequestError401.logToCrashlytics();
    } else if (responseModel.getStatusCode() == 404) {
      ApiRequestError404.logToCrashlytics();
    } else if (responseModel.getStatusCode() == 409) {
      ApiRequestError409.logToCrashlytics();
    } else if (responseModel.getStatusCode() >= 500 && responseModel.getStatusCode() < 600) {
      ApiRequestError500.logToCrashlytics();
    } else {
      ApiRequestError.logToCrashlytics();
    }
  }

  public static void log(NRequestModel requestModel, NError error) {
    if (!Fabric.isInitialized()) {
      Log.w("EasyNetCrashlytics", "Crashlytics is not initialized, error will not be logged");
      return;
    }

    Crashlytics.setString("request body", requestModel.getBody());
    Crashlytics.setString("url", requestModel.getUrl());
    Crashlytics.setString("request headers", getHeadersString(requestModel.getHeaders()));
    Crashlytics.setString("exception", error.toString());
    // A stack trace key is set only when the error carries an exception.
    if (error.exception != null) {
      Crashlytics.setString("stacktrace", Log.getStackTraceString(error.exception));
    }

    // 1: connection error, 2: parsing error
    if (error.type == 1) {
      ConnectionError.logToCrashlytics();
    } else if (error.type == 2) {
      ParsingError.logToCrashlytics();
    } else {
      // Any type other than 1 or 2 is reported as OtherError.
      OtherError.logToCrashlytics();
    }
  }

  /**
   * Joins each header as "key: value", with line separators between entries and none after the
   * last. An empty list gives an empty string. For example, [Accept=json, Cookie=x] becomes
   * "Accept: json", a line break, then "Cookie: ***".
   */
  public static String getHeadersString(List<NKeyValueModel> keyValueModels) {
    StringBuilder stringBuilder = new StringBuilder();
    Iterator<NKeyValueModel> i = keyValueModels.iterator();

    while (i.hasNext()) {
      NKeyValueModel kvp = i.next();
      stringBuilder
          .append(kvp.getKey())
          .append(": ")
          .append(isCredentialHeader(kvp.getKey()) ? "***" : kvp.getValue());
      if (i.hasNext()) {
        stringBuilder.append(System.lineSeparator());
      }
    }

    return stringBuilder.toString();
  }

  /**
   * Matching ignores case, and a null name counts as not sensitive.
   */
  private static boolean isCredentialHeader(String name) {
    return name != null
        && (name.equalsIgnoreCase("Authorization")
        || name.equalsIgnoreCase("Proxy-Authorization")
        || name.equalsIgnoreCase("Cookie")
        || name.equalsIgnoreCase("Set-Cookie"));
  }
}
