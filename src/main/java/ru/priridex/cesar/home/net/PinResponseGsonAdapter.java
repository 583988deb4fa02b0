/*
 * Turns a JSON reply holding a CustPins array into Realm records and a PinResponse. Each array
 * entry becomes a PinModelRealm with one PanelModelRealm and a list of AreaModelRealm, each entry
 * written to the default Realm in its own transaction. The pin strings are collected in array
 * order into the response.
 */
package ru.priridex.cesar.home.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.IOException;
import java.util.ArrayList;

import ru.priridex.cesar.home.db.realm.model.AreaModelRealm;
import ru.priridex.cesar.home.db.realm.model.PanelModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.model.response.PinResponse;

public class PinResponseGsonAdapter extends TypeAdapter<PinResponse> {
    @Override
    public void write(JsonWriter jsonWriter, PinResponse model) throws IOException {
        return;
    }

    @Override
    public PinResponse read(JsonReader jsonReader) throws IOException {
        PinResponse response = new PinResponse();
        ArrayList<String> pins = new ArrayList<>();
        JsonParser parser = new JsonParser();

        // The whole reply is parsed into a tree first. A root that is not a JSON object fails this
        // cast before the try block, so that error is not wrapped in IOException.
        JsonObject root = (JsonObject) parser.parse(jsonReader);
        JsonArray linkCityArray = root.getAsJsonArray("CustPins");
        Realm realm = Realm.getDefaultInstance();
        try {
            // One transaction per pin: if the third entry fails, the first two are already
            // committed and stay in Realm, while no response is returned.
            for (JsonElement pinEl : linkCityArray) {
                realm.beginTransaction();
                PinModelRealm pinModelRealm = realm.createObject(PinModelRealm.class);
                JsonObject pinJsonObject = pinEl.getAsJsonObject();
                pinModelRealm.setPin(pinJsonObject.get("Pin").getAsString());
                pinModelRealm.setPinName(pinJsonObject.get("pinName").getAsString());
                pinModelRealm.setTypeback(pinJsonObject.get("Typeback").getAsInt());
                PanelModelRealm panelModelRealm = realm.createObject(PanelModelRealm.class);
                JsonObject panelJSON = pinJsonObject.get("panels").getAsJsonObject();
                panelModelRealm.setBlockType(panelJSON.get("blockType").getAsString());
                panelModelRealm.setBlockNumber(panelJSON.get("block_number").getAsString());
                panelModelRealm.setDecodedCode(panelJSON.get("decoded_code").getAsString());
                panelModelRealm.setImei(panelJSON.get("imei").getAsLong());
                JsonArray areasJSON = pinJsonObject.getAsJsonArray("areas");
                // Areas are added in the order of the JSON array.
                RealmList<AreaModelRealm> archivesRealmList = new RealmList<>();
                for (JsonElement areaJSON : areasJSON) {
                    AreaModelRealm area = realm.createObject(AreaModelRealm.class);
                    JsonObject areaJsonObject = areaJSON.getAsJsonObject();
                    area.setName(areaJsonObject.get("areaName").getAsString());
                    area.setNumber(areaJsonObject.get("areaNumber").getAsInt());
                    area.setSecurityPermission(areaJsonObject.get("securityPermission").getAsBoolean());
                    archivesRealmList.add(area);
                }
                panelModelRealm.setAreaModels(archivesRealmList);
                pinModelRealm.setPanel(panelModelRealm);
                realm.copyToRealm(pinModelRealm);
                realm.commitTransaction();
                pins.add(pinModelRealm.getPin());
            }
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            throw new IOException(e);
        } finally {
            // Runs on every path, including the rethrow, to balance getDefaultInstance.
            realm.close();
        }
        // An empty CustPins array yields a successful response with no pins and no Realm writes.
        response.setCustPins(pins);
        response.setSuccess(true);
        return response;
    }
}
