/*
 * Turns a compact string of variable-length numbers into map points. The whole string is decoded
 * once in the constructor into the points list, and the iterator and getPoints both hand out that
 * same list.
 */
package ru.priridex.cesarcar_home.view.custom.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Decodes a delta-encoded polyline string into LatLng points. Each pair is added to the running
 * lat/lng totals, which are in steps of 1e-5 degrees.
 */
public class Polyline implements Iterable<LatLng> {

    public Polyline(final String encoded, int padding) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < padding; i++)
            b.append("B");
        this.encoded = encoded;
        this.padding = b.toString();
        decodePoints();
    }

    public String encoded;
    public String padding;

    public ArrayList<LatLng> points = new ArrayList<>();

    public void decodePoints() {
        // Cleared first, so a second call replaces the points rather than appending to them.
        points.clear();
        int len = encoded.length();
        int index = 0;
        int lat = 0;
        int lng = 0;

        // Each pass reads one latitude value, then one longitude value; a string that ends
        // mid-pair makes charAt throw StringIndexOutOfBoundsException.
        while (index < len) {
            int shift = 0;
            int result = 0;

            int b;
            do {
                // Each character carries 5 bits after 63 is subtracted, lowest group first, and a
                // value of 32 or more means another group follows; for example 'A' gives 2, which
                // is a single group with result 2.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 32);
            // The low bit marks a negative delta: result 2 adds 1, while result 3 adds ~1, which
            // is -2.
            lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1F) << shift;
                shift += 5;
            } while (b >= 32);
            lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;

            LatLng point =
                    new LatLng(
                            lat / 1e5,
                            lng / 1e5);
            points.add(point);
        }
    }

    @Override
    public Iterator<LatLng> iterator() {
        return new PolylineIterator(points);
    }

    /**
     * Walks the shared list by index, and remove is refused, so iterating cannot change the
     * points.
     */
    public static class PolylineIterator implements Iterator<LatLng> {
        public ArrayList<LatLng> items = null;
        public int index = 0;

        public PolylineIterator(ArrayList<LatLng> items) {
            this.items = items;
        }

        @Override
        public LatLng next() {
            if (!hasNext())
                throw new NoSuchElementException();
            return items.get(index++);
        }

        @Override
        public boolean hasNext() {
            return index < items.size();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    public ArrayList<LatLng> getPoints() {
        return points;
    }
}
