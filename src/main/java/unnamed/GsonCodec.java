package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** JSON to and from objects, on gson. */
public class GsonCodec {

    /**
     * Gson instances are thread-safe, so one is shared by all calls.
     */
    private final Gson mGson = new Gson();

    public <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    /**
     * Use this form for generic types such as lists, whose element type a Class cannot carry.
     */
    public <T> T fromJson(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    /** Like fromJson, but malformed JSON is reported as CodecException. */
    public <T> T decode(String json, Class<T> clazz) throws CodecException {
        try {
            return mGson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            // JsonSyntaxException is a JsonParseException too, so bad syntax and wrong shapes both
            // end up here.
            throw new CodecException(e);
        }
    }

    public String toJson(Object src) {
        return mGson.toJson(src);
    }

    /**
     * Pass the Type for generic objects. The one-argument form only sees the erased runtime class.
     */
    public String toJson(Object src, Type type) {
        return mGson.toJson(src, type);
    }
}
