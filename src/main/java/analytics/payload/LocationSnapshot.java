/*
 * Holds two status flags and a location built by LocationProvider; the only constructor fixes
 * priority at -1.
 */
package analytics.payload;

import android.location.Location;

public final class LocationSnapshot {
   public final int priority;
   public boolean gpsEnabled;
   public boolean networkEnabled;
   public final Location location;

   public LocationSnapshot(boolean gps, boolean network, Location location) {
      this.priority = -1;
      this.gpsEnabled = gps;
      this.networkEnabled = network;
      this.location = location;
   }
}
