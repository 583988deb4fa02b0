// Part of the stand-in for the home API server, which can't be had: the endpoints of the app's
// IRestService (ru.priridex.cesar.home.net), under "/home/". Each handler answers in the JSON shape
// of the response class the app parses.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import standin.server.State.Account;
import standin.server.State.Area;
import standin.server.State.Camera;
import standin.server.State.Event;
import standin.server.State.Output;
import standin.server.State.Pin;

import static standin.server.Call.obj;

public final class HomeApi implements Api {

    public static final String ROOT = "/home/";
    private static final String ACC = ROOT + "MPNDV/Account/";
    private static final String MAIN = ROOT + "MPNDV/Main/";
    private static final String VIDEO = ROOT + "MPNDV/Video/";
    private static final String MEDIA = ROOT + "media/";

    /**
     * Date format of history times (dateTime in answers; also the first one tried for
     * dateFrom/dateTo), in GMT+3. The app's history_date_format_response and
     * history_date_format_query strings should hold this pattern.
     */
    public static final String HISTORY_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /** Further patterns accepted for dateFrom/dateTo. */
    static final String[] HISTORY_QUERY_FORMATS = {HISTORY_DATE_FORMAT, "MM/dd/yyyy HH:mm",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm",
            "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd", "dd.MM.yyyy",
            "MM/dd/yyyy"};
    static final TimeZone SERVER_ZONE = TimeZone.getTimeZone("GMT+3");
    static final TimeZone CAMERA_ZONE = TimeZone.getTimeZone("Europe/Moscow");
    /** Archive clips: one every CLIP_EVERY_H hours of each archive day, CLIP_LENGTH_S long. */
    static final int CLIP_EVERY_H = 2, CLIP_LENGTH_S = 600;

    private final Map<String, State.RefCamera> checkedCameras = new HashMap<>();
    private final Random random = new Random();
    private int tokenCounter;

    @Override
    public void register(Routes r) {
        // --- account, login ---
        r.openPost(ACC + "LoginSSO", HomeApi::login);
        r.openPost(ACC + "logoutSSO", this::logout);
        r.openPost(ACC + "retrievePass", this::retrievePass);
        r.post(ACC + "GetCustPins", this::custPins);
        r.post(ACC + "getconfig_mp_ndv", c -> {
            Pin p = pin(c);
            c.json(obj("IsPhotosensorExist", p.photosensor, "PhoneFromSettings", p.phoneFromSettings));
        });
        r.get(ACC + "settings", this::accountSettings);
        r.post(ACC + "GetPhoneNumber", c -> c.json(obj("Phone", c.account().phone, "newPhoneNumber", null)));
        r.post(ACC + "SetPhoneNumber", this::setPhone);
        r.post(ACC + "SaveCustPinName", this::savePinName);
        r.post(ACC + "getUserId", c -> c.json(obj("UserId", pin(c).userId)));
        r.post(ACC + "editUserId", this::editUserId);
        r.post(ACC + "SetNotificationContacts", this::setContacts);
        r.post(ROOT + "MPNDV/panels/deactivation_code/new", this::newDeactivationCode);
        // --- panel control ---
        r.post(ACC + "objects/stateAll", this::stateAll);
        r.post(ACC + "objects/armAll", c -> armAll(c, Area.ARM));
        r.post(ACC + "objects/disarmAll", c -> armAll(c, Area.DISARM));
        r.post(ACC + "objects/arm_new", c -> armArea(c, Area.ARM));
        r.post(ACC + "objects/disarm_new", c -> armArea(c, Area.DISARM));
        r.post(ACC + "alarm", this::alarm);
        r.post(ACC + "getStory", this::story);
        r.post(ACC + "getStory_V2", this::story);
        // --- sensors, smart-house outputs ---
        r.post(ACC + "getTempSensors", this::tempSensors);
        r.get(MAIN + "GetSensorList", c -> c.json(pin(c).sensors));
        r.get(ACC + "getInOuts", this::inOuts);
        r.post(ACC + "setInOut", this::setInOut);
        r.post(ACC + "saveInOutName", this::saveInOutName);
        r.post(ACC + "deleteInOutName", this::deleteInOutName);
        // --- push settings, balance, payment, what's new ---
        r.get(MAIN + "GetPushSettings", c -> {
            Pin p = pin(c);
            c.json(obj("byPush", p.push.byPush, "eventSettings", p.push.eventSettings, "pin", p.pin));
        });
        r.post(MAIN + "SavePushSettings", this::savePush);
        r.get(MAIN + "GetBalanceByPin", c -> {
            Pin p = pin(c);
            c.json(obj("pin", p.pin, "balance", p.balance));
        });
        r.post(ROOT + "v2/Main/SetPromisedState", this::setPromised);
        r.get(ROOT + "v2/Main/GetPromisedState", this::getPromised);
        r.get(MAIN + "GetReleaseItems", this::releaseItems);
        // --- cameras ---
        r.get(VIDEO + "getCameraListWithScreenshot", this::cameraList);
        r.get(VIDEO + "currentCameraMode", c -> {
            Pin p = pin(c);
            c.json(nrr(obj("client_id", p.cameraClientId, "mode", p.cameraMode)));
        });
        r.post(VIDEO + "cameraModeChange", this::cameraModeChange);
        r.get(VIDEO + "getScreenshot", c -> c.json(nrr(screenshotUrl(c, camera(c, "camera_id")))));
        r.post(VIDEO + "getScreenshot", c -> c.json(nrr(screenshotUrl(c, camera(c, "camera_id")))));
        r.get(VIDEO + "getVideoFromCamera", this::liveStream);
        r.get(VIDEO + "getArhiveVideo", this::archiveStream);
        r.get(VIDEO + "getTimeLine", this::timeline);
        r.get(VIDEO + "getCalendar", c -> c.json(nrr(calendar(camera(c, "camera_id"), c.param("month")))));
        r.post(VIDEO + "getCalendar", this::calendars);
        r.post(VIDEO + "getTokenWithArchiveVideo", this::archiveToken);
        r.post(VIDEO + "startArchiveVideo", c -> {
            archive(c).put(c.param("start"), c.param("stop"), c.param("speed"));
            c.json(nrr(obj("success", "true")));
        });
        r.get(VIDEO + "playVideo", c -> {
            archive(c).playing = true;
            c.json(nrr("OK"));
        });
        r.get(VIDEO + "pauseVideo", c -> {
            archive(c).playing = false;
            c.json(nrr("OK"));
        });
        r.post(VIDEO + "audio", c -> {
            Camera cam = camera(c, "cameraId");
            // The audio is decoded only so that its length can be stored in lastAudioBytes.
            // Nothing is played. The answer depends solely on the camera's voice flag.
            byte[] audio = Base64.getMimeDecoder().decode(c.need("audio"));
            pin(c).lastAudioBytes = audio.length;
            c.json(nrr(cam.voice ? "OK" : "Camera has no speaker"));
        });
        r.get(VIDEO + "changeCameraName", c -> {
            camera(c, "cameraId").nameUser = c.need("cameraName");
            c.json(nrr(obj("success", "true")));
        });
        r.get(VIDEO + "cameraRemove", c -> {
            Pin p = pin(c);
            p.cameras.remove(camera(c, "camera_id"));
            c.json(nrr("OK"));
        });
        r.get(VIDEO + "refCamera", c -> c.json(nrr(c.state().refCameras)));
        r.post(VIDEO + "cameraAddCheck", this::cameraAddCheck);
        r.post(VIDEO + "cameraAddCheck_v2", this::cameraAddCheck);
        r.get(VIDEO + "cameraDataAdd", this::cameraDataAdd);
        r.post(VIDEO + "cameraAdd", this::cameraAdd);
        r.post(VIDEO + "cameraAdd_v2", this::cameraAdd);
        r.get(VIDEO + "cameraSwitchOnOff", c -> {
            camera(c, "cameraId").state = c.intParam("mode", 1) == 0 ? 0 : 1;
            c.json(nrr("OK"));
        });
        r.post(VIDEO + "registerClientEmpo", c -> {
            Pin p = pin(c);
            if (p.cameraClientId == null) p.cameraClientId = "client-" + p.pin;
            c.json(nrr(p.cameraClientId));
        });
        // --- pictures and streams the app hands to Picasso and the player (no cookies there) ---
        r.openGet(MEDIA + "screenshot/*", c -> c.bytes(200, "image/png", Png.picture(320, 180, c.path())));
        // Live and archive stream links all land here. They get the same fixed short body whatever
        // the path, token or query, and nothing else is streamed.
        r.openGet(MEDIA + "stream/*", c -> c.bytes(200, "video/x-flv",
                new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0}));
    }

    // ------------------------------------------------------------------ shared helpers

    /** NewRequestResult{success, status, data}. */
    static Map<String, Object> nrr(Object data) {
        return obj("success", true, "status", 200, "data", data);
    }

    static Map<String, Object> nrrFail(int status, String message) {
        return obj("success", false, "status", status, "data", null, "message", message);
    }

    /** RequestResult{success, message}. */
    static Map<String, Object> rr(boolean ok, Object message) {
        return obj("success", ok, "message", message);
    }

    /** OperationResultState{State, Description}; OperationResult has the same body. */
    static Map<String, Object> ors(boolean ok, String description) {
        return obj("State", ok, "Description", description);
    }

    /** The session account's pin named by the "pin" parameter, else 404. */
    static Pin pin(Call c) {
        String number = c.need("pin");
        Pin p = c.account().pin(number);
        if (p == null) throw new Call.Fail(404, nrrFail(404, "Объект " + number + " не найден"));
        return p;
    }

    static Camera camera(Call c, String idParam) {
        String id = c.need(idParam);
        Camera cam = pin(c).camera(id);
        if (cam == null) throw new Call.Fail(404, nrrFail(404, "Камера " + id + " не найдена"));
        return cam;
    }

    static void addEvent(Pin p, int storyType, String title, String section, String text) {
        p.events.add(new Event(System.currentTimeMillis(), storyType, title, section, text));
    }

    static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(zone);
        f.setLenient(false);
        return f;
    }

    // ------------------------------------------------------------------ account

    /** Also the cabinet API's login (CabinetApi): one session cookie serves both APIs. */
    static void login(Call c) throws Exception {
        Account a = c.state().account(String.valueOf(c.param("login")));
        if (a == null || !a.password.equals(c.param("password"))) {
            c.json(rr(false, "Неверный логин или пароль"));
            return;
        }
        String token = c.server().openSession(a);
        c.setCookie(StandInServer.SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
        c.json(rr(true, "OK"));
    }

    private void logout(Call c) throws Exception {
        c.server().closeSession(c.cookie(StandInServer.SESSION_COOKIE));
        c.json(rr(true, "OK"));
    }

    private void retrievePass(Call c) throws Exception {
        Account a = c.state().account(String.valueOf(c.param("login")));
        String email = c.param("email") == null ? "" : c.param("email").trim();
        if (a == null || a.email == null || !a.email.equalsIgnoreCase(email)) {
            c.json(rr(false, "Логин и e-mail не совпадают с данными договора"));
        } else {
            c.json(rr(true, "Пароль отправлен на " + a.email));
        }
    }

    /** The shape PinResponseGsonAdapter reads; camera-only objects get an empty panel. */
    private void custPins(Call c) throws Exception {
        List<Object> pins = new ArrayList<>();
        for (Pin p : c.account().pins) {
            Map<String, Object> panel = obj("blockType", "", "block_number", "", "decoded_code", "", "imei", 0);
            List<Object> areas = new ArrayList<>();
            if (p.panel != null) {
                panel = obj("blockType", p.panel.blockType, "block_number", p.panel.blockNumber,
                        "decoded_code", p.panel.decodedCode, "imei", p.panel.imei);
                for (Area a : p.panel.areas) {
                    areas.add(obj("areaName", a.name, "areaNumber", a.number, "securityPermission", a.securityPermission));
                }
            }
            pins.add(obj("Pin", p.pin, "pinName", p.name == null ? p.pin : p.name, "Typeback", p.typeback,
                    "panels", panel, "areas", areas));
        }
        c.json(obj("CustPins", pins, "success", true));
    }

    private void accountSettings(Call c) throws Exception {
        pin(c);
        Map<String, Object> byPin = new LinkedHashMap<>();
        for (Pin p : c.account().pins) {
            byPin.put(p.pin, obj("deactivationCodeChangeable", p.deactivationCodeChangeable));
        }
        c.json(nrr(obj("accountSettings", byPin)));
    }

    private void setPhone(Call c) throws Exception {
        String digits = c.need("NewPhoneNumber").replaceAll("\\D", "");
        if (digits.length() != 11) {
            c.json(ors(false, "Неверный формат номера"));
            return;
        }
        c.account().phone = digits;
        c.json(ors(true, ""));
    }

    private void savePinName(Call c) throws Exception {
        Pin p = pin(c);
        String name = c.need("pinName").trim();
        p.name = name.isEmpty() ? p.pin : name;
        c.json(ors(true, ""));
    }

    private void editUserId(Call c) throws Exception {
        Pin p = pin(c);
        String newId = c.need("NewUserId").trim();
        if (p.userId == null || !p.userId.equals(c.param("UserId"))) {
            c.json(ors(false, "Неверный текущий код"));
        } else if (!newId.matches("\\d{4,6}")) {
            c.json(ors(false, "Код должен состоять из 4-6 цифр"));
        } else {
            p.userId = newId;
            c.json(ors(true, ""));
        }
    }

    private void setContacts(Call c) throws Exception {
        State.Contacts k = pin(c).contacts;
        k.name = c.param("name");
        k.email = c.param("Email");
        k.phone = c.param("Phone");
        k.byEmail = c.param("byEmail");
        k.byPhone = c.param("byPhone");
        k.byPush = c.param("byPush");
        k.signalsOptions = c.param("signals_options");
        c.json(ors(true, ""));
    }

    /** NewRequestResult<NewCodeResponse>; refusals come as 4xx with a NewCodeErrorResponse body. */
    private void newDeactivationCode(Call c) throws Exception {
        Pin p = pin(c);
        String user = c.param("clientUniqNumber") == null ? "" : c.param("clientUniqNumber").trim();
        String refusal = p.panel == null ? "У объекта нет охранной панели"
                : !p.deactivationCodeChangeable ? "Смена кода для этого объекта недоступна"
                : !user.matches("\\d{1,4}") ? "Укажите номер пользователя (до 4 цифр)" : null;
        if (refusal != null) {
            c.json(400, obj("result", false, "error", obj("clientMessage", refusal, "error", "Bad Request",
                    "id", Integer.toHexString(random.nextInt()), "message", refusal, "path", c.path(),
                    "status", 400, "timestamp", System.currentTimeMillis())));
            return;
        }
        // The new code is only a random six-digit number stored on the panel, for example 42 gives
        // "000042". No panel is reached, and the old code is simply overwritten.
        p.panel.deactivationCode = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        c.json(nrr(obj("newCode", p.panel.deactivationCode)));
    }

    // ------------------------------------------------------------------ panel control

    /** The pin's panel when the pin has one and the imei (if sent) is its own, else null. */
    private static State.Panel panel(Call c, Pin p) {
        if (p.panel == null) return null;
        String imei = c.param("imei");
        if (imei != null && !imei.equals(String.valueOf(p.panel.imei))) return null;
        return p.panel;
    }

    /** RequestResult<AllStateResponce>: state is area number (as text) to state code. */
    private void stateAll(Call c) throws Exception {
        State.Panel panel = panel(c, pin(c));
        if (panel == null) {
            c.json(rr(false, "Блок не найден"));
            return;
        }
        Map<String, Integer> states = new LinkedHashMap<>();
        boolean allArmed = true, allDisarmed = true;
        for (Area a : panel.areas) {
            states.put(String.valueOf(a.number), a.state);
            allArmed &= a.state == Area.ARM;
            allDisarmed &= a.state == Area.DISARM;
        }
        String all = allArmed ? String.valueOf(Area.ARM) : allDisarmed ? String.valueOf(Area.DISARM) : "partial";
        c.json(rr(true, obj("stateAll", all, "state", states)));
    }

    private void armAll(Call c, int state) throws Exception {
        Pin p = pin(c);
        if (p.panel == null) {
            c.json(rr(false, "У объекта нет охранной панели"));
            return;
        }
        for (Area a : p.panel.areas) {
            if (a.securityPermission) a.state = state;
        }
        addEvent(p, state == Area.ARM ? 0 : 1, state == Area.ARM ? "Постановка на охрану" : "Снятие с охраны",
                "Все разделы", "Пользователь " + c.account().login + ", мобильное приложение");
        c.json(rr(true, "Команда принята"));
    }

    private void armArea(Call c, int state) throws Exception {
        Pin p = pin(c);
        State.Panel panel = panel(c, p);
        Area a = panel == null ? null : panel.area(c.longParam("area", -1));
        if (a == null) {
            c.json(rr(false, "Раздел не найден"));
        } else if (!a.securityPermission) {
            c.json(rr(false, "Нет прав на управление разделом «" + a.name + "»"));
        } else {
            a.state = state;
            addEvent(p, state == Area.ARM ? 0 : 1, state == Area.ARM ? "Постановка на охрану" : "Снятие с охраны",
                    a.name, "Пользователь " + c.account().login + ", мобильное приложение");
            c.json(rr(true, "Команда принята"));
        }
    }

    /** AlarmResponse{success, message}; the SOS goes into the history. */
    private void alarm(Call c) throws Exception {
        Pin p = pin(c);
        p.lastAlarm = System.currentTimeMillis();
        addEvent(p, 2, "Тревожная кнопка", "", "Сигнал SOS из мобильного приложения (" + c.param("timestamp") + ")");
        c.json(obj("success", true, "message", "Сигнал тревоги отправлен"));
    }

    /** StoryResponse{events: [HistoryItemResponceV2]} for events between dateFrom and dateTo. */
    private void story(Call c) throws Exception {
        Pin p = pin(c);
        long from = parseHistoryDate(c, "dateFrom", false), to = parseHistoryDate(c, "dateTo", true);
        SimpleDateFormat out = format(HISTORY_DATE_FORMAT, SERVER_ZONE);
        List<Event> picked = new ArrayList<>();
        for (Event e : p.events) if (e.time >= from && e.time <= to) picked.add(e);
        picked.sort((a, b) -> Long.compare(a.time, b.time));
        List<Object> events = new ArrayList<>();
        for (Event e : picked) {
            events.add(obj("dateTime", out.format(new Date(e.time)), "section", e.section,
                    "storyType", e.storyType, "text", e.text, "title", e.title));
        }
        c.json(obj("events", events));
    }

    /** Epoch ms of a history bound; an end bound covers the whole last second (or day) it names. */
    private static long parseHistoryDate(Call c, String name, boolean end) {
        String v = c.need(name).trim();
        if (v.matches("\\d{10,}")) return Long.parseLong(v);
        for (String pattern : HISTORY_QUERY_FORMATS) {
            ParsePosition pos = new ParsePosition(0);
            Date d = format(pattern, SERVER_ZONE).parse(v, pos);
            if (d != null && pos.getIndex() == v.length()) {
                long span = pattern.contains("ss") ? 999 : pattern.contains("mm") ? 59_999 : 86_399_999;
                return d.getTime() + (end ? span : 0);
            }
        }
        throw new Call.Fail(400, Call.error("Unreadable date in " + name + ": " + v));
    }

    // ------------------------------------------------------------------ sensors, outputs

    /** DetectorRequestModel: {success, message: DetectorMessage{sensors}} (temperature sensors). */
    private void tempSensors(Call c) throws Exception {
        Pin p = pin(c);
        if (p.panel == null) {
            c.json(rr(false, "У объекта нет датчиков"));
            return;
        }
        SimpleDateFormat f = format("MM/dd/yyyy HH:mm:ss", SERVER_ZONE);
        List<Object> sensors = new ArrayList<>();
        for (State.Sensor s : p.sensors) {
            if (s.tempValue == null) continue;
            sensors.add(obj("name", s.roomName, "id", s.zoneNumber, "value", String.valueOf(s.tempValue),
                    "value_date", f.format(new Date())));
        }
        c.json(rr(true, obj("sensors", sensors)));
    }

    /** The pin's outputs when decodedCode names its panel, else a 404 answer. */
    private static Pin outputsPin(Call c) {
        Pin p = pin(c);
        if (p.panel == null || !p.panel.decodedCode.equals(c.param("decodedCode"))) {
            throw new Call.Fail(404, nrrFail(404, "Блок не найден"));
        }
        return p;
    }

    private static Output output(Call c, Pin p) {
        Output o = p.output(c.need("outNumber"));
        if (o == null) {
            // The app shows the server's text only for 507; the text sits on a line of its own.
            String msg = "Выход " + c.param("outNumber") + " не найден";
            throw new Call.Fail(507, obj("success", false, "status", 507, "message", msg));
        }
        return o;
    }

    /** NewRequestResult<SmartDetectors{addedOuts, remainOuts, supportedByBlock}>. */
    private void inOuts(Call c) throws Exception {
        Pin p = outputsPin(c);
        List<Object> added = new ArrayList<>(), remain = new ArrayList<>();
        for (Output o : p.outputs) {
            (o.added ? added : remain).add(obj("isSlider", o.isSlider, "name", o.name, "outNumber", o.outNumber, "type", o.type));
        }
        c.json(nrr(obj("addedOuts", added, "remainOuts", remain, "supportedByBlock", !p.outputs.isEmpty())));
    }

    private void setInOut(Call c) throws Exception {
        Pin p = outputsPin(c);
        Output o = output(c, p);
        String state = c.need("state");
        if (!state.equals("open") && !state.equals("close") && !state.equals("pulse")) {
            throw new Call.Fail(400, nrrFail(400, "Неизвестное состояние " + state));
        }
        o.type = state;
        c.json(nrr("OK"));
    }

    private void saveInOutName(Call c) throws Exception {
        Output o = output(c, outputsPin(c));
        o.name = c.need("clientName");
        o.added = true;
        if (c.param("controllerType") != null) o.isSlider = Boolean.parseBoolean(c.param("controllerType"));
        c.json(nrr("OK"));
    }

    private void deleteInOutName(Call c) throws Exception {
        Output o = output(c, outputsPin(c));
        o.added = false;
        o.name = "Выход " + o.outNumber;
        c.json(nrr("OK"));
    }

    // ------------------------------------------------------------------ push, payment, what's new

    /** params is the JSON of PushNotyficationModel{byPush, eventSettings, pin}. */
    private void savePush(Call c) throws Exception {
        JsonObject model = JsonParser.parseString(c.need("params")).getAsJsonObject();
        Pin p = c.account().pin(model.get("pin").getAsString());
        if (p == null) {
            c.json(nrrFail(404, "Объект не найден"));
            return;
        }
        p.push.byPush = model.get("byPush").getAsBoolean();
        p.push.eventSettings.clear();
        for (JsonElement e : model.getAsJsonArray("eventSettings")) {
            State.EventSetting s = new State.EventSetting();
            s.eventName = e.getAsJsonObject().get("eventName").getAsString();
            s.sendPush = e.getAsJsonObject().get("sendPush").getAsBoolean();
            p.push.eventSettings.add(s);
        }
        c.json(nrr("OK"));
    }

    private void setPromised(Call c) throws Exception {
        Pin p = pin(c);
        if (!p.noPay || p.promised) {
            c.json(400, nrrFail(400, p.promised ? "Обещанный платёж уже подключён" : "Услуга не приостановлена"));
            return;
        }
        p.promised = true;
        p.noPay = false;
        c.json(nrr("OK"));
    }

    /** PromisedResponse{result, data: [{balance, noPay, pin, ppstate}]}. */
    private void getPromised(Call c) throws Exception {
        List<Pin> pins = new ArrayList<>();
        if (c.param("pin") == null) pins.addAll(c.account().pins);
        else pins.add(pin(c));
        List<Object> data = new ArrayList<>();
        for (Pin p : pins) {
            data.add(obj("balance", Double.parseDouble(p.balance), "noPay", p.noPay, "pin", p.pin, "ppstate", p.promised));
        }
        c.json(obj("data", data, "result", true));
    }

    /** List<WhatsNewResponce>, the picture as base64 PNG in "file". */
    private void releaseItems(Call c) throws Exception {
        String version = String.valueOf(c.param("releaseVersion"));
        List<State.WhatsNew> items = new ArrayList<>();
        for (State.WhatsNew w : c.state().whatsNew) if (version.equals(w.releaseVersion)) items.add(w);
        items.sort((a, b) -> Integer.compare(a.windowOrder, b.windowOrder));
        List<Object> out = new ArrayList<>();
        for (State.WhatsNew w : items) {
            String file = Base64.getEncoder().encodeToString(Png.picture(360, 240, w.descriptionText));
            out.add(obj("descriptionText", w.descriptionText, "file", file, "releaseVersion", w.releaseVersion,
                    "windowOrder", w.windowOrder));
        }
        c.json(out);
    }

    // ------------------------------------------------------------------ cameras

    static String screenshotUrl(Call c, Camera cam) {
        return c.origin() + MEDIA + "screenshot/" + cam.cameraId + ".png?t=" + System.currentTimeMillis();
    }

    /** NewRequestResult<CameraListResponse{systemVendor, cameraItems: [CameraItemResponse]}>. */
    private void cameraList(Call c) throws Exception {
        Pin p = pin(c);
        List<Object> items = new ArrayList<>();
        for (Camera cam : p.cameras) {
            items.add(obj("systemVendor", cam.systemVendor, "nameVendor", cam.nameVendor, "nameUser", cam.nameUser,
                    "cameraId", cam.cameraId, "cameraType", cam.cameraType,
                    "screenshot", cam.online && cam.state == 1 ? screenshotUrl(c, cam) : "",
                    "state", cam.state, "voice", cam.voice, "online", cam.online));
        }
        String vendor = p.cameras.isEmpty() ? null : p.cameras.get(0).systemVendor;
        c.json(nrr(obj("systemVendor", vendor, "cameraItems", items)));
    }

    /** Profile 0 switches the object's cameras off, any other profile on. */
    private void cameraModeChange(Call c) throws Exception {
        Pin p = pin(c);
        int mode = c.intParam("mode", 1);
        if (mode < 0 || mode > 3) {
            c.json(400, nrrFail(400, "Неизвестный профиль " + mode));
            return;
        }
        p.cameraMode = mode;
        for (Camera cam : p.cameras) cam.state = mode == 0 ? 0 : 1;
        c.json(nrr("OK"));
    }

    private void liveStream(Call c) throws Exception {
        Camera cam = camera(c, "camera_id");
        if (!cam.online || cam.state != 1) {
            c.json(nrrFail(409, "Камера недоступна"));
            return;
        }
        String format = c.param("format") == null ? "flv" : c.param("format");
        c.json(nrr(c.origin() + MEDIA + "stream/live/" + cam.cameraId + "." + format + "?q=" + c.intParam("q", 1)));
    }

    private void archiveStream(Call c) throws Exception {
        Camera cam = camera(c, "camera_id");
        c.json(nrr(c.origin() + MEDIA + "stream/archive/" + cam.cameraId + ".flv?start=" + c.longParam("start_time", 0)
                + "&end=" + c.longParam("end_time", 0) + "&speed=" + c.intParam("speed", 1)));
    }

    /** Start times (epoch ms) of the camera's archive clips between from and to. */
    static List<Long> clips(Camera cam, long from, long to) {
        List<Long> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance(CAMERA_ZONE);
        day.setTimeInMillis(now);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -(cam.archiveDays - 1));
        for (int d = 0; d < cam.archiveDays; d++) {
            for (int h = 0; h < 24; h += CLIP_EVERY_H) {
                long start = day.getTimeInMillis() + h * 3600_000L;
                if (start + CLIP_LENGTH_S * 1000L <= now && start + CLIP_LENGTH_S * 1000L >= from && start <= to) {
                    out.add(start);
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    /** NewRequestResult<List<TimeLineItemResponse{event_id, start_date, startDate, length}>>. */
    private void timeline(Call c) throws Exception {
        Camera cam = camera(c, "camera_id");
        SimpleDateFormat f = format("yyyy-MM-dd'T'HH:mm:ss.SSSZ", TimeZone.getTimeZone("GMT"));
        List<Object> items = new ArrayList<>();
        for (long start : clips(cam, c.longParam("start_time", 0), c.longParam("end_time", Long.MAX_VALUE))) {
            items.add(obj("event_id", cam.cameraId + "-" + start, "start_date", f.format(new Date(start)),
                    "startDate", start, "length", CLIP_LENGTH_S));
        }
        c.json(nrr(items));
    }

    /** CalendarResponse{calendar: 12 x {month 1..12, calendar: clip count per day}} for the year of month "yyyy-M". */
    static Map<String, Object> calendar(Camera cam, String month) {
        Calendar cal = Calendar.getInstance(CAMERA_ZONE);
        int year = cal.get(Calendar.YEAR);
        if (month != null && month.matches("\\d{4}-\\d{1,2}")) year = Integer.parseInt(month.substring(0, 4));
        List<Object> months = new ArrayList<>();
        for (int m = 0; m < 12; m++) {
            cal.clear();
            cal.set(year, m, 1);
            int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            List<Integer> counts = new ArrayList<>();
            for (int d = 1; d <= days; d++) {
                cal.set(year, m, d, 0, 0, 0);
                long start = cal.getTimeInMillis();
                counts.add(clips(cam, start, start + 86_400_000L - 1).size());
            }
            months.add(obj("month", m + 1, "calendar", counts));
        }
        return obj("calendar", months);
    }

    private void calendars(Call c) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Camera cam : pin(c).cameras) out.add(calendar(cam, null));
        c.json(nrr(out));
    }

    /** One archive playback session, addressed by its token. */
    static final class Archive {
        String pin, cameraId, start, stop, speed;
        boolean playing;

        void put(String start, String stop, String speed) {
            this.start = start;
            this.stop = stop;
            this.speed = speed;
            this.playing = true;
        }
    }

    private final Map<String, Archive> archives = new HashMap<>();

    private void archiveToken(Call c) throws Exception {
        Camera cam = camera(c, "camera_id");
        Archive a = new Archive();
        a.pin = c.param("pin");
        a.cameraId = cam.cameraId;
        String token = c.origin() + MEDIA + "stream/archive/" + cam.cameraId + ".flv?token=" + (++tokenCounter);
        archives.put(token, a);
        c.json(nrr(obj("success", "true", "token", token)));
    }

    private Archive archive(Call c) {
        Archive a = archives.get(c.need("token"));
        if (a == null || !a.pin.equals(pin(c).pin)) throw new Call.Fail(404, nrrFail(404, "Сеанс архива не найден"));
        return a;
    }

    /** Camera id from a scanned code: the SN of a JSON code, else the text before the first comma. */
    static String cameraIdFromQr(String qr) {
        String serial = qr.split(",")[0];
        try {
            JsonObject json = JsonParser.parseString(qr).getAsJsonObject();
            if (json.has("SN")) serial = json.get("SN").getAsString();
        } catch (RuntimeException notJson) {
            // plain serial
        }
        return "cam-" + serial.replaceAll("[^A-Za-z0-9-]", "");
    }

    static State.RefCamera refModel(Call c, String qr) {
        for (State.RefCamera m : c.state().refCameras) {
            if (qr.toLowerCase(Locale.ROOT).contains(m.model.toLowerCase(Locale.ROOT))) return m;
        }
        return null;
    }

    /** NewRequestResult<CameraAddDataResponse{camera_id}>. */
    private void cameraAddCheck(Call c) throws Exception {
        Pin p = pin(c);
        String id = cameraIdFromQr(c.need("qr"));
        if (p.camera(id) != null) {
            c.json(nrrFail(409, "Камера уже подключена"));
            return;
        }
        checkedCameras.put(p.pin + "/" + id, refModel(c, c.need("qr")));
        c.json(nrr(obj("camera_id", id)));
    }

    /** Adds the camera at once, named cameraName; the status in the body says why not. */
    private void cameraAdd(Call c) throws Exception {
        Pin p = pin(c);
        String qr = c.need("qr");
        String id = cameraIdFromQr(qr);
        if (p.camera(id) != null) {
            c.json(nrrFail(409, "Камера уже подключена"));
            return;
        }
        addCamera(p, id, c.param("cameraName"), refModel(c, qr));
        c.json(nrr(id));
    }

    private static Camera addCamera(Pin p, String id, String name, State.RefCamera model) {
        Camera cam = new Camera();
        cam.cameraId = id;
        cam.nameUser = name;
        cam.nameVendor = model == null ? "IP-камера" : model.description;
        cam.cameraType = model == null ? "ip" : model.model;
        cam.systemVendor = p.cameras.isEmpty() ? "video" : p.cameras.get(0).systemVendor;
        cam.state = p.cameraMode == 0 ? 0 : 1;
        cam.archiveDays = 1;
        p.cameras.add(cam);
        return cam;
    }

    /** Names a camera that exists or was just checked (adding it); for a removed camera it only confirms. */
    private void cameraDataAdd(Call c) throws Exception {
        Pin p = pin(c);
        String id = c.need("camera_id");
        String name = c.param("userName");
        Camera cam = p.camera(id);
        if (cam == null && checkedCameras.containsKey(p.pin + "/" + id)) {
            cam = addCamera(p, id, name, checkedCameras.remove(p.pin + "/" + id));
        }
        if (cam != null && name != null && !name.isEmpty()) cam.nameUser = name;
        c.json(nrr("OK"));
    }
}
