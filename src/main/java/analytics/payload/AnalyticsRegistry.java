/*
 * Holds a second lazily created singleton of manager objects. Each one is built by its own
 * no-argument field initializer, none receives another as an argument, and the empty constructor
 * makes no further calls on any of them.
 */
package analytics.payload;

import com.flurry.sdk.s1_2;
import com.flurry.sdk.t1_2;
import com.flurry.sdk.u1_2;

public final class AnalyticsRegistry {
  public static AnalyticsRegistry instance;

  public StorageManager storageManager = new StorageManager();
  public BundleManager bundleManager = new BundleManager();
  public ConfigManager configManager = new ConfigManager();
  public EventManager eventManager = new EventManager();
  public t1_2 timer = new t1_2();
  public MetadataManager metadataManager = new MetadataManager();
  public SessionManager sessionManager = new SessionManager();
  public u1_2 reportManager = new u1_2();
  public SessionReferrerListener referrerListener = new SessionReferrerListener();
  public LocationManager locationManager = new LocationManager();
  public DeviceManager deviceManager = new DeviceManager();
  public CrashManager crashManager = new CrashManager();
  public RawLog rawLog = new RawLog();
  public UserManager userManager = new UserManager();
  public s1_2 ledger = new s1_2();

  public AnalyticsRegistry() {
  }

  /**
   * Synchronized on the class, so only the first call constructs the registry and all fields;
   * later calls return the same object.
   */
  public synchronized static AnalyticsRegistry getInstance() {
    if (instance == null) {
      instance = new AnalyticsRegistry();
    }
    return instance;
  }
}
