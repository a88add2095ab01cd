// Stand-in for the EasyNet REST client (not served here): why a request got no usable answer.
package pro.oncreate.easynet.data;

public class NError {
    public static final int TYPE_CONNECTION = 1;
    public static final int TYPE_PARSING = 2;

    public final int type;
    public final Throwable exception;

    public NError(int type, Throwable exception) {
        this.type = type;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "NError{type=" + type + ", exception=" + exception + "}";
    }
}
