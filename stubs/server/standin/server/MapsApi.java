// Part of the stand-in for the home API server, which can't be had: the two calls of the maps web
// API the car library makes (ru.priridex.cesarcar_home.http.GoogleMapsAdapter), under
// "/maps/api/": reverse geocoding and directions, answered in that API's JSON shape from the
// seeded places (State.places).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.State.Place;

import static standin.server.Call.obj;

public final class MapsApi implements Api {

    public static final String ROOT = "/maps/api/";
    /** A point closer than this to a seeded place gets that place's own address. */
    static final double SAME_PLACE_M = 150;
    /** Farther than this from every place, the address is only the coordinates. */
    static final double KNOWN_AREA_M = 50_000;
    /** Speed the route durations assume, km/h. */
    static final double CITY_SPEED_KMH = 30;

    @Override
    public void register(Routes r) {
        // The maps API takes no session.
        r.openGet(ROOT + "geocode/json", this::geocode);
        r.openGet(ROOT + "directions/json", this::directions);
    }

    // ------------------------------------------------------------------ geometry

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6_371_000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Place nearest(State s, double lat, double lon) {
        Place best = null;
        double bestM = Double.MAX_VALUE;
        for (Place p : s.places) {
            double m = distance(lat, lon, p.lat, p.lon);
            if (m < bestM) {
                bestM = m;
                best = p;
            }
        }
        return best;
    }

    /** "lat,lng" as two numbers, or null. */
    static double[] point(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lon = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[]{lat, lon} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The address of a point: a seeded place's own when close to it; else a house on the nearest
     * place's street, numbered from the coordinates; far from every place, the coordinates.
     */
    static String address(State s, double lat, double lon, String language) {
        String country = language != null && language.toLowerCase(Locale.ROOT).startsWith("en") ? "Russia" : "Россия";
        Place p = nearest(s, lat, lon);
        if (p == null || distance(lat, lon, p.lat, p.lon) > KNOWN_AREA_M) {
            return String.format(Locale.US, "%.5f, %.5f", lat, lon);
        }
        String street = p.street;
        if (distance(lat, lon, p.lat, p.lon) > SAME_PLACE_M) {
            int comma = street.lastIndexOf(", ");
            String name = comma < 0 ? street : street.substring(0, comma);
            long cell = Math.round(lat * 2000) * 31 + Math.round(lon * 2000);
            street = name + ", " + (1 + Math.floorMod(cell, 120));
        }
        return street + ", " + p.city + ", " + country;
    }

    /** Encoded polyline (the maps API's format, 1e-5 degree steps). */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        long s = v < 0 ? ~(v << 1) : v << 1;
        while (s >= 0x20) {
            out.append((char) ((0x20 | (s & 0x1f)) + 63));
            s >>= 5;
        }
        out.append((char) (s + 63));
    }

    // ------------------------------------------------------------------ endpoints

    /** {results: [{formatted_address, geometry.location, types, place_id}], status}. */
    private void geocode(Call c) throws Exception {
        double[] p = point(c.param("latlng"));
        if (p == null) {
            c.json(obj("results", new ArrayList<>(), "status", "INVALID_REQUEST",
                    "error_message", "Invalid request. Invalid 'latlng' parameter."));
            return;
        }
        String text = address(c.state(), p[0], p[1], c.param("language"));
        List<Object> results = new ArrayList<>();
        results.add(obj("formatted_address", text,
                "geometry", obj("location", obj("lat", p[0], "lng", p[1]), "location_type", "ROOFTOP"),
                "place_id", String.format(Locale.US, "standin-%.5f-%.5f", p[0], p[1]),
                "types", new String[]{"street_address"}));
        c.json(obj("results", results, "status", "OK"));
    }

    static Map<String, Object> latLng(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    static Map<String, Object> distanceText(double m) {
        String text = m >= 1000 ? String.format(Locale.US, "%.1f км", m / 1000).replace('.', ',') : Math.round(m) + " м";
        return obj("text", text, "value", Math.round(m));
    }

    static Map<String, Object> durationText(double m) {
        long s = Math.round(m / (CITY_SPEED_KMH / 3.6));
        return obj("text", Math.max(1, Math.round(s / 60.0)) + " мин.", "value", s);
    }

    /** One step from a to b: a straight polyline with a midpoint. */
    static Map<String, Object> step(double[] a, double[] b, String instruction) {
        List<double[]> pts = new ArrayList<>();
        pts.add(a);
        pts.add(new double[]{(a[0] + b[0]) / 2, (a[1] + b[1]) / 2});
        pts.add(b);
        double m = distance(a[0], a[1], b[0], b[1]);
        return obj("distance", distanceText(m), "duration", durationText(m),
                "start_location", latLng(a), "end_location", latLng(b),
                "html_instructions", instruction, "polyline", obj("points", encode(pts)), "travel_mode", "DRIVING");
    }

    /**
     * {routes: [{legs: [{steps: [...]}], overview_polyline, summary}], status}: half the way
     * north or south, all the way east or west, the rest north or south (three steps).
     */
    private void directions(Call c) throws Exception {
        double[] from = point(c.param("origin")), to = point(c.param("destination"));
        if (from == null || to == null) {
            c.json(obj("routes", new ArrayList<>(), "status", from == null && c.param("origin") == null
                    || to == null && c.param("destination") == null ? "INVALID_REQUEST" : "NOT_FOUND"));
            return;
        }
        double midLat = (from[0] + to[0]) / 2;
        double[] p1 = {midLat, from[1]}, p2 = {midLat, to[1]};
        boolean north = to[0] >= from[0], east = to[1] >= from[1];
        String go = north ? "Двигайтесь на <b>север</b>" : "Двигайтесь на <b>юг</b>";
        // Heading north, east is to the right; heading south, to the left.
        String turn1 = north == east ? "Поверните <b>направо</b>" : "Поверните <b>налево</b>";
        String turn2 = north == east ? "Поверните <b>налево</b>" : "Поверните <b>направо</b>";
        List<Object> steps = new ArrayList<>();
        List<double[]> all = new ArrayList<>();
        all.add(from);
        if (distance(from[0], from[1], to[0], to[1]) < 1) {
            steps.add(step(from, to, go));
        } else {
            steps.add(step(from, p1, go));
            steps.add(step(p1, p2, turn1));
            steps.add(step(p2, to, turn2));
            all.add(p1);
            all.add(p2);
        }
        all.add(to);
        double m = 0;
        for (int i = 1; i < all.size(); i++) m += distance(all.get(i - 1)[0], all.get(i - 1)[1], all.get(i)[0], all.get(i)[1]);
        Map<String, Object> leg = obj("distance", distanceText(m), "duration", durationText(m),
                "start_address", address(c.state(), from[0], from[1], c.param("language")),
                "end_address", address(c.state(), to[0], to[1], c.param("language")),
                "start_location", latLng(from), "end_location", latLng(to), "steps", steps);
        List<Object> legs = new ArrayList<>();
        legs.add(leg);
        Map<String, Object> bounds = obj("northeast", latLng(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}),
                "southwest", latLng(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])}));
        List<Object> routes = new ArrayList<>();
        routes.add(obj("bounds", bounds, "legs", legs, "overview_polyline", obj("points", encode(all)),
                "summary", "Маршрут стенда", "warnings", new ArrayList<>()));
        c.json(obj("routes", routes, "status", "OK"));
    }
}
