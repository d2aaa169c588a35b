/*
 * Converts javamoney Money to and from fastjson as an object holding a numberStripped number and a
 * currency code. write emits {"numberStripped":<number>,"currency":"<code>"}. deserialze accepts
 * that shape, and also a currency given as an object with a currencyCode field, so output written
 * here reads back.
 */
package app.money;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.money.Monetary;

import org.javamoney.moneta.Money;

public final class MoneyAdapter implements ObjectSerializer, ObjectDeserializer {
    public static final MoneyAdapter INSTANCE = new MoneyAdapter();

    @Override
    public final <T> T deserialze(DefaultJSONParser jsonParser, Type type, Object fieldName) {
        JSONObject object = jsonParser.parseObject();
        Object currency = object.get("currency");
        String currencyCode = currency instanceof JSONObject ? ((JSONObject) currency).getString("currencyCode")
                : currency instanceof String ? (String) currency : null;
        Object number = object.get("numberStripped");
        // Only integer and BigDecimal parses pass this check. A quoted string, a double, or a
        // missing numberStripped field (which gives null) throws UnsupportedOperationException.
        if (!(number instanceof BigDecimal) && !(number instanceof Integer) && !(number instanceof Long)
                && !(number instanceof BigInteger)) {
            throw new UnsupportedOperationException();
        }
        // currencyCode is null when currency is neither an object nor a string, and that null goes
        // straight to Monetary.getCurrency.
        return (T) Money.of((Number) number, Monetary.getCurrency(currencyCode, new String[0]));
    }

    @Override
    public final void write(JSONSerializer serializerContext, Object object, Object fieldName, Type fieldType, int features) {
        Money money = (Money) object;
        if (money == null) {
            serializerContext.writeNull();
            return;
        }
        SerializeWriter out = serializerContext.out;
        BigDecimal numberStripped = money.getNumberStripped();
        // '{'
        out.write(123);
        out.writeFieldName("numberStripped");
        if (numberStripped == null) {
            out.writeNull();
        } else {
            // Plain notation needs both WriteBigDecimalAsPlain and a scale in [-100, 100). For
            // example, 1E+3 has scale -3 and is written as 1000, while a value of scale 150 keeps
            // its toString form.
            int scale = numberStripped.scale();
            // Either string is written raw with no quotes, so it appears in the output as a JSON
            // number.
            out.write(out.isEnabled(SerializerFeature.WriteBigDecimalAsPlain) && scale >= -100 && scale < 100
                    ? numberStripped.toPlainString()
                    : numberStripped.toString());
        }
        out.writeFieldValue(',', "currency", money.getCurrency().getCurrencyCode());
        // '}'
        out.write(125);
    }

    @Override
    public final int getFastMatchToken() {
        return 0;
    }
}
