// Stand-in for the EasyNet REST client (not served here): parses a 2xx answer with Gson into one
// object, or a list when the JSON is an array.
package pro.oncreate.easynet.processing;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import pro.oncreate.easynet.models.NResponseModel;

public abstract class NCallbackGson<T> extends NCallback {
    private static final Gson GSON = new Gson();
    private final Class<T> dtoClass;

    public NCallbackGson(Class<T> dtoClass) {
        this.dtoClass = dtoClass;
    }

    public void onSuccess(T dto, NResponseModel response) {
    }

    public void onSuccess(List<T> dtos, NResponseModel response) {
    }

    @Override
    public final void handleSuccess(NResponseModel response) {
        JsonElement json = JsonParser.parseString(response.getBody());
        if (json.isJsonArray()) {
            List<T> dtos = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                dtos.add(GSON.fromJson(element, dtoClass));
            }
            onSuccess(dtos, response);
        } else {
            onSuccess(GSON.fromJson(json, dtoClass), response);
        }
    }
}
