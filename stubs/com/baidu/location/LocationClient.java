// Stand-in for the Baidu location SDK's LocationClient: reports Android's last known location once per start().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation result = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(result);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * The option is stored but never read. locate() ignores scan span, coordinate type and address
     * settings, so each start() gives one report in Android's own coordinates, while the Baidu SDK
     * applies these options to its results.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Posts one report to the main looper; listeners get it when that looper runs. */
    public void start() {
        mainHandler.post(report);
    }

    /** Drops a report not yet delivered. */
    public void stop() {
        mainHandler.removeCallbacks(report);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        Location fix = null;
        int type = BDLocation.TypeCriteriaException;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            fix = lastKnown(lm, LocationManager.GPS_PROVIDER);
            type = BDLocation.TypeGpsLocation;
            if (fix == null) {
                fix = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        }
        if (fix == null) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        result.locType = type;
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        long when = fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis();
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(when));
        Address address = address(fix);
        if (address != null) {
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (address.getAddressLine(i) != null) {
                    if (lines.length() > 0) {
                        lines.append(' ');
                    }
                    lines.append(address.getAddressLine(i));
                }
            }
            result.addrStr = lines.length() > 0 ? lines.toString() : null;
            result.locationDescribe = address.getFeatureName() != null
                    ? address.getFeatureName() : address.getAddressLine(0);
        }
        return result;
    }

    private static Location lastKnown(LocationManager lm, String provider) {
        try {
            return lm.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Address address(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
