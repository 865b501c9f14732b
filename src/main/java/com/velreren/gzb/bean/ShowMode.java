/*
 * Enum of three display modes, each with an int code (0 show, 1 mask, 2 hide) and a name. Its
 * fastjson codec stores a mode as its code and reads it back through fromInt.
 */
package com.velreren.gzb.bean;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ShowMode {

    SHOW(0, "show"),
    MASK(1, "mask"),
    HIDE(2, "hide"),
    ;

    /**
     * Volatile, so other threads see the lookup map only after the locking code below has filled
     * it completely.
     */
    private static volatile Map<Integer, ShowMode> map;

    private int value;
    private String name;

    ShowMode(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds the code-to-mode map once with double-checked locking; fromInt(1) returns MASK, and a
     * code with no mode, such as 3, returns null.
     */
    public static ShowMode fromInt(int value) {
        if (map == null) {
            synchronized (ShowMode.class) {
                if (map == null) {
                    Map<Integer, ShowMode> m = new ConcurrentHashMap<Integer, ShowMode>();
                    for (ShowMode e : ShowMode.values()) {
                        m.put(e.value, e);
                    }
                    map = m;
                }
            }
        }
        return map.get(value);
    }

    public static class JSONCodec implements ObjectSerializer, ObjectDeserializer {

        public JSONCodec() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            Object val = parser.parse();
            // JSON null maps to null; otherwise the parsed value is cast to int and looked up, so
            // 2 becomes HIDE and an unknown code becomes null.
            return (T) (val == null ? null : ShowMode.fromInt(TypeUtils.castToInt(val)));
        }

        @Override
        public int getFastMatchToken() {
            return 0;
        }

        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
            ShowMode role = (ShowMode) object;
            // Writes only the int code, so MASK is stored as 1 and the name never reaches the
            // JSON.
            serializer.write(role.getValue());
        }
    }
}
