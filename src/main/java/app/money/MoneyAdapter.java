package app.money;

import json.JsonObject;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.money.Monetary;

import parser.JsonParser;

import deserializer.TypeDeserializer;

import serializer.JsonConverter;
import serializer.JsonFeature;
import serializer.JsonWriter;
import serializer.SerializerContext;

import org.javamoney.moneta.Money;

public final class MoneyAdapter implements JsonConverter, TypeDeserializer {
    public static final MoneyAdapter INSTANCE = new MoneyAdapter();

    @Override
    public final <T> T deserialize(JsonParser jsonParser, Type type, Object fieldName) {
        JsonObject object = jsonParser.parseObject();
        Object currency = object.get("currency");
        String currencyCode = currency instanceof JsonObject ? ((JsonObject) currency).getString("currencyCode")
                : currency instanceof String ? (String) currency : null;
        Object number = object.get("numberStripped");
        if (!(number instanceof BigDecimal) && !(number instanceof Integer) && !(number instanceof Long)
                && !(number instanceof BigInteger)) {
            throw new UnsupportedOperationException();
        }
        return (T) Money.of((Number) number, Monetary.getCurrency(currencyCode, new String[0]));
    }

    @Override
    public final void write(SerializerContext serializerContext, Object object, Object fieldName, Type fieldType, int features) {
        Money money = (Money) object;
        if (money == null) {
            serializerContext.writeNull();
            return;
        }
        JsonWriter out = serializerContext.out;
        BigDecimal numberStripped = money.getNumberStripped();
        // '{'
        out.write(123);
        out.writeFieldName("numberStripped");
        if (numberStripped == null) {
            out.writeNull();
        } else {
            int scale = numberStripped.scale();
            out.write(out.isEnabled(JsonFeature.WriteBigDecimalAsPlain) && scale >= -100 && scale < 100
                    ? numberStripped.toPlainString()
                    : numberStripped.toString());
        }
        out.writeFieldValue(',', "currency", money.getCurrency().getCurrencyCode());
        // '}'
        out.write(125);
    }

    @Override
    public final int getToken() {
        return 0;
    }
}
