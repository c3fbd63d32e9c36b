/*
 * Exercises the analytics payload layer under Robolectric. It covers frames that turn into JSON,
 * providers that wrap them with a type and a status byte, stream serializers, variant parsing, a
 * priority executor and singletons, plus the listeners that publish location, session and referrer
 * data. Most tests build the objects directly and then assert on their JSON or on what arrives in
 * a blocking queue. Each poll has a five-second limit, so a missing publish fails the test instead
 * of hanging it.
 */
package analytics.payload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import com.flurry.sdk.a2_2;
import com.flurry.sdk.e2_2;
import com.flurry.sdk.f2_2;
import com.flurry.sdk.h_2;
import com.flurry.sdk.j_2;
import com.flurry.sdk.m_2;
import com.flurry.sdk.s0_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPayloadTest {

    @Test
    public void framesGiveTheirKeysAndLeaveOutEmptyOnes() throws Exception {
        // With 0 as the third argument the elapsed end key is absent, and with 5000 it is present.
        JSONObject session = new SessionFrame(7, 5000, 0, 2).toJson();
        assertEquals(1, session.getInt("fl.frame.version"));
        assertEquals(7, session.getLong("fl.session.id"));
        assertFalse(session.has("fl.session.elapsed.end.time"));
        assertTrue(new SessionFrame(7, 5000, 5000, 2).toJson().has("fl.session.elapsed.end.time"));
        // Null, Integer.MIN_VALUE and Long.MIN_VALUE each stand for an empty input here, and each
        // must leave its key out of the JSON.
        assertFalse(new DemoUserIdFrame(null).toJson().has("fl.demo.userid"));
        assertFalse(new GenderParam(Integer.MIN_VALUE).toJson().has("fl.demo.gender"));
        assertFalse(new DemoBirthdateFrame(Long.MIN_VALUE).toJson().has("fl.demo.birthdate"));
        assertEquals("Europe/Paris", new TimezoneFrame("Europe/Paris").toJson().getString("fl.timezone.value"));
        assertEquals("b", new DevicePropertiesFrame(Collections.singletonMap("a", "b")).toJson()
                .getJSONObject("fl.device.properties").getString("a"));
        // A null consent map still yields an object under the key, with no entries; getJSONObject
        // would throw if the key were missing.
        assertEquals(0, new ConsentStringsFrame(true, null).toJson().getJSONObject("fl.consent.strings").length());
        assertEquals("x", new LaunchOptionsProperty("k", Arrays.asList("x")).toJson()
                .getJSONArray("fl.launch.options.values").getString(0));
    }

    @Test
    public void providersReportTypeStatusAndJson() {
        BaseProvider gender = new GenderProperty(new GenderParam(1));
        assertEquals(a2_2.GENDER, gender.getType());
        assertEquals(a2_2.LOCALE, new LocaleProperty(new LocaleContext()).getType());
        assertEquals(a2_2.TIMEZONE, new TimezoneProvider(new TimezoneFrame("UTC")).getType());
        // The status byte is 0x80 while enabled is true and 0x81 once the field is cleared.
        assertEquals((byte) 0x80, gender.getStatusByte());
        gender.enabled = false;
        assertEquals((byte) 0x81, gender.getStatusByte());
        // The JSON string carries the gender value 1 that was passed to the param.
        assertTrue(gender.toJsonString().contains("\"fl.demo.gender\":1"));
    }

    @Test
    public void serializersRoundTrip() throws Exception {
        ListSerializer<byte[]> list = new ListSerializer<>(new ByteArraySerializer());
        GzipSerializer<byte[]> gzip = new GzipSerializer<>(new ByteArraySerializer());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        gzip.write(out, "hello".getBytes());
        assertArrayEquals("hello".getBytes(), gzip.read(new ByteArrayInputStream(out.toByteArray())));
        // Accepts twelve single-byte writes, then throws. room-- compares before it decrements, so
        // writes 1 to 12 see 12 down to 1, and the thirteenth sees 0.
        OutputStream full = new OutputStream() {
            private int room = 12;

            @Override
            public void write(int b) throws IOException {
                if (room-- == 0) {
                    throw new IOException("disk full");
                }
            }
        };
        // Gzip output for five bytes is longer than twelve bytes, so the write must fail. fail
        // runs only if write returns normally, which means the IOException was swallowed.
        try {
            gzip.write(full, "hello".getBytes());
            fail("the lost trailer was not reported");
        } catch (IOException expected) {
        }

        out = new ByteArrayOutputStream();
        // Two one-byte arrays are written as a list and must read back as a list of two.
        list.write(out, Arrays.asList(new byte[]{1}, new byte[]{2}));
        @SuppressWarnings("unchecked")
        List<byte[]> read = (List<byte[]>) list.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, read.size());

        // With a null inner serializer, reading a one-byte stream gives null, and a plain
        // byte-array read of a null stream gives null too.
        NullSafeSerializer<byte[]> nullSafe = new NullSafeSerializer<>(null);
        assertNull(nullSafe.read(new ByteArrayInputStream(new byte[1])));
        assertNull(new ByteArraySerializer().read(null));
        // The named prod key is present with the expected prefix, and an unknown name maps to
        // null.
        assertTrue(ConfigKeys.publicKeys.get("com.flurry.configkey.prod.fs.0").startsWith("MIIB"));
        assertNull(ConfigKeys.publicKeys.get("missing"));
    }

    @Test
    public void variantsAreParsedAndLookedUp() throws Exception {
        // Two variants: id 3 with version 2 and one item named color, and id 4 with nothing else.
        JSONObject json = new JSONObject("{\"variants\":[{\"id\":3,\"version\":2,\"items\":[{\"name\":\"color\",\"value\":\"red\"}]},{\"id\":4}]}");
        List<Variant> variants = VariantParser.parseVariants(json);
        assertEquals(2, variants.size());
        // A parsed variant gets the default config document.
        assertEquals(ConfigDocument.DEFAULT, variants.get(0).document);
        VariantHolder holder = new VariantHolder();
        // An empty holder prints its null variant inside braces.
        assertEquals("Variant: {null}", holder.toString());
        holder.variant = variants.get(0);
        // Lookups go by item name: color finds the item whose value is red, and size finds nothing
        // and gives null.
        assertEquals("red", holder.getVariantConfig("color").json.getString("value"));
        assertNull(holder.getVariantConfig("size"));
        // JSON without a variants array parses to null, not to an empty list.
        assertNull(VariantParser.parseVariants(new JSONObject()));
    }

    @Test
    public void remoteConfigIsRefusedBeforeTheSdkIsInitialized() {
        // Nothing in this test initializes the SDK, so getInstance must throw
        // IllegalStateException. fail catches a normal return.
        try {
            RemoteConfig.getInstance();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void requestManagerRunsHigherPriorityFirst() throws Exception {
        HttpRequestManager manager = HttpRequestManager.getInstance();
        assertSame(manager, HttpRequestManager.getInstance());
        // The first task holds the executor on the gate. The expected order 5, 3, 1 relies on the
        // three prioritized tasks waiting in the queue together until countDown releases it.
        CountDownLatch gate = new CountDownLatch(1);
        LinkedBlockingQueue<Integer> order = new LinkedBlockingQueue<>();
        manager.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        for (int priority : new int[]{1, 5, 3}) {
            SessionTaskWithPriority task = new SessionTaskWithPriority() {
                @Override
                public void execute() {
                    order.add(priority);
                }
            };
            // Priority is set after construction and before the task is submitted.
            task.priority = priority;
            manager.execute(task);
        }
        gate.countDown();
        // Submitted as 1, 5, 3, the tasks must run as 5, 3, 1: highest priority first.
        assertEquals(Arrays.asList(5, 3, 1), Arrays.asList(order.poll(5, TimeUnit.SECONDS),
                order.poll(5, TimeUnit.SECONDS), order.poll(5, TimeUnit.SECONDS)));
    }

    @Test
    public void coreAndRegistryAreBuiltOnceAndReportingIsOn() {
        // Sets the shared context before any singleton is built. Two getInstance calls must return
        // the same object.
        AppContext.context = RuntimeEnvironment.getApplication();
        assertSame(AnalyticsCore.getInstance(), AnalyticsCore.getInstance());
        assertSame(AnalyticsRegistry.getInstance(), AnalyticsRegistry.getInstance());
        assertTrue(ReportingFlags.isReportingEnabled());
    }

    @Test
    public void locationIsPublishedOnEnteringTheForeground() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        f2_2 appState = new f2_2(new j_2());
        LocationProvider provider = new LocationProvider(appState);
        LinkedBlockingQueue<LocationSnapshot> snapshots = new LinkedBlockingQueue<>();
        // Once provider.v has been given the queue's add, the first snapshot polled holds no
        // location.
        provider.v(snapshots::add);
        assertNull(snapshots.poll(5, TimeUnit.SECONDS).location);

        // A background-to-foreground pair without location permission yields a snapshot with
        // networkEnabled false.
        appState.t(new PreviousCurrentPair(e2_2.BACKGROUND, e2_2.FOREGROUND));
        assertFalse(snapshots.poll(5, TimeUnit.SECONDS).networkEnabled);

        // Grants fine location and seeds a last known passive fix. The next foreground switch must
        // then publish networkEnabled true together with that exact Location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        shadowOf((LocationManager) AppContext.context.getSystemService("location"))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        appState.t(new PreviousCurrentPair(e2_2.BACKGROUND, e2_2.FOREGROUND));
        LocationSnapshot snapshot = snapshots.poll(5, TimeUnit.SECONDS);
        assertTrue(snapshot.networkEnabled);
        assertEquals(here, snapshot.location);
    }

    @Test
    public void sessionEventsPublishStateWithTheInstantAppData() throws Exception {
        f2_2 appState = new f2_2(new j_2());
        SessionEventSource source = new SessionEventSource(appState);
        h_2 cache = new h_2(new j_2());
        SessionPropertyProvider provider = new SessionPropertyProvider(source, cache);
        LinkedBlockingQueue<SessionState> states = new LinkedBlockingQueue<>();
        provider.v(states::add);
        SessionData data = new SessionData();
        // The data is put in the cache before the start event, so the start state must carry that
        // same object.
        cache.t(data);
        source.t(new SessionEvent(m_2.SESSION_START));
        source.t(new SessionEvent(m_2.SESSION_END));
        // States arrive in event order: first the start, with isSessionStart true and the cached
        // data, then the end, with it false.
        SessionState start = states.poll(5, TimeUnit.SECONDS);
        assertTrue(start.isSessionStart);
        assertSame(data, start.data);
        assertFalse(states.poll(5, TimeUnit.SECONDS).isSessionStart);
    }

    @Test
    public void eachNewValidReferrerIsForwardedOnce() {
        // The queue size is recorded first, so only entries added by this test are checked.
        List<DataProvider> queue = s0_2.a().queue;
        int before = queue.size();
        SessionReferrerListener listener = new SessionReferrerListener();
        // Of the five launches, the repeated store, the launch flagged false and the null referrer
        // are dropped. That leaves store and mail, and the first is of referrer type.
        listener.onChanged(new LaunchEvent("store", true));
        listener.onChanged(new LaunchEvent("store", true));
        listener.onChanged(new LaunchEvent("ad", false));
        listener.onChanged(new LaunchEvent(null, true));
        listener.onChanged(new LaunchEvent("mail", true));
        List<DataProvider> sent = new ArrayList<>(queue.subList(before, queue.size()));
        assertEquals(2, sent.size());
        assertEquals(a2_2.REFERRER, sent.get(0).getType());
        assertTrue(sent.get(1).toJsonString().contains("mail"));
    }
}
