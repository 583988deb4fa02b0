/*
 * Maps a RealmString wrapper to a bare JSON string value and back, writing getVal and wrapping the
 * result of nextString.
 */
package ru.priridex.cesar.home.net;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import ru.priridex.cesar.home.db.realm.model.RealmString;

public class RealmStringGsonAdapter extends TypeAdapter<RealmString> {

    @Override
    public void write(JsonWriter jsonWriter, RealmString model) throws IOException {
        jsonWriter.value(model.getVal());
    }

    @Override
    public RealmString read(JsonReader jsonReader) throws IOException {
        // nextString also accepts a JSON number and returns its text; a JSON null throws.
        String str = jsonReader.nextString();
        RealmString realmStr = new RealmString();
        realmStr.setVal(str);
        return realmStr;
    }
}
