// Stand-in for the EasyNet REST client (not served here): what a started request reports.
package pro.oncreate.easynet.processing;

import pro.oncreate.easynet.data.NError;
import pro.oncreate.easynet.models.NRequestModel;
import pro.oncreate.easynet.models.NResponseModel;

public abstract class NCallback {
    public void onStart(NRequestModel request) {
    }

    /** Called with a 2xx answer; a JsonParseException here is a parsing failure. */
    public abstract void handleSuccess(NResponseModel response);

    public void onError(NResponseModel response) {
    }

    public void onFailed(NRequestModel request, NError error) {
    }
}
