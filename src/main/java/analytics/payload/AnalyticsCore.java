/*
 * Builds one shared graph of analytics components and hands it out as a lazily created singleton.
 * Field initializers run top to bottom, so deviceInfo, eventLog, sessionSource and sessionCache
 * already exist when later fields receive them as constructor arguments. The constructor body then
 * calls u() on all sixteen components in one fixed sequence.
 */
package analytics.payload;

import com.flurry.sdk.b_2;
import com.flurry.sdk.f2_2;
import com.flurry.sdk.h2_2;
import com.flurry.sdk.h_2;
import com.flurry.sdk.j_2;
import com.flurry.sdk.l_2;

public final class AnalyticsCore {
  /**
   * Public and not final, so code outside getInstance can overwrite or clear it without taking the
   * class lock.
   */
  public static AnalyticsCore instance;

  public j_2 deviceInfo = new j_2();
  public SessionCounter sessionCounter = new SessionCounter();
  public PrivacyInfo privacyInfo = new PrivacyInfo();
  public ReportScheduler reportScheduler = new ReportScheduler();
  public h_2 sessionCache = new h_2(deviceInfo);
  public f2_2 eventLog = new f2_2(deviceInfo);
  public SessionInfoProvider sessionInfoProvider = new SessionInfoProvider(eventLog);
  public LocationProvider providerAdapter = new LocationProvider(eventLog);
  public b_2 sessionReportCache = new b_2(sessionCache, eventLog);
  public EventType eventTypeStore = new EventType(eventLog);
  public l_2 launchEvent = new l_2(eventLog);
  public SessionEventSource sessionSource = new SessionEventSource(eventLog);
  public SessionLifecycle lifecycle = new SessionLifecycle();
  public SessionPropertyProvider sessionPropertyProvider = new SessionPropertyProvider(sessionSource, sessionCache);
  public SessionLog sessionLog = new SessionLog();
  public h2_2 clock = new h2_2();

  /**
   * Runs only after every field initializer has finished, so each u() call sees fully built
   * neighbours; the sequence starts with providerAdapter rather than following field order.
   */
  public AnalyticsCore() {
    providerAdapter.u();
    deviceInfo.u();
    sessionCounter.u();
    privacyInfo.u();
    reportScheduler.u();
    sessionCache.u();
    eventLog.u();
    sessionInfoProvider.u();
    sessionReportCache.u();
    eventTypeStore.u();
    launchEvent.u();
    sessionSource.u();
    lifecycle.u();
    sessionPropertyProvider.u();
    sessionLog.u();
    clock.u();
  }

  /**
   * The class-level lock makes concurrent first calls build only one instance; every later call
   * returns the cached object.
   */
  public synchronized static AnalyticsCore getInstance() {
    if (instance == null) {
      instance = new AnalyticsCore();
    }
    return instance;
  }
}
