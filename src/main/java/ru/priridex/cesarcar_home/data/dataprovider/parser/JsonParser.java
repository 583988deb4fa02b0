package ru.priridex.cesarcar_home.data.dataprovider.parser;

import ru.priridex.cesarcar_home.model.CmdOptionsFromPushBody;
import ru.priridex.cesarcar_home.model.PushBody;

/**
 * Fasade to JsonParser library
 */
public interface JsonParser {

    /** Parse command options from push notification's body
     * @param jsonBody - json string from push notification
     * @return command options
     */
    CmdOptionsFromPushBody parseCmdOptions(String jsonBody);

    /** Parse push notification's body
     * @param jsonBody - json string from push notification
     * @return push notification body
     */
    PushBody parsePushBody(String jsonBody);

}
