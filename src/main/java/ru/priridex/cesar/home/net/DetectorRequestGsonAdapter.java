/*
 * A Gson TypeAdapter for DetectorRequestModel. Writing delegates to a new default Gson, so the
 * reflective path is used and this adapter is not re-entered. Reading parses the whole value as a
 * JSON object and copies only "success" and "message".
 */
package ru.priridex.cesar.home.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import ru.priridex.cesar.home.model.DetectorRequestModel;

public class DetectorRequestGsonAdapter extends TypeAdapter<DetectorRequestModel> {

    @Override
    public void write(JsonWriter out, DetectorRequestModel value) throws IOException {
        Gson gson = new Gson();
        out.jsonValue(gson.toJson(value));
    }

    @Override
    public DetectorRequestModel read(JsonReader in) throws IOException {
        // The cast requires the top-level value to be a JSON object; an array or primitive here
        // throws ClassCastException.
        JsonObject json = (JsonObject)new JsonParser().parse(in);
        DetectorRequestModel detectorRequest = new DetectorRequestModel();

        boolean success = json.get("success").getAsBoolean();
        // When success is true, the message element is kept as its JSON text, so the string "ok"
        // becomes the quoted text "\"ok\"" and an object stays serialized. When success is false,
        // the message must be a primitive read as a plain string.
        String message = success ? json.get("message").toString() : json.get("message").getAsString();

        detectorRequest.setSuccess(success);
        detectorRequest.setMessage(message);
        return detectorRequest;
    }
}
