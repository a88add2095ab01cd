// Stand-in for the EasyNet REST client (not served here): a header or a parameter.
package pro.oncreate.easynet.models.subsidiary;

public class NKeyValueModel {
    private final String key;
    private final String value;

    public NKeyValueModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
