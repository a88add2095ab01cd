// Stand-in for the EasyNet REST client (not served here): what a request sent.
package pro.oncreate.easynet.models;

import java.util.List;

import pro.oncreate.easynet.models.subsidiary.NKeyValueModel;

public class NRequestModel {
    private final String url;
    private final String body;
    private final List<NKeyValueModel> headers;

    public NRequestModel(String url, String body, List<NKeyValueModel> headers) {
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public List<NKeyValueModel> getHeaders() {
        return headers;
    }
}
