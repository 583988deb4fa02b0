// Part of the stand-in for the home API server, which can't be had: the in-memory state it
// answers from, loaded from a seed file (stubs/server/seed.json). Tests read and change it
// through StandInServer.state().
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Everything the stand-in knows. Field names are the seed file's keys. Handlers change the
 * objects in place while holding the lock on this State.
 */
public final class State {

    public List<Account> accounts = new ArrayList<>();
    /** What's-new pages, answered by GetReleaseItems for their releaseVersion. */
    public List<WhatsNew> whatsNew = new ArrayList<>();
    /** Camera models known to the add-camera wizard (refCamera). */
    public List<RefCamera> refCameras = new ArrayList<>();
    /** Named places the maps stand-in geocodes to (nearest one) and routes between. */
    public List<Place> places = new ArrayList<>();
    /** Items of the news RSS feed, newest first. */
    public List<NewsItem> news = new ArrayList<>();
    /** Items of the offices RSS feed. */
    public List<Office> offices = new ArrayList<>();
    /** Feedback received through the cabinet's SendFeedBack, oldest first (field name to value). */
    public List<Map<String, String>> feedback = new ArrayList<>();
    /** Payment forms submitted on the payment page; none is ever paid. */
    public List<PaymentAttempt> paymentAttempts = new ArrayList<>();

    public static State load(Path seed) throws IOException {
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(r, State.class);
            s.settle(System.currentTimeMillis());
            return s;
        }
    }

    /** Turns the seed's relative times into absolute ones and fills defaults. */
    void settle(long now) {
        for (Account a : accounts) {
            for (Pin p : a.pins) {
                for (Event e : p.events) {
                    if (e.time == 0) e.time = now - Math.round(e.hoursAgo * 3600_000L);
                }
            }
            for (Vehicle v : a.vehicles) {
                if (v.updated == 0) v.updated = now - Math.round(v.minutesAgo * 60_000L);
                if (v.fixed == 0) v.fixed = v.updated;
            }
            for (Contract k : a.contracts) {
                for (Payment p : k.payments) {
                    if (p.time == 0) p.time = now - Math.round(p.daysAgo * 86_400_000L);
                }
            }
        }
        for (NewsItem n : news) {
            if (n.time == 0) n.time = now - Math.round(n.daysAgo * 86_400_000L);
        }
    }

    public Account account(String login) {
        for (Account a : accounts) if (a.login.equals(login)) return a;
        return null;
    }

    /** The pin with that number in any account, or null. */
    public Pin pin(String number) {
        for (Account a : accounts) {
            Pin p = a.pin(number);
            if (p != null) return p;
        }
        return null;
    }

    public static final class Account {
        public String login;
        public String password;
        public String email;
        /** Contact phone, 11 digits (GetPhoneNumber / SetPhoneNumber). */
        public String phone;
        /** The app's demo account (the cabinet's login answers it with the demo mode). */
        public boolean demo;
        public List<Pin> pins = new ArrayList<>();
        /** Cars of the cabinet API (v2/Main/GetVehicles). */
        public List<Vehicle> vehicles = new ArrayList<>();
        /** Personal-cabinet contracts, one per pin: the home objects' pins and the cars' pins. */
        public List<Contract> contracts = new ArrayList<>();
        /** Accident summaries kept by SaveSummary. */
        public List<Summary> summaries = new ArrayList<>();

        public Pin pin(String number) {
            for (Pin p : pins) if (p.pin.equals(number)) return p;
            return null;
        }

        public Vehicle vehicle(String id) {
            for (Vehicle v : vehicles) if (String.valueOf(v.id).equals(id)) return v;
            return null;
        }

        public Contract contractOfPin(String number) {
            for (Contract k : contracts) if (k.pin.equals(number)) return k;
            return null;
        }

        public Contract contract(String contractId) {
            for (Contract k : contracts) if (k.contractId.equals(contractId)) return k;
            return null;
        }

        /** Balance of a pin: the home object's (as GetBalanceByPin answers), else the contract's. */
        public String balance(Contract k) {
            Pin p = pin(k.pin);
            return p != null ? p.balance : k.balance;
        }
    }

    /** One object (the app's "pin"): a panel with areas, or cameras only (panel null). */
    public static final class Pin {
        public String pin;
        public String name;
        /** Typeback as the app stores it; 0 marks a camera-only object (no panel). */
        public int typeback;
        public Panel panel;
        /** Balance in roubles, whole number as text (GetBalanceByPin). */
        public String balance = "0";
        /** Service stopped for non-payment. */
        public boolean noPay;
        /** Promised payment taken (SetPromisedState). */
        public boolean promised;
        public boolean deactivationCodeChangeable;
        /** User code of the panel (getUserId / editUserId). */
        public String userId;
        /** Camera profile: 0 off, 1 home, 2 observer, 3 shield. */
        public int cameraMode = 1;
        public String cameraClientId;
        public boolean photosensor;
        public String phoneFromSettings;
        public PushSettings push = new PushSettings();
        public Contacts contacts = new Contacts();
        public List<Camera> cameras = new ArrayList<>();
        public List<Sensor> sensors = new ArrayList<>();
        public List<Output> outputs = new ArrayList<>();
        public List<Event> events = new ArrayList<>();
        /** Size in bytes of the last audio clip sent to a camera, -1 before any. */
        public int lastAudioBytes = -1;
        /** Time of the last SOS, 0 before any. */
        public long lastAlarm;
        /** Call-back requests made for the object (the cabinet API's ExecuteCommand with the pin). */
        public int callBackRequests;

        public boolean cameraOnly() {
            return panel == null;
        }

        public Camera camera(String id) {
            for (Camera c : cameras) if (c.cameraId.equals(id)) return c;
            return null;
        }

        public Output output(String outNumber) {
            for (Output o : outputs) if (o.outNumber.equals(outNumber)) return o;
            return null;
        }
    }

    public static final class Panel {
        public long imei;
        public String blockType;
        public String blockNumber;
        public String decodedCode;
        /** Last code issued by deactivation_code/new, null before any. */
        public String deactivationCode;
        public List<Area> areas = new ArrayList<>();

        public Area area(long number) {
            for (Area a : areas) if (a.number == number) return a;
            return null;
        }
    }

    public static final class Area {
        /** State codes as the app reads them (AreaModelRealm). */
        public static final int ERROR = 0, DISARM = 1, ARM = 2, ALARM = 3;

        public long number;
        public String name;
        public int state = DISARM;
        public boolean securityPermission = true;
    }

    public static final class Camera {
        public String cameraId;
        public String nameUser;
        public String nameVendor;
        public String systemVendor;
        public String cameraType;
        /** 1 on, 0 off (by profile or switched off). */
        public int state = 1;
        public boolean online = true;
        public boolean voice;
        /** Days of archive kept; the timeline holds a clip every two hours of each such day. */
        public int archiveDays = 7;
    }

    /** A detector of the panel, in the shape GetSensorList answers. */
    public static final class Sensor {
        public String blockNumber;
        public String location;
        public int panelNumber;
        public String roomName;
        public String sectionName;
        public int sectionNumber;
        public String sensorType;
        /** Temperature in degrees, null for detectors without one. */
        public Integer tempValue;
        public int zoneNumber;
    }

    /** A smart-house output of the panel (getInOuts). */
    public static final class Output {
        public String outNumber;
        public String name;
        /** Current state: "open", "close" or "pulse". */
        public String type = "close";
        public boolean isSlider = true;
        /** Shown on the smart-house screen (named by the user) or still free. */
        public boolean added;
    }

    /** One history event. storyType: 0 armed, 1 disarmed, 2 alarm. */
    public static final class Event {
        /** Seed only: how long ago the event happened. */
        public double hoursAgo;
        /** Epoch milliseconds. */
        public long time;
        public int storyType;
        public String title;
        public String section;
        public String text;

        public Event() {
        }

        public Event(long time, int storyType, String title, String section, String text) {
            this.time = time;
            this.storyType = storyType;
            this.title = title;
            this.section = section;
            this.text = text;
        }
    }

    public static final class PushSettings {
        public boolean byPush = true;
        public List<EventSetting> eventSettings = new ArrayList<>();
    }

    public static final class EventSetting {
        public String eventName;
        public boolean sendPush;
    }

    /** Notification contacts (SetNotificationContacts). */
    public static final class Contacts {
        public String name;
        public String email;
        public String phone;
        public String byEmail;
        public String byPhone;
        public String byPush;
        public String signalsOptions;
    }

    public static final class WhatsNew {
        public String releaseVersion;
        public int windowOrder;
        public String descriptionText;
    }

    public static final class RefCamera {
        public String model;
        public String description;
        /** "1" office wizard, "2" street wizard, anything else none. */
        public String wizardType;
    }

    // ------------------------------------------------------------------ cabinet API (cars)

    /** A car of the cabinet API: GetVehicles / GetVehicleState, changed by ExecuteCommand. */
    public static final class Vehicle {
        /** The app's trinket id (ExecuteCommand's "pin", GetVehicleState's objectId, unitId). */
        public long id;
        public String mark;
        public String model;
        /** Number of its contract in the personal cabinet. */
        public String pin;
        public String plate;
        public List<VehicleCommand> commands = new ArrayList<>();
        public double lat;
        public double lon;
        /** km/h. */
        public int speed;
        public boolean ignition;
        public boolean doorsOpened;
        public boolean security = true;
        public boolean serviceState;
        /** Service mode bounds, epoch ms (0 when not in service mode). */
        public long serviceFrom;
        public long serviceUntil;
        /** Alert text shown by the app (empty when none). */
        public String attention = "";
        public String addressString;
        /** Horn and lights (find-me) running. */
        public boolean hornLights;
        /** Call-back request (Alarm) standing. */
        public boolean alarm;
        /** Call-back requests (Alarm or AlarmOff) received. */
        public int callBackRequests;
        /** Seed only: how long ago the last report came. */
        public double minutesAgo;
        /** Epoch ms of the last report and of the last position fix. */
        public long updated;
        public long fixed;
        public Parking parking;
        /** Engine autostart schedule entries (kept per car). */
        public List<Schedule> schedules = new ArrayList<>();
        /** Command ids whose push receipts (NotifyPushOk) and reserve pushes (ReservePush) came in. */
        public List<String> pushOk = new ArrayList<>();
        public List<String> reservePushes = new ArrayList<>();

        public VehicleCommand command(String code) {
            for (VehicleCommand c : commands) if (c.code.equals(code)) return c;
            return null;
        }
    }

    /** One command a car offers: code, key-fob button, and "Activ", "Inversion" or "NotActiv". */
    public static final class VehicleCommand {
        public String code;
        public int button;
        public String activState = "Activ";

        public boolean active() {
            return "Activ".equals(activState) || "Inversion".equals(activState);
        }
    }

    /** A parking session set by the Parking command. */
    public static final class Parking {
        public String plate;
        /** Hours as sent. */
        public String time;
        public String phone;
        public String lat;
        public String lon;
        /** Epoch ms. */
        public long started;
        public long until;
    }

    /** One autostart entry: time as the app sends it (a serialized java.sql.Time), days 1..7. */
    public static final class Schedule {
        public String time;
        public List<Integer> days = new ArrayList<>();
        public boolean active = true;
    }

    // ------------------------------------------------------------------ personal cabinet

    /** The contract of one pin: tariff, options, payment history and contact persons. */
    public static final class Contract {
        public String pin;
        public String contractId;
        public String tariffName;
        /** Monthly cost, roubles. */
        public int fullTariffCost;
        /** Balance, roubles, for pins that are not home objects (cars); home objects use Pin.balance. */
        public String balance = "0";
        public List<Option> options = new ArrayList<>();
        public List<Payment> payments = new ArrayList<>();
        public List<ContactPerson> contactPersons = new ArrayList<>();

        public ContactPerson contactPerson(String id) {
            for (ContactPerson p : contactPersons) if (p.contactId.equals(id)) return p;
            return null;
        }
    }

    public static final class Option {
        public String optionId;
        public String name;
        /** Roubles per month. */
        public int cost;
        public boolean connected;
    }

    public static final class Payment {
        /** Seed only: how many days ago it was paid. */
        public double daysAgo;
        /** Epoch ms. */
        public long time;
        /** Roubles. */
        public int amount;
        /** Where it was paid. */
        public String kassaName;
    }

    /** A contact person of a contract with up to four ways to reach them. */
    public static final class ContactPerson {
        public String contactId;
        public String name;
        /** Priority, "1" being the contract owner's own entry. */
        public String sorting;
        public boolean owner;
        public boolean allowEdit = true;
        public String mobilephone;
        public String email;
        public String homephone;
        public String workphone;
    }

    /** An accident summary saved by SaveSummary: the request's fields as sent. */
    public static final class Summary {
        public String idDTP;
        public String pin;
        public JsonObject data;
    }

    // ------------------------------------------------------------------ maps, feeds, payment page

    public static final class Place {
        public String city;
        /** Street and house, e.g. "ул. Тверская, 7". */
        public String street;
        public double lat;
        public double lon;
    }

    public static final class NewsItem {
        public String title;
        /** HTML text. */
        public String description;
        /** Seed only. */
        public double daysAgo;
        /** Epoch ms. */
        public long time;
    }

    public static final class Office {
        public String title;
        public String country;
        public String city;
        public String address;
        /** Numbers separated by commas, as the feed carries them. */
        public String phone;
        public String hours;
        public double latitude;
        public double longitude;
    }

    public static final class PaymentAttempt {
        public String pin;
        public String sum;
        public boolean auto;
        public long time;
    }
}
