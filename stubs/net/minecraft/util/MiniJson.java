// Stand-in helper (no real Minecraft counterpart): reads and writes the JSON of datapack files and Component text through Gson.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import java.util.Map;

public final class MiniJson {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create();

    private MiniJson() {}

    /** Parses JSON into Map<String,Object> / List<Object> / String / Long or Double / Boolean / null. */
    public static Object parse(String text) {
        return GSON.fromJson(text, Object.class);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseObject(String text) {
        Object v = parse(text);
        if (!(v instanceof Map)) throw new IllegalArgumentException("JSON object expected");
        return (Map<String, Object>) v;
    }

    /** Writes Map / List / String / Number / Boolean / null as JSON text. */
    public static String write(Object v) {
        return GSON.toJson(v);
    }
}
