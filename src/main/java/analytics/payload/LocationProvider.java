/*
 * Keeps the latest last-known location and passes LocationSnapshot values to t from the d2_2 base.
 * The constructor hands foregroundListener to the session's v; each change it receives updates the
 * foreground flag, and a change to FOREGROUND reports a location. A fetch only queries the
 * LocationManager while location is enabled and the app is in the foreground, and it sets
 * locationAvailable from the granted permissions. lastLocation keeps the last non-null result, so
 * a fetch that finds nothing republishes the previous location.
 */
package analytics.payload;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.flurry.sdk.d2_2;
import com.flurry.sdk.e2_2;

/**
 * Provides the last known location while the app is in the foreground.
 */
public final class LocationProvider extends d2_2<LocationSnapshot> {
   public boolean locationEnabled = true;
   public boolean locationAvailable = false;
   public boolean foreground = false;
   public com.flurry.sdk.f2_2 session;
   public Listener<PreviousCurrentPair> foregroundListener = new Listener<PreviousCurrentPair>() {
      @Override
      public final void onChanged(PreviousCurrentPair value) {
         // Any state other than FOREGROUND clears the flag, so later fetches return null until it
         // returns.
         foreground = value.current == e2_2.FOREGROUND;
         if (foreground) {
            LocationProvider.this.reportLocation();
         }

      }
   };
   public Location lastLocation;

   public LocationProvider(com.flurry.sdk.f2_2 session) {
      super("LocationProvider");
      this.session = session;
      session.v(this.foregroundListener);
   }

   public final void reportLocation() {
      Location location = this.fetchLastKnownLocation();
      if (location != null) {
         this.lastLocation = location;
      }

      // Publishes even when no new fix was found, with the flags the fetch just set and the
      // previous lastLocation.
      this.t(new LocationSnapshot(this.locationEnabled, this.locationAvailable, this.lastLocation));
   }

   @Override
   public final void v(final Listener<LocationSnapshot> listener) {
      // After the base v handling, a SafeRunnable passed to m fetches a location and delivers a
      // snapshot to this listener alone.
      super.v(listener);
      this.m(new SafeRunnable() {
         @Override
         public final void safeRun() {
            Location location = fetchLastKnownLocation();
            if (location != null) {
               lastLocation = location;
            }

            listener.onChanged(new LocationSnapshot(locationEnabled, locationAvailable, lastLocation));
         }
      });
   }

   @SuppressLint({"MissingPermission"})
   public final Location fetchLastKnownLocation() {
      Location ret = null;
      // When disabled or in the background, null is returned and locationAvailable keeps its
      // previous value.
      if (this.locationEnabled && this.foreground) {
         String provider;
         // Without fine or coarse permission, location is marked unavailable.
         if (!PermissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !PermissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            this.locationAvailable = false;
            return null;
         } else if (PermissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Fine permission reads the passive provider's last fix.
            provider = LocationManager.PASSIVE_PROVIDER;
            this.locationAvailable = true;
            LocationManager locationManager = (LocationManager)AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
               // getLastKnownLocation returns null when the provider has no cached fix.
               ret = locationManager.getLastKnownLocation(provider);
            }

            return ret;
         } else {
            // Coarse permission alone falls back to the network provider.
            provider = LocationManager.NETWORK_PROVIDER;
            this.locationAvailable = true;
            LocationManager locationManager = (LocationManager)AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
               ret = locationManager.getLastKnownLocation(provider);
            }

            return ret;
         }
      } else {
         return ret;
      }
   }

   public final void setLocationEnabled(boolean locationEnabled) {
      this.locationEnabled = locationEnabled;
      if (!locationEnabled) {
         Log.warn("LocationProvider", "Location analytics report is disabled, please enable it to improve your Flurry analytics metrics.");
      }

      // The flag is stored before the runnable goes to m, so reportLocation sees it; when
      // disabled, the fetch returns null and the last stored location is published again.
      this.m(new SafeRunnable() {
         @Override
         public final void safeRun() {
            LocationProvider.this.reportLocation();
         }
      });
   }
}
