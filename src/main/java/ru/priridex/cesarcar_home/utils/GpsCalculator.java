/*
 * Chooses the most useful last-known device location across the location providers and orders
 * office items by straight-line distance from it. findBestLocation asks every provider for its
 * cached fix and keeps the one isBetterLocation prefers over the running best. isBetterLocation
 * weighs age first, then accuracy, then provider through isSameProvider. sortOfficesNearby chains
 * findBestLocation into sortOfficesByDistance. It returns the caller's list object when no usable
 * fix exists or anything throws.
 */
package ru.priridex.cesarcar_home.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.priridex.cesarcar_home.model.OfficeItem;

public class GpsCalculator {
    private GpsCalculator() {}

    // Новое местоположение сравнивается с предыдущим по следующим условиям:
    // Если новое местоположение новее более чем на 3 минуты - берем новое, если старше более чем на 3 минуты - нет
    // Если новое местоположение имеет большую точность
    // Если новое местоположение новее и не хуже по точности
    // Если новое местоположение новее и не хуже предыдущего больше чем на 200 метров и провайдер 1 и тот же
    public static Location findBestLocation(Context context, LocationListener locationListener) {
        Location currentBestLocation = null;
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Passing false includes disabled providers, so a cached fix from a provider that is
        // currently off can still win.
        List<String> providers = manager.getProviders(false);
        for (String provider: providers) {
            Location l = manager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (isBetterLocation(l, currentBestLocation)) {
                currentBestLocation = l;
                if (locationListener != null) {
                    // The listener is registered with a 1 ms interval and 0 m distance on each
                    // provider whose fix improved the best so far, so it can end up attached to
                    // several providers at once.
                    manager.requestLocationUpdates(provider, 1, 0, locationListener);
                }
            }
        }
        return currentBestLocation;
    }

    public static boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        if (currentBestLocation == null)
            return true;

        final int THREE_MINUTES = 1000 * 60 * 3;

        // Example: a new fix at t=300000 ms against a best at t=0 gives 300000, above 180000, so
        // the new fix wins without accuracy being checked.
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > THREE_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -THREE_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in metres where smaller is better, and the int cast drops
        // fractions, so 30.7 against 30.0 gives 0 and counts as neither more nor less accurate.
        // Example: 50 against 30 gives 20, which is less accurate but not by over 200, so that fix
        // wins only if it is newer and from the same provider.
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());

        // Because this check comes first, a more accurate fix wins even when it is somewhat older,
        // as long as it is within the three-minute window.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    public static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            // Two null provider names count as the same provider.
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public static List<OfficeItem> sortOfficesNearby(Context context, List<OfficeItem> list) {
        try {
            Location prefferedLocation = GpsCalculator.findBestLocation(context, null);
            // A fix at exactly 0,0 is treated as no fix. The surrounding try also absorbs
            // exceptions such as a SecurityException when location permission is missing.
            if (prefferedLocation != null && (prefferedLocation.getLatitude() != 0 || prefferedLocation.getLongitude() != 0)) {
                return sortOfficesByDistance(context, list, prefferedLocation);
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    public static List<OfficeItem> sortOfficesByDistance(final Context context, final List<OfficeItem> list, final Location userLocation) {
        if (userLocation == null) {
            return list;
        }
        try {
            // Sorts the given list in place, nearest first, and returns that same object. Each
            // comparison builds two new Location objects and measures both distances again.
            Collections.sort(list, new Comparator<OfficeItem>() {
                @Override
                public int compare(OfficeItem o1, OfficeItem o2) {
                    Location user = userLocation;
                    Location place1 = new Location("place1");
                    place1.setLatitude(o1.getLatitude());
                    place1.setLongitude(o1.getLongitude());
                    Location place2 = new Location("place2");
                    place2.setLatitude(o2.getLatitude());
                    place2.setLongitude(o2.getLongitude());
                    // distanceTo gives metres and only the sign of the difference is used. Equal
                    // distances keep their original order because Collections.sort is stable.
                    float distance = user.distanceTo(place1) - user.distanceTo(place2);
                    if (distance < 0) {
                        return -1;
                    } else if (distance > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            return list;
        } catch (Exception e) {
            return list;
        }
    }
}
