package app.json;

import java.lang.reflect.Type;

import serializer.SerializerContext;
import serializer.JsonConverter;

import springfox.documentation.spring.web.json.Json;

/**
 * Writes the raw text held by a Json value unchanged. The value must be a Json or the cast fails.
 */
public final class JsonValueWriter implements JsonConverter {

    public static final JsonValueWriter INSTANCE = new JsonValueWriter();

    @Override
    public final void writeJson(SerializerContext ctx, Object value, Object fieldName, Type fieldType, int features) {
        // ignore key here
        ctx.out.write(((Json) value).value());
    }
}
