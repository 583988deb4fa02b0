/*
 * Streams a JSON array from a Retrofit body, deserializing each element with Gson into E and
 * converting it through the callback into T. Any exception is swallowed, so the result holds the
 * elements converted before the failure, or is empty for a null body or non-array JSON.
 */
package ru.priridex.cesar.home.util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class ResponseBodyParser<T, E> {
    private static final String UTF_8 = "UTF-8";

    public List<T> parse(Response<ResponseBody> response, Class<E> responseClass, GenerateParseValue<T, E> generateParseValue) {
        List<T> list = new ArrayList<>();

        try {
            InputStream inputStream = response.body().byteStream();
            JsonReader reader = new JsonReader(new InputStreamReader(inputStream, UTF_8));
            Gson gson = new Gson();

            reader.beginArray();
            while (reader.hasNext()) {
                // Each fromJson call consumes exactly one array element from the reader.
                E parsed = gson.fromJson(reader, responseClass);
                list.add(generateParseValue.generate(parsed));
            }
            reader.endArray();
            reader.close();
            inputStream.close();

        }catch (Exception ignored) {

        }

        return list;
    }

    public interface GenerateParseValue<T, E> {
        T generate(E e);
    }
}
