// Stand-in for the EasyNet REST client (not served here): one request, built and started.
package pro.oncreate.easynet;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonParseException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import pro.oncreate.easynet.data.NError;
import pro.oncreate.easynet.models.NRequestModel;
import pro.oncreate.easynet.models.NResponseModel;
import pro.oncreate.easynet.models.subsidiary.NKeyValueModel;
import pro.oncreate.easynet.processing.NCallback;

public class Request {
    private final String method;
    private final String path;
    private final List<NKeyValueModel> params = new ArrayList<>();
    private final List<NKeyValueModel> headers = new ArrayList<>();
    private String host;
    private String url;
    private String contentType;
    private String body;
    private File file;

    Request(String method, String path, String... segments) {
        this.method = method;
        StringBuilder joined = new StringBuilder(path);
        for (String segment : segments) {
            joined.append('/').append(segment);
        }
        this.path = joined.toString();
    }

    public Request addParam(String key, Object value) {
        params.add(new NKeyValueModel(key, String.valueOf(value)));
        return this;
    }

    /** The file becomes the request body. */
    public Request addParam(File file) {
        this.file = file;
        return this;
    }

    /** A full URL, used instead of host and path. */
    public Request setUrl(String url) {
        this.url = url;
        return this;
    }

    public Request setHost(String host) {
        this.host = host;
        return this;
    }

    public Request addHeader(String name, String value) {
        headers.add(new NKeyValueModel(name, value));
        return this;
    }

    public Request setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public Request setBody(String body) {
        this.body = body;
        return this;
    }

    /**
     * Applies the default request listener, calls onStart on this thread, then runs the request
     * off the main thread and calls back on the main thread.
     */
    public void start(NCallback callback) {
        EasyNet easyNet = EasyNet.getInstance();
        if (easyNet.defaultRequestListener != null) {
            easyNet.defaultRequestListener.onRequest(this);
        }
        NRequestModel requestModel = new NRequestModel(resolveUrl(), body, headers);
        callback.onStart(requestModel);
        okhttp3.Request httpRequest;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                    .url(requestModel.getUrl())
                    .method(method, requestBody());
            for (NKeyValueModel header : headers) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            httpRequest = builder.build();
        } catch (IllegalArgumentException e) {
            fail(callback, requestModel, new NError(NError.TYPE_CONNECTION, e));
            return;
        }
        if (easyNet.writeLogs) {
            Log.d("EasyNet", method + " " + requestModel.getUrl());
        }
        easyNet.client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, requestModel, new NError(NError.TYPE_CONNECTION, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                NResponseModel responseModel;
                try {
                    responseModel = new NResponseModel(requestModel, response);
                } catch (IOException e) {
                    fail(callback, requestModel, new NError(NError.TYPE_CONNECTION, e));
                    return;
                }
                easyNet.mainHandler.post(() -> {
                    if (responseModel.getStatusCode() >= 200 && responseModel.getStatusCode() < 300) {
                        try {
                            callback.handleSuccess(responseModel);
                        } catch (JsonParseException e) {
                            onFailed(callback, requestModel, new NError(NError.TYPE_PARSING, e));
                        }
                    } else {
                        if (easyNet.onErrorDefaultListener != null) {
                            easyNet.onErrorDefaultListener.onError(responseModel);
                        }
                        callback.onError(responseModel);
                    }
                });
            }
        });
    }

    private String resolveUrl() {
        if (url != null) {
            return url;
        }
        HttpUrl.Builder builder = HttpUrl.get(host + "/" + path).newBuilder();
        if (method.equals("GET")) {
            for (NKeyValueModel param : params) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    private RequestBody requestBody() {
        if (method.equals("GET")) {
            return null;
        }
        MediaType type = contentType != null ? MediaType.get(contentType) : null;
        if (file != null) {
            return RequestBody.create(type, file);
        }
        if (body != null) {
            return RequestBody.create(type, body);
        }
        FormBody.Builder form = new FormBody.Builder();
        for (NKeyValueModel param : params) {
            form.add(param.getKey(), param.getValue());
        }
        return form.build();
    }

    private static void fail(NCallback callback, NRequestModel requestModel, NError error) {
        EasyNet.getInstance().mainHandler.post(() -> onFailed(callback, requestModel, error));
    }

    private static void onFailed(NCallback callback, NRequestModel requestModel, NError error) {
        EasyNet.OnFailedDefaultListener listener = EasyNet.getInstance().onFailedDefaultListener;
        if (listener == null || listener.onFailed(requestModel, error)) {
            callback.onFailed(requestModel, error);
        }
    }
}
