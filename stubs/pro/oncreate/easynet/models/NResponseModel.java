// Stand-in for the EasyNet REST client (not served here): an answer, read whole.
package pro.oncreate.easynet.models;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class NResponseModel {
    private final NRequestModel requestModel;
    private final int statusCode;
    private final String body;
    private final String url;
    private final Map<String, List<String>> headers;
    private final int responseTime;

    public NResponseModel(NRequestModel requestModel, Response response) throws IOException {
        this.requestModel = requestModel;
        statusCode = response.code();
        try (Response closing = response) {
            body = closing.body() != null ? closing.body().string() : "";
        }
        url = response.request().url().toString();
        headers = response.headers().toMultimap();
        responseTime = (int) (response.receivedResponseAtMillis() - response.sentRequestAtMillis());
    }

    public NRequestModel getRequestModel() {
        return requestModel;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public int getResponseTime() {
        return responseTime;
    }
}
