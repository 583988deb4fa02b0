// Part of the stand-in for the home API server, which can't be had: the endpoints of the car
// library's cabinet API (ru.priridex.cesarcar_home.http.RemoteServiceAdapter), under "/cshome/":
// login (the home API's accounts and session), cars and their states, commands, phone, password,
// feedback, the personal cabinet (tariffs, payments, options, contact persons), autostart
// schedules and accident summaries. Request objects come as JSON bodies with their Gson keys;
// each handler answers in the JSON shape of the response class the app parses (Gson).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import standin.server.State.Account;
import standin.server.State.ContactPerson;
import standin.server.State.Contract;
import standin.server.State.Schedule;
import standin.server.State.Vehicle;
import standin.server.State.VehicleCommand;

import static standin.server.Call.obj;
import static standin.server.Call.str;
import static standin.server.HomeApi.ors;

/**
 * Answers the cabinet endpoints under "/cshome/": register binds each path to a handler, and every
 * handler reads form parameters or a JSON body through Call, finds the session account and its
 * cars, contracts, contact persons, schedules or summaries in the shared State, changes them in
 * place and replies with maps built by obj. The ids handed out for commands, contacts and accident
 * summaries come from counters in this instance, so they keep rising across calls for as long as
 * the instance lives. Car handlers run settle first, so a service mode or parking whose end has
 * passed is cleared before a state is shown or a command is applied. An unknown car ends the call
 * with Call.Fail 404 through vehicle, and executeCommand also refuses with 400 or 409; the other
 * refusals are normal replies whose status field is false.
 */
public final class CabinetApi implements Api {

    public static final String ROOT = "/cshome/";
    private static final String ACC = ROOT + "MPNDV/Account/";
    private static final String MAIN = ROOT + "v2/Main/";

    /** Dates of car states, read by the app's DateDeserializer as UTC. */
    public static final String STATE_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
    /**
     * Used both to print car state dates and to parse the service-mode end date, so the app and
     * the server agree that these times are UTC.
     */
    static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /** Dates of the payment history as shown. */
    static final String PAY_DATE_FORMAT = "dd.MM.yyyy";

    /**
     * Pre-incremented on each accepted command, so the first cmdId is 1001; call-back requests on
     * home objects and car commands share this one sequence.
     */
    private long cmdCounter = 1000;
    /**
     * Pre-incremented, so the first contact person added gets the id "c101".
     */
    private int contactCounter = 100;
    /**
     * Starts at 0 and is shared by all pins, so the first saved summary for any pin ends in "-1"
     * and the next one, for any pin, ends in "-2".
     */
    private int summaryCounter;

    @Override
    public void register(Routes r) {
        // --- account (LoginSSO shares the home API's path and session, the phone calls also its replies) ---
        r.openPost(ACC + "LoginSSO", this::login);
        // Closes whatever session the cookie names and always answers result 1, whatever
        // closeSession found.
        r.openPost(MAIN + "LogOut", c -> {
            c.server().closeSession(c.cookie(StandInServer.SESSION_COOKIE));
            c.json(obj("result", 1, "error", null));
        });
        r.openPost(MAIN + "RemindPassword", this::remindPassword);
        // The reply always carries newPhoneNumber as null; only the stored phone is reported.
        r.post(ACC + "GetPhoneNumber", c -> c.json(obj("Phone", c.account().phone, "newPhoneNumber", null)));
        r.post(ACC + "SetPhoneNumber", this::setPhone);
        r.post(MAIN + "ChangePassword", this::changePassword);
        // --- cars ---
        r.get(MAIN + "GetVehicles", this::vehicles);
        // Reads objectId from the JSON body; an unknown or missing id stops here with the 404 from
        // vehicle.
        r.post(MAIN + "GetVehicleState", c -> c.json(vehicleState(c.state(), vehicle(c, str(c.jsonBody(), "objectId")))));
        r.post(MAIN + "ExecuteCommand", this::executeCommand);
        r.post(MAIN + "NotifyPushOk", c -> {
            JsonObject b = c.jsonBody();
            // The car is looked up first, so an unknown objectId gives 404 and nothing is
            // recorded; the code is only remembered on the car, and the answer is an empty object.
            vehicle(c, str(b, "objectId")).pushOk.add(str(b, "cmdCode"));
            c.json(obj());
        });
        r.post(MAIN + "ReservePush", c -> {
            JsonObject b = c.jsonBody();
            // Kept as one text "code/id", e.g. cmdCode EngineStart and cmdId 1001 are stored as
            // "EngineStart/1001".
            vehicle(c, str(b, "objectId")).reservePushes.add(str(b, "cmdCode") + "/" + str(b, "cmdId"));
            c.json(obj());
        });
        // --- feedback ---
        r.openPost(MAIN + "SendFeedBack", this::feedback);
        // --- personal cabinet ---
        r.get(MAIN + "GetMobileTariffs", this::mobileTariffs);
        r.post(MAIN + "GetPaymentsByContract", this::payments);
        r.get(MAIN + "GetOptions", this::options);
        r.post(MAIN + "InsertCustContact", this::insertContact);
        r.post(MAIN + "UpdateCustContact", this::updateContact);
        r.post(MAIN + "DeleteCustContact", this::deleteContact);
        // --- autostart schedules ---
        r.post(MAIN + "GetAutoStartSchedule", this::schedules);
        r.post(MAIN + "AddAutoStartSchedule", this::addSchedule);
        r.post(MAIN + "RemoveAutoStartSchedule", this::removeSchedule);
        r.post(MAIN + "EditAutoStartSchedule", this::editSchedule);
        r.post(MAIN + "UpdateAutoStartActiveState", this::scheduleActive);
        // --- accident summaries ---
        r.post(MAIN + "GetSummary", this::summaries);
        r.post(MAIN + "SaveSummary", this::saveSummary);
    }

    // ------------------------------------------------------------------ shared helpers

    /** EditScheduleOperationResult{status, message}. */
    static Map<String, Object> esr(boolean ok, String message) {
        // The status is a JSON boolean here, unlike the "true"/"false" texts some other replies
        // use.
        return obj("status", ok, "message", message);
    }

    /** ResultStatusCustContact{Result}. */
    static Map<String, Object> result(boolean ok) {
        return obj("Result", ok);
    }

    /** The session account's car with that id, else 404. */
    static Vehicle vehicle(Call c, String id) {
        // The id is trimmed, so " 12 " finds car "12"; a null id also gives 404, and its message
        // then contains "null".
        Vehicle v = id == null ? null : c.account().vehicle(id.trim());
        if (v == null) throw new Call.Fail(404, ors(false, "Автомобиль " + id + " не найден"));
        return v;
    }

    static String date(long time) {
        // Zero means the time was never set and gives null (the JSON field is then empty); any
        // other time is printed in STATE_DATE_FORMAT in UTC.
        return time == 0 ? null : HomeApi.format(STATE_DATE_FORMAT, UTC).format(new Date(time));
    }

    /** Roubles as the cabinet writes them: two decimals after a comma, e.g. "1500,00". */
    static String money(double roubles) {
        // Locale.US makes String.format use a dot, which is then turned into a comma: 1500 gives
        // "1500,00" and -12.5 gives "-12,50".
        return String.format(Locale.US, "%.2f", roubles).replace('.', ',');
    }

    static double roubles(String text) {
        try {
            // Spaces are dropped and a comma becomes a dot, so "1 500,00" gives 1500.0; unparsable
            // text, and null (whose replace throws a NullPointerException), both give 0.
            return Double.parseDouble(text.replace(" ", "").replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ account

    /**
     * The home API's login and session, with the cabinet's message: "true" for a contract's own
     * account, "demo" for the demo account (the car login screen then offers the demo mode).
     */
    private void login(Call c) throws Exception {
        // String.valueOf turns a missing login into the text "null", which is looked up like any
        // other login; a null password then fails equals, so the login is refused.
        Account a = c.state().account(String.valueOf(c.param("login")));
        if (a == null || !a.password.equals(c.param("password"))) {
            c.json(HomeApi.rr(false, "Неверный логин или пароль"));
            return;
        }
        // The session is opened only after the password matches; the cookie is set before the
        // reply body is written.
        c.setCookie(StandInServer.SESSION_COOKIE + "=" + c.server().openSession(a) + "; Path=/; HttpOnly");
        c.json(HomeApi.rr(true, a.demo ? "demo" : "true"));
    }

    /** UserInfo{login, email, phone}: the login with its e-mail or its phone. */
    private void remindPassword(Call c) throws Exception {
        JsonObject b = c.jsonBody();
        // The e-mail is checked before the phone; e-mails compare ignoring case, and the phone
        // only counts with at least 10 digits, whose last 10 must end the stored number, e.g. "+7
        // (912) 345-67-89" becomes "79123456789", its last ten "9123456789" end "79123456789" and
        // match.
        Account a = c.state().account(String.valueOf(str(b, "login")).trim());
        String email = str(b, "email") == null ? "" : str(b, "email").trim();
        String phone = str(b, "phone") == null ? "" : str(b, "phone").replaceAll("\\D", "");
        if (a == null) {
            c.json(ors(false, "Пользователь не найден"));
        } else if (!email.isEmpty() && a.email != null && a.email.equalsIgnoreCase(email)) {
            c.json(ors(true, "Пароль отправлен на " + a.email));
        } else if (phone.length() >= 10 && a.phone != null && a.phone.endsWith(phone.substring(phone.length() - 10))) {
            c.json(ors(true, "Пароль отправлен в SMS на номер +" + a.phone));
        } else {
            c.json(ors(false, "Логин и e-mail (телефон) не совпадают с данными договора"));
        }
    }

    /** The JSON body of PhoneNumber: the new number under "newPhoneNumber". */
    private void setPhone(Call c) throws Exception {
        String number = str(c.jsonBody(), "newPhoneNumber");
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        // Non-digits are stripped first; a 10-digit number gets a leading 7, so "912 345 67 89" is
        // stored as "79123456789", while any 11 digits, such as "89123456789", are kept as they
        // are, and every other length is refused.
        if (digits.length() == 10) digits = "7" + digits;
        if (digits.length() != 11) {
            c.json(ors(false, "Неверный формат номера"));
            return;
        }
        c.account().phone = digits;
        c.json(ors(true, "Номер телефона изменён"));
    }

    private void changePassword(Call c) throws Exception {
        Account a = c.account();
        String old = c.param("OldPassword"), fresh = c.param("NewPassword");
        // Checks run in order: wrong current password, then a new one shorter than 6 characters
        // after trimming, then a new one equal to the old; only the untrimmed new text is stored
        // when all pass.
        if (old == null || !a.password.equals(old)) {
            c.json(ors(false, "Неверный текущий пароль"));
        } else if (fresh == null || fresh.trim().length() < 6) {
            c.json(ors(false, "Новый пароль должен быть не короче 6 символов"));
        } else if (fresh.equals(old)) {
            c.json(ors(false, "Новый пароль совпадает с текущим"));
        } else {
            a.password = fresh;
            c.json(ors(true, "Пароль изменён"));
        }
    }

    // ------------------------------------------------------------------ cars

    /** Ends service mode and parking whose time is over. */
    static void settle(Vehicle v, long now) {
        // A zero end time means no end, so service mode or parking without one stays until it is
        // switched off or replaced.
        if (v.serviceState && v.serviceUntil != 0 && v.serviceUntil <= now) {
            v.serviceState = false;
            v.serviceFrom = 0;
            v.serviceUntil = 0;
        }
        if (v.parking != null && v.parking.until != 0 && v.parking.until <= now) v.parking = null;
    }

    /** VehicleState as Gson reads it: ignition and security "enabled"/"disabled", doors a boolean. */
    static Map<String, Object> vehicleState(State s, Vehicle v) {
        // settle changes the car itself before it is read, so an expired service mode is also gone
        // for later commands; the address comes from MapsApi only when the car has no stored
        // addressString.
        settle(v, System.currentTimeMillis());
        String address = v.addressString != null ? v.addressString : MapsApi.address(s, v.lat, v.lon, "ru");
        return obj("lat", v.lat, "lon", v.lon, "speed", v.speed,
                "ignition", v.ignition ? "enabled" : "disabled",
                "security", v.security ? "enabled" : "disabled",
                "doors", v.doorsOpened,
                "serviceState", v.serviceState,
                "serviceStateFrom", v.serviceState ? date(v.serviceFrom) : null,
                "serviceStateUntil", v.serviceState ? date(v.serviceUntil) : null,
                "updated", date(v.updated), "datefix", date(v.fixed),
                "attention", v.attention, "addressString", address);
    }

    /** List<Vehicle>: id, mark, model, pin, plate, commands [VehicleCommand], state. */
    private void vehicles(Call c) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Vehicle v : c.account().vehicles) {
            List<Object> commands = new ArrayList<>();
            int n = 0;
            for (VehicleCommand k : v.commands) {
                // Command ids are the car id times 100 plus the position counted from 1, so car 7
                // with two commands gives 701 and 702.
                commands.add(obj("id", v.id * 100 + (++n), "CmdCode", k.code, "BtnNo", k.button, "ActivState", k.activState));
            }
            out.add(obj("id", v.id, "mark", v.mark, "model", v.model, "pin", v.pin, "plate", v.plate,
                    "commands", commands, "state", vehicleState(c.state(), v)));
        }
        c.json(out);
    }

    /** The command a code needs the car to offer (null: needs none). */
    static String offeredAs(String code, Vehicle v) {
        // EngineStop needs EngineStart to be offered and HornLightsOff needs HornLights; Doors
        // falls back to DoorsOpenClose when the car has no Doors command; Alarm and AlarmOff give
        // null and need nothing.
        switch (code) {
            case "EngineStart":
            case "EngineStop":
                return "EngineStart";
            case "Doors":
                return v.command("Doors") != null ? "Doors" : "DoorsOpenClose";
            case "HornLights":
            case "HornLightsOff":
                return "HornLights";
            case "DoorsOpenClose":
            case "Position":
            case "ServiceState":
            case "Parking":
                return code;
            default:
                return null;
        }
    }

    /**
     * Form fields pin (the car's id), CmdCode, CmdOptions (JSON text). Changes the car's state at
     * once and answers OperationResult{cmdId, State, Description}. Refusals come with a 4xx status
     * (the app reads a refusal from the status, not from State).
     */
    private void executeCommand(Call c) throws Exception {
        // The home app's call-back request: Alarm (alarm call) or AlarmOff (plain call) with an object's pin.
        State.Pin home = c.account().pin(c.need("pin").trim());
        if (home != null && (c.need("CmdCode").equals("Alarm") || c.need("CmdCode").equals("AlarmOff"))) {
            home.callBackRequests++;
            c.json(obj("cmdId", ++cmdCounter, "State", true, "Description", "Запрос обратного звонка принят"));
            return;
        }
        Vehicle v = vehicle(c, c.need("pin"));
        String code = c.need("CmdCode");
        JsonObject options = new JsonObject();
        // CmdOptions must be a JSON object; text that is not JSON, or JSON of another kind
        // (getAsJsonObject then throws), both end in 400; missing or blank options leave an empty
        // object.
        String optionsText = c.param("CmdOptions");
        if (optionsText != null && !optionsText.trim().isEmpty()) {
            try {
                options = JsonParser.parseString(optionsText).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Call.Fail(400, ors(false, "Неверные параметры команды"));
            }
        }
        String known = "Alarm AlarmOff EngineStart EngineStop Doors DoorsOpenClose HornLights HornLightsOff Position ServiceState Parking";
        // Padding the list and the code with spaces makes only whole names match, so "Engine" is
        // not taken as part of "EngineStart".
        if (!(" " + known + " ").contains(" " + code + " ")) {
            throw new Call.Fail(400, ors(false, "Неизвестная команда " + code));
        }
        String needs = offeredAs(code, v);
        VehicleCommand offered = needs == null ? null : v.command(needs);
        // A command the car does not offer, or offers in an inactive state, is refused with 409
        // before any state changes.
        if (needs != null && (offered == null || !offered.active())) {
            throw new Call.Fail(409, ors(false, "Команда недоступна для этого автомобиля"));
        }
        long now = System.currentTimeMillis();
        // Settling before the switch lets ServiceState see an expired mode as off, so a new mode
        // gets a fresh serviceFrom.
        settle(v, now);
        String description;
        switch (code) {
            case "EngineStart":
                v.ignition = true;
                description = "Двигатель запущен";
                break;
            case "EngineStop":
                v.ignition = false;
                description = "Двигатель остановлен";
                break;
            case "Doors":
                // Doors toggles the doors and arms security exactly when they end up closed.
                v.doorsOpened = !v.doorsOpened;
                v.security = !v.doorsOpened;
                description = v.doorsOpened ? "Двери открыты" : "Двери закрыты";
                break;
            case "DoorsOpenClose":
                if (!options.has("state")) throw new Call.Fail(400, ors(false, "Не указано состояние дверей"));
                // The state option must be present; its value is read with getAsBoolean, so JSON
                // true or false sets the doors directly.
                v.doorsOpened = options.get("state").getAsBoolean();
                v.security = !v.doorsOpened;
                description = v.doorsOpened ? "Двери открыты" : "Двери закрыты";
                break;
            case "HornLights":
                v.hornLights = true;
                description = "Звуковой и световой сигнал включён";
                break;
            case "HornLightsOff":
                v.hornLights = false;
                description = "Звуковой и световой сигнал выключен";
                break;
            case "Alarm": // the call-back request as an alarm call
                v.alarm = true;
                v.callBackRequests++;
                description = "Запрос обратного звонка принят";
                break;
            case "AlarmOff": // the plain call-back request
                v.alarm = false;
                v.callBackRequests++;
                description = "Запрос обратного звонка принят";
                break;
            case "Position":
                v.fixed = now;
                description = "Местоположение определено";
                break;
            case "ServiceState":
                description = serviceState(v, options, now);
                break;
            default: // Parking
                description = parking(v, options, now);
                break;
        }
        // Reached only when the command was applied; every refusal above throws first and leaves
        // updated unchanged.
        v.updated = now;
        c.json(obj("cmdId", ++cmdCounter, "State", true, "Description", description));
    }

    /** CmdOptions {state, until "MM/dd/yyyy HH:mm" UTC}. */
    private static String serviceState(Vehicle v, JsonObject options, long now) {
        if (!options.has("state")) throw new Call.Fail(400, ors(false, "Не указан режим"));
        if (!options.get("state").getAsBoolean()) {
            v.serviceState = false;
            v.serviceFrom = 0;
            v.serviceUntil = 0;
            return "Сервисный режим выключен";
        }
        String until = str(options, "until");
        long end = -1;
        // Both patterns are tried, and a parse counts only when it uses the whole trimmed text:
        // "12/31/2030 18:00" matches the first pattern, while "12/31/2030 18:00:30" stops early
        // under the first and matches the second.
        for (String pattern : new String[]{"MM/dd/yyyy HH:mm", STATE_DATE_FORMAT}) {
            ParsePosition pos = new ParsePosition(0);
            Date d = until == null ? null : HomeApi.format(pattern, UTC).parse(until.trim(), pos);
            if (d != null && pos.getIndex() == until.trim().length()) end = d.getTime();
        }
        if (end < 0) throw new Call.Fail(400, ors(false, "Неверная дата окончания сервисного режима"));
        if (end <= now) throw new Call.Fail(400, ors(false, "Дата окончания уже прошла"));
        // Extending a mode that is already on keeps its original start time.
        if (!v.serviceState) v.serviceFrom = now;
        v.serviceState = true;
        v.serviceUntil = end;
        return "Сервисный режим включён до " + until.trim() + " UTC";
    }

    /** CmdOptions {plate, time (hours), phone, lat, lon}. */
    private static String parking(Vehicle v, JsonObject options, long now) {
        double hours;
        try {
            // A missing time becomes the text "null" and fails to parse, giving 400; a comma is
            // accepted, so "1,5" is 1.5 hours.
            hours = Double.parseDouble(String.valueOf(str(options, "time")).replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new Call.Fail(400, ors(false, "Неверное время парковки"));
        }
        // Hours must lie above 0 and up to 24.
        if (hours <= 0 || hours > 24) throw new Call.Fail(400, ors(false, "Неверное время парковки"));
        State.Parking p = new State.Parking();
        p.plate = str(options, "plate");
        p.time = str(options, "time");
        p.phone = str(options, "phone");
        p.lat = str(options, "lat");
        p.lon = str(options, "lon");
        p.started = now;
        // 1.5 hours gives 5,400,000 milliseconds after now; the original text of time is kept for
        // the reply message.
        p.until = now + Math.round(hours * 3600_000L);
        v.parking = p;
        return "Парковка оплачена на " + p.time + " ч";
    }

    // ------------------------------------------------------------------ feedback

    /**
     * Keeps the fields; answers FeedbackResponceModel{Description, State}.
     */
    private void feedback(Call c) throws Exception {
        // Keeps the body's fields in their order; JSON null stays null and each other value is
        // read as a string.
        Map<String, String> fields = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : c.jsonBody().entrySet()) {
            fields.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        Account a = c.account();
        // The account may be null here; the fields are then kept without sessionLogin.
        if (a != null) fields.put("sessionLogin", a.login);
        String comment = fields.get("comment") == null ? "" : fields.get("comment").trim();
        Map<String, Object> reply;
        // A blank comment is not stored and is answered with State "false"; State is a text in
        // this reply, not a boolean.
        if (comment.isEmpty()) {
            reply = obj("Description", "Пустой отзыв", "State", "false");
        } else {
            c.state().feedback.add(fields);
            reply = obj("Description", "Спасибо, отзыв принят", "State", "true");
        }
        c.json(reply);
    }

    // ------------------------------------------------------------------ personal cabinet

    /** Tariff{Balance, BalanceDays, FullTariffCost, SumPay, TariffName} of a contract. */
    static Map<String, Object> tariff(Account a, Contract k) {
        double balance = roubles(a.balance(k));
        int full = fullCost(k);
        // Days are the balance over a daily cost of a thirtieth of the full cost, rounded down:
        // balance 1500 and full cost 900 give a daily 30 and "50"; a negative balance gives "-1"
        // and a zero full cost gives "0".
        String days = balance < 0 ? "-1" : full == 0 ? "0" : String.valueOf((int) Math.floor(balance / (full / 30.0)));
        // The sum to pay is the shortfall rounded up and never below 0: full 900 with balance
        // 200.5 gives 700, with balance 1500 it gives 0.
        double recommended = Math.max(0, Math.ceil(full - balance));
        return obj("Balance", money(balance), "BalanceDays", days, "FullTariffCost", money(full),
                "SumPay", money(recommended), "TariffName", k.tariffName);
    }

    /** Monthly cost with the connected options. */
    static int fullCost(Contract k) {
        int full = k.fullTariffCost;
        // Only connected options add their cost to the contract's base cost.
        for (State.Option o : k.options) if (o.connected) full += o.cost;
        return full;
    }

    /** ContactPerson with its ways to reach in one Contacts group, each way its own Contact. */
    static Map<String, Object> contactPerson(ContactPerson p) {
        List<Object> ways = new ArrayList<>();
        // Sorting numbers run on over the ways that are present, so a person with only a mobile
        // and a home phone gets "1" and "2".
        if (p.mobilephone != null) ways.add(obj("Mobilephone", p.mobilephone, "Sorting", String.valueOf(ways.size() + 1)));
        if (p.email != null) ways.add(obj("Email", p.email, "Sorting", String.valueOf(ways.size() + 1)));
        if (p.homephone != null) ways.add(obj("Homephone", p.homephone, "Sorting", String.valueOf(ways.size() + 1)));
        if (p.workphone != null) ways.add(obj("Workphone", p.workphone, "Sorting", String.valueOf(ways.size() + 1)));
        String owner = p.owner ? "1" : "0";
        List<Object> groups = new ArrayList<>();
        // All ways go into one group that repeats the person's owner flag and sorting.
        groups.add(obj("Contact", ways, "ContractOwner", owner, "Sorting", p.sorting));
        return obj("AllowEdit", p.allowEdit, "ContactId", p.contactId, "ContactName", p.name, "Contacts", groups,
                "ContractOwner", owner, "Sorting", p.sorting);
    }

    /** MobileTariff{PIN: [Pin{PIN, ContractId, ContactPersons: [{ContactPerson: [...]}], Tariff: [..]}]}. */
    private void mobileTariffs(Call c) throws Exception {
        Account a = c.account();
        List<Object> pins = new ArrayList<>();
        for (Contract k : a.contracts) {
            List<Object> persons = new ArrayList<>();
            for (ContactPerson p : k.contactPersons) persons.add(contactPerson(p));
            List<Object> groups = new ArrayList<>();
            groups.add(obj("ContactPerson", persons));
            List<Object> tariffs = new ArrayList<>();
            tariffs.add(tariff(a, k));
            pins.add(obj("PIN", k.pin, "ContractId", k.contractId, "ContactPersons", groups, "Tariff", tariffs));
        }
        c.json(obj("PIN", pins));
    }

    /** GetPayments{Payments: {Payment: [...]}}, newest first; another's contract has none. */
    private void payments(Call c) throws Exception {
        // When no contract of the account matches, the payment list is empty rather than an error.
        Contract k = c.account().contract(String.valueOf(str(c.jsonBody(), "contractId")));
        List<Object> list = new ArrayList<>();
        if (k != null) {
            List<State.Payment> sorted = new ArrayList<>(k.payments);
            // A copy is sorted newest first, so the stored order of payments is left as it is; N
            // then counts from 1 on the newest.
            sorted.sort((x, y) -> Long.compare(y.time, x.time));
            // Payment dates are printed in the server's zone, unlike car states, which use UTC.
            SimpleDateFormat f = HomeApi.format(PAY_DATE_FORMAT, HomeApi.SERVER_ZONE);
            int n = 0;
            for (State.Payment p : sorted) {
                list.add(obj("AmountPayed", money(p.amount), "ContractId", k.contractId, "KassaName", p.kassaName,
                        "N", String.valueOf(++n), "PayDate", f.format(new Date(p.time))));
            }
        }
        c.json(obj("Payments", obj("Payment", list)));
    }

    /** Options{Options: [Option{Connected "true"/"false", OptionCost, OptionId, OptionName}]}; unitId is the pin. */
    private void options(Call c) throws Exception {
        // An unknown pin answers Options null, not an empty list.
        Contract k = c.account().contractOfPin(String.valueOf(c.param("unitId")).trim());
        if (k == null) {
            c.json(obj("Options", null));
            return;
        }
        List<Object> list = new ArrayList<>();
        for (State.Option o : k.options) {
            list.add(obj("Connected", String.valueOf(o.connected), "OptionCost", money(o.cost), "OptionId", o.optionId,
                    "OptionName", o.name));
        }
        c.json(obj("Options", list));
    }

    private static String blankToNull(String s) {
        // Whitespace-only text counts as missing; anything else is trimmed.
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    /** The session account's contact person with that id, or null. */
    private static ContactPerson person(Account a, String id) {
        for (Contract k : a.contracts) {
            // Searches every contract of the account and returns the first match.
            ContactPerson p = id == null ? null : k.contactPerson(id);
            if (p != null) return p;
        }
        return null;
    }

    /** InsertCustContact{contractId, name, email, mobilephone, homephone, workphone}: name, e-mail and mobile needed. */
    private void insertContact(Call c) throws Exception {
        JsonObject b = c.jsonBody();
        Contract k = c.account().contract(String.valueOf(str(b, "contractId")));
        String name = blankToNull(str(b, "name")), email = blankToNull(str(b, "email")),
                mobile = blankToNull(str(b, "mobilephone"));
        // Name, e-mail and mobile phone are required and the contract must belong to the account;
        // otherwise nothing is added and Result is false.
        if (k == null || name == null || email == null || mobile == null) {
            c.json(result(false));
            return;
        }
        ContactPerson p = new ContactPerson();
        p.contactId = "c" + (++contactCounter);
        p.name = name;
        int sorting = 0;
        // The new person sorts one past the highest existing number: sortings "1" and "3" give
        // "4", and an empty list gives "1".
        for (ContactPerson o : k.contactPersons) sorting = Math.max(sorting, Integer.parseInt(o.sorting));
        p.sorting = String.valueOf(sorting + 1);
        p.email = email;
        p.mobilephone = mobile;
        p.homephone = blankToNull(str(b, "homephone"));
        p.workphone = blankToNull(str(b, "workphone"));
        k.contactPersons.add(p);
        c.json(result(true));
    }

    /** UpdateCustContact{custContactId, email, mobilephone, homephone, workphone}. */
    private void updateContact(Call c) throws Exception {
        JsonObject b = c.jsonBody();
        ContactPerson p = person(c.account(), str(b, "custContactId"));
        String email = blankToNull(str(b, "email")), mobile = blankToNull(str(b, "mobilephone"));
        // Only editable persons can be changed; the name stays as it was, and a blank home or work
        // phone clears that phone.
        if (p == null || !p.allowEdit || email == null || mobile == null) {
            c.json(result(false));
            return;
        }
        p.email = email;
        p.mobilephone = mobile;
        p.homephone = blankToNull(str(b, "homephone"));
        p.workphone = blankToNull(str(b, "workphone"));
        c.json(result(true));
    }

    /** DeleteCustContact{custContactId}; the contract owner's own entry stays. */
    private void deleteContact(Call c) throws Exception {
        String id = str(c.jsonBody(), "custContactId");
        for (Contract k : c.account().contracts) {
            ContactPerson p = id == null ? null : k.contactPerson(id);
            if (p != null) {
                // A person found but not editable, or the contract owner, is kept and answered
                // false; an id found in no contract also answers false.
                boolean ok = p.allowEdit && !p.owner;
                if (ok) k.contactPersons.remove(p);
                c.json(result(ok));
                return;
            }
        }
        c.json(result(false));
    }

    // ------------------------------------------------------------------ autostart schedules

    private static Schedule schedule(Vehicle v, String time) {
        // The time text is the key of a schedule within a car, compared exactly.
        for (Schedule s : v.schedules) if (s.time.equals(time)) return s;
        return null;
    }

    /**
     * Keeps only days 1 to 7, drops repeats and sorts them: [5, 1, 9, 1] gives [1, 5]; a missing
     * or non-array days field gives an empty list, which the callers refuse.
     */
    private static List<Integer> days(JsonObject b) {
        List<Integer> days = new ArrayList<>();
        JsonElement e = b.get("days");
        if (e != null && e.isJsonArray()) {
            for (JsonElement d : (JsonArray) e) {
                int day = d.getAsInt();
                if (day >= 1 && day <= 7 && !days.contains(day)) days.add(day);
            }
        }
        days.sort(Integer::compare);
        return days;
    }

    /** Body {"unitId"}: [{unitId, time, days, active}]. */
    private void schedules(Call c) throws Exception {
        Vehicle v = vehicle(c, str(c.jsonBody(), "unitId"));
        List<Object> out = new ArrayList<>();
        for (Schedule s : v.schedules) {
            // unitId is written back as the text of the car's id.
            out.add(obj("unitId", String.valueOf(v.id), "time", s.time, "days", s.days, "active", s.active));
        }
        c.json(out);
    }

    /** AddAutoStartScheduleInfo{unitId, time, days, active "true"/"false"}. */
    private void addSchedule(Call c) throws Exception {
        JsonObject b = c.jsonBody();
        Vehicle v = vehicle(c, str(b, "unitId"));
        String time = str(b, "time");
        List<Integer> days = days(b);
        if (time == null) {
            c.json(esr(false, "Не указано время запуска"));
        } else if (days.isEmpty()) {
            c.json(esr(false, "Не выбраны дни недели"));
        } else if (schedule(v, time) != null) {
            c.json(esr(false, "На это время запуск уже запланирован"));
        } else {
            Schedule s = new Schedule();
            s.time = time;
            s.days = days;
            // Any active value except the exact text "false", including a missing one, makes the
            // schedule active.
            s.active = !"false".equals(str(b, "active"));
            v.schedules.add(s);
            c.json(esr(true, "Расписание сохранено"));
        }
    }

    /** RemoveAutoStartScheduleInfo{unitId, time}. */
    private void removeSchedule(Call c) throws Exception {
        JsonObject b = c.jsonBody();
        Vehicle v = vehicle(c, str(b, "unitId"));
        Schedule s = str(b, "time") == null ? null : schedule(v, str(b, "time"));
        if (s == null) {
            c.json(esr(false, "Запись расписания не найдена"));
        } else {
            v.schedules.remove(s);
            c.json(esr(true, "Запись расписания удалена"));
        }
    }

    /** EditAutoStartScheduleInfo{unitId, oldTime, time, days}. */
    private void editSchedule(Call c) throws Exception {
        JsonObject b = c.jsonBody();
        Vehicle v = vehicle(c, str(b, "unitId"));
        String oldTime = str(b, "oldTime"), time = str(b, "time");
        Schedule s = oldTime == null ? null : schedule(v, oldTime);
        List<Integer> days = days(b);
        if (s == null) {
            c.json(esr(false, "Запись расписания не найдена"));
        } else if (time == null) {
            c.json(esr(false, "Не указано время запуска"));
        } else if (days.isEmpty()) {
            c.json(esr(false, "Не выбраны дни недели"));
        } else if (!time.equals(oldTime) && schedule(v, time) != null) {
            c.json(esr(false, "На это время запуск уже запланирован"));
        } else {
            s.time = time;
            s.days = days;
            c.json(esr(true, "Расписание изменено"));
        }
    }

    /** UpdateAutoStartActiveStateInfo{unitId, active, time}. */
    private void scheduleActive(Call c) throws Exception {
        JsonObject b = c.jsonBody();
        Vehicle v = vehicle(c, str(b, "unitId"));
        Schedule s = str(b, "time") == null ? null : schedule(v, str(b, "time"));
        String active = str(b, "active");
        if (s == null) {
            c.json(esr(false, "Запись расписания не найдена"));
        } else if (!"true".equals(active) && !"false".equals(active)) {
            c.json(esr(false, "Неверное состояние"));
        } else {
            s.active = "true".equals(active);
            c.json(esr(true, s.active ? "Запуск по расписанию включён" : "Запуск по расписанию выключен"));
        }
    }

    // ------------------------------------------------------------------ accident summaries

    /** True when the pin is one of the account's objects or cars. */
    private static boolean ownsPin(Account a, String pin) {
        if (pin == null) return false;
        // A pin counts when it is one of the account's home pins, a contract pin or a car pin.
        if (a.pin(pin) != null || a.contractOfPin(pin) != null) return true;
        for (Vehicle v : a.vehicles) if (pin.equals(v.pin)) return true;
        return false;
    }

    /** ResultGetSammaryEP{Result, Data: [DataEP{dTPdatetime, idDTP, pin, step1, step3, step4}]}. */
    private void summaries(Call c) throws Exception {
        String pin = str(c.jsonBody(), "pin");
        Account a = c.account();
        if (!ownsPin(a, pin)) {
            c.json(obj("Data", null, "Result", false));
            return;
        }
        List<Object> data = new ArrayList<>();
        for (State.Summary s : a.summaries) {
            // Only summaries saved for this pin are listed; step1 copies the raw JSON values,
            // which are null where the saved body lacked a key, while step3 and step4 are read as
            // strings.
            if (!s.pin.equals(pin)) continue;
            JsonObject d = s.data;
            Map<String, Object> step1 = new LinkedHashMap<>();
            for (String k : new String[]{"bothHaveOSAGO", "clientOSAGODate", "is2ndDriverOSAGOValid", "isClientOSAGOValid",
                    "isDTPReasonControversy", "isDamageControversy", "isDamageToHealth", "isMSKorSPB",
                    "secondDriverOSAGODate", "tSNumber", "territory"}) {
                step1.put(k, d.get(k));
            }
            Map<String, Object> step3 = obj("commentAddressDTP", str(d, "commentAddressDTP"), "dTPAddress", str(d, "dTPAddress"),
                    "dTPLatitude", str(d, "dTPLatitude"), "dTPLongitude", str(d, "dTPLongitude"));
            Map<String, Object> step4 = obj("comment", str(d, "comment"), "dTPDate", str(d, "dTPDate"), "dTPTime", str(d, "dTPTime"));
            data.add(obj("dTPdatetime", str(d, "dTPdatetime"), "idDTP", s.idDTP, "pin", s.pin,
                    "step1", step1, "step3", step3, "step4", step4));
        }
        c.json(obj("Data", data, "Result", true));
    }

    /** SammaryEP: kept as sent; ResultSammaryEP{Result, Data: the accident id}. */
    private void saveSummary(Call c) throws Exception {
        JsonObject b = c.jsonBody();
        Account a = c.account();
        String pin = str(b, "pin");
        if (!ownsPin(a, pin)) {
            c.json(obj("Data", null, "Result", false));
            return;
        }
        State.Summary s = new State.Summary();
        // The id joins the pin and the counter, e.g. pin "123" and the first save give
        // "DTP-123-1".
        s.idDTP = "DTP-" + pin + "-" + (++summaryCounter);
        s.pin = pin;
        // The whole request body is kept as it was sent; summaries reads its fields back from it.
        s.data = b;
        a.summaries.add(s);
        c.json(obj("Data", s.idDTP, "Result", true));
    }
}
