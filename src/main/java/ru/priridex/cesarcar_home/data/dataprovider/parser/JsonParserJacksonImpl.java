package ru.priridex.cesarcar_home.data.dataprovider.parser;

import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import ru.priridex.cesarcar_home.model.CmdOptionsFromPushBody;
import ru.priridex.cesarcar_home.model.PushBody;

/**
 * Concrete implementation of JsonParser fasade
 */
public class JsonParserJacksonImpl implements JsonParser {
    public ObjectMapper objectMapper;

    /** Construct JSON parser
     */
    public JsonParserJacksonImpl() {
        objectMapper = new ObjectMapper();
        // Unknown JSON fields are ignored instead of failing, so push bodies with extra keys still
        // map onto the model classes.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /** Parse command options from push notification body
     * @param jsonBody - json string from push notification
     * @return command options
     */
    @Override
    public CmdOptionsFromPushBody parseCmdOptions(String jsonBody) {
        return parseObject(CmdOptionsFromPushBody.class, jsonBody);
    }

    /** Parse push notification's body
     * @param jsonBody - json string from push notification
     * @return push notification body
     */
    @Override
    public PushBody parsePushBody(String jsonBody) {
        return parseObject(PushBody.class, jsonBody);
    }

    /** Common parse object method
     * @param clazz - JSON object class
     * @param jsonBody - JSON string
     * @return instance of parsed JSON object
     */
    public final <T> T parseObject(Class<T> clazz, String jsonBody) {
        // Stays null when anything in the try block throws, so both public parse methods return
        // null on malformed or mismatched JSON and callers must check for it.
        T resultObject = null;
        try {
            JsonFactory f = new JsonFactory();
            com.fasterxml.jackson.core.JsonParser jsonParser;
            jsonParser = f.createParser(jsonBody);
            resultObject = objectMapper.readValue(jsonParser, clazz);
        } catch (Exception e) {
            String message = "Unable to parse object for " + clazz.getSimpleName();
            if (null != e.getMessage()) {
                message += ": " + e.getMessage();
            }
            Log.w("JsonParserJacksonImpl", message, e);
        }
        return resultObject;
    }

}
