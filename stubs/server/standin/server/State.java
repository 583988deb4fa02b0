// Part of the stand-in for the home API server, which can't be had: the in-memory state it
// answers from, loaded from a seed file (stubs/server/seed.json). Tests read and change it
// through StandInServer.state().
package standin.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
        public List<Pin> pins = new ArrayList<>();

        public Pin pin(String number) {
            for (Pin p : pins) if (p.pin.equals(number)) return p;
            return null;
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
}
