package com.inet.lib.json;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 
 * Converts json to java and vice versa
 * 
 */
public class Json {

    /**
     * Shared charset for every stream this package reads or writes.
     */
    public static final Charset UTF8 = Charset.forName("UTF8");

    /**
     * @param input the UTF8 InputStream with json data
     * @param cl class
     * @return parsed json
     */
    public <T> T fromJson(InputStream input, Class<T> cl) {
        // Bytes are always decoded as UTF-8, whatever the platform default.
        return (T)fromJson(new InputStreamReader(input, UTF8), cl, null, null);
    }

    /**
     * @param jsonData the UTF8 json String
     * @param cl class
     * @return parsed json
     */
    public <T> T fromJson(String jsonData, Class<T> cl) {
        return (T)fromJson(new FastStringReader(jsonData), cl, null, null);
    }

    /**
     * @param jsonData the UTF8 json String
     * @param cl class
     * @param jsonTypeResolver an TypeResolver
     * @return parsed json
     */
    public <T> T fromJson(String jsonData, Class<T> cl, JsonTypeResolver jsonTypeResolver) {
        return (T)fromJson(new FastStringReader(jsonData), cl, null, jsonTypeResolver);
    }

    /**
     * @param jsonData the UTF8 json String
     * @param cl type to parse
     * @return parsed json or array of parsed json's
     */
    public <T> T fromJson(String jsonData, Type cl) {
        return (T)fromJson(new FastStringReader(jsonData), cl, null, null);
    }

    /**
     * @param jsonData the UTF8 json String
     * @param cl class
     * @return parsed json or array of parsed json's
     */
    public <T> T fromJson(Reader jsonData, Class<T> cl) {
        return (T)fromJson(jsonData, cl, null, null);
    }

    /**
     * @param jsonData the UTF8 json Reader
     * @param cl class
     * @param jsonTypeResolver an TypeResolver
     * @return parsed json or array of parsed json's
     */
    public <T> T fromJson(Reader jsonData, Class<T> cl, JsonTypeResolver jsonTypeResolver) {
        return (T)fromJson(jsonData, cl, null, jsonTypeResolver);
    }

    /**
     * @param jsonData the UTF8 json Reader
     * @param cl class
     * @return parsed json or array of parsed json's
     */
    public <T> T fromJson(Reader jsonData, Class<T> cl, Map<Object, Map<String, String>> extraFields) {
        return (T)fromJson(jsonData, cl, extraFields, null);
    }

    /**
     * @param jsonData the UTF8 json Reader
     * @param cl type to parse
     * @return parsed json or array of parsed json's
     */
    public Object fromJson(Reader jsonData, Type cl) {
        return fromJson(jsonData, cl, null, null);
    }

    /**
     * @param jsonData the UTF8 json Reader
     * @param cl type to parse
     * @param jsonTypeResolver an TypeResolver
     * @return parsed json or array of parsed json's
     */
    public Object fromJson(Reader jsonData, Type cl, JsonTypeResolver jsonTypeResolver) {
        return fromJson(jsonData, cl, null, jsonTypeResolver);
    }

    /**
     * @param jsonData the UTF8 json Reader
     * @param cl type to parse
     * @return parsed json or array of parsed json's
     */
    public Object fromJson(Reader jsonData, Type cl, Map<Object, Map<String, String>> extraFields) {
        return fromJson(jsonData, cl, extraFields, null);
    }

    /**
     * @param jsonData the UTF8 json Reader
     * @param cl type to parse
     * @param extraFields an holder for extra fields
     * @param jsonTypeResolver an TypeResolver
     * @return parsed json or array of parsed json's
     */
    public Object fromJson(Reader jsonData, Type cl, Map<Object, Map<String, String>> extraFields,
                           JsonTypeResolver jsonTypeResolver) {
        // Any failure, including parse errors, reaches the caller as an unchecked JsonException.
        try {
            if (jsonTypeResolver == null) {
                // A null resolver means the default INSTANCE.
                jsonTypeResolver = JsonTypeResolver.INSTANCE;
            }
            JsonParser parser = new JsonParser(jsonData, extraFields, jsonTypeResolver);
            return parser.parseValue(cl);
        } catch (Exception ex) {
            throw JsonException.create(ex);
        }
    }

    /**
     * @param jsonData the UTF8 json String
     * @param cl class
     * @param generic the generic types of the class
     * @return parsed json or array of parsed json's
     */
    public <T> T fromJson(String jsonData, Class<T> cl, Type... generic) {
        // Wraps cl and generic in a JsonParameterizedType, so fromJson(s, List.class, Foo.class)
        // parses as List<Foo>.
        return fromJson(new FastStringReader(jsonData), cl, generic);
    }

    /**
     * @param jsonData the UTF8 json Reader
     * @param cl class
     * @param generic the generic types of the class
     * @return parsed json or array of parsed json's
     */
    public <T> T fromJson(Reader jsonData, Class<T> cl, Type... generic) {
        try {
            JsonParser parser = new JsonParser(jsonData, null, JsonTypeResolver.INSTANCE);
            return (T)parser.parseValue(new JsonParameterizedType(cl, generic));
        } catch (Exception ex) {
            throw JsonException.create(ex);
        }
    }

    /**
     * @param jsonData the UTF8 json Reader
     * @param cl array of types
     * @return array of parsed json's
     */
    public Object[] fromJson(Reader jsonData, Type[] cl) {
        try {
            JsonParser parser = new JsonParser(jsonData, null, JsonTypeResolver.INSTANCE);
            // Reads one value per entry of cl from the same stream, in order.
            return parser.parseValues(cl);
        } catch (Exception ex) {
            throw JsonException.create(ex);
        }
    }

    /**
     * @param obj data
     * @return converted data
     */
    public String toJson(Object obj) {
        StringBuilder sb = new StringBuilder();
        new Json().toJson(obj, sb);
        return sb.toString();
    }

    /**
     * @param obj data
     * @param app to receive data
     */
    public void toJson(Object obj, Appendable app) {
        try {
            JsonWriter writer = new JsonWriter(app);
            // A null obj is written with type Object.
            Type type = obj==null ? Object.class : obj.getClass();
            writer.writeValue(obj, type);
        } catch (Exception ex) {
            throw JsonException.create(ex);
        }
    }

    /**
     * @param obj data
     * @param out to receive data
     */
    public void toJson(Object obj, OutputStream out) {
        // The writer is flushed but not closed, so out stays open for the caller.
        OutputStreamWriter writer = new OutputStreamWriter(out, UTF8);
        toJson(obj, writer);
        try {
            writer.flush();
        } catch (Exception ex) {
            throw JsonException.create(ex);
        }
    }
}
