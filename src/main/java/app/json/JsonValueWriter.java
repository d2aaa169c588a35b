/*
 * fastjson serializer that writes the raw JSON text of a springfox Json value straight to the
 * output, unquoted and unescaped; any other value type fails the cast.
 */
package app.json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.lang.reflect.Type;

import springfox.documentation.spring.web.json.Json;

public final class JsonValueWriter implements ObjectSerializer {

    public static final JsonValueWriter INSTANCE = new JsonValueWriter();

    @Override
    public final void write(JSONSerializer ctx, Object value, Object fieldName, Type fieldType, int features) {
        // ignore key here
        ctx.out.write(((Json) value).value());
    }
}
