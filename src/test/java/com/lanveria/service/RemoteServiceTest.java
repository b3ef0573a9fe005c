package com.lanveria.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lanveria.gis.SSG;
import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.dataconvert.gps.GpsSnapShot;
import com.lanveria.gis.dataconvert.grm.GmiFile;
import com.lanveria.gis.dataconvert.shape.GeigerLogWriter;
import com.lanveria.gis.dataconvert.shape.ShapeFileReader;
import com.lanveria.stubs.DroneStandIn;
import com.lanveria.stubs.GeigerCounterStandIn;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    /**
     * Each line holds four comma-separated fields; the tests read them back as cpm, dose, warmup
     * and battery, so 42,0.12,1,80 becomes 42 cpm, 0.12, warmup 1, battery 80.
     */
    private static final List<String> READINGS = List.of("42,0.12,1,80", "44,0.13,1,80", "47,0.14,1,79");

    /** Records every event as {name, args...}. */
    static class Recorder extends RemoteServiceEvent.Stub {
        final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
        public void DeviceConnected(String n) { events.add(new Object[] { "DeviceConnected", n }); }
        public void DeviceConnecting(String n) { events.add(new Object[] { "DeviceConnecting", n }); }
        public void DeviceDisconnected(String n) { events.add(new Object[] { "DeviceDisconnected", n }); }
        public void DeviceErrored(String m, String n) { events.add(new Object[] { "DeviceErrored", m, n }); }
        public void GetCurrentGpsSnapShots(String s) { }
        public void GetTodaysSnapShots(GeigerSnapShot[] s) { events.add(new Object[] { "GetTodaysSnapShots", s }); }
        public void StopTracking(String s) { }
        /**
         * One callback carries both kinds of reading; a non-null Geiger snapshot files it as
         * Geiger, otherwise as Gps with the GPS snapshot at index 1.
         */
        public void ValueChanged(GpsSnapShot g, GpsSnapShot[] gs, String[] log, GeigerSnapShot gc) {
            events.add(new Object[] { gc != null ? "Geiger" : "Gps", g, gc });
        }

        /** The next event of this name; others before it are skipped. */
        Object[] next(String name) throws InterruptedException {
            // Gives up after 10 s; events of other names are dropped, so a test can't later wait
            // for one that was skipped.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                Object[] e = events.poll(50, TimeUnit.MILLISECONDS);
                // With the queue empty the main looper is idled, so callbacks the service posted
                // there can run and queue their events.
                if (e == null) shadowOf(Looper.getMainLooper()).idle();
                else if (e[0].equals(name)) return e;
            }
            throw new AssertionError("no " + name);
        }
    }

    private Application app;
    private ServiceController<RemoteService> controller;
    private RemoteServiceBinder binder;
    private Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(RemoteService.class).create();
        // The binder comes straight from onBind and goes through Stub.asInterface, so calls reach
        // the service as they would from a client.
        binder = RemoteServiceBinder.Stub.asInterface(controller.get().onBind(new Intent()));
        binder.setEventListener(listener);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private String todaysLog() {
        // The log folder and file names depend on whether the default locale is Japanese, so the
        // path is built the same way the tests expect the service to build it.
        boolean jp = Locale.getDefault().equals(Locale.JAPAN);
        return SSG.getLogsFolder(GeigerLogWriter.createDefaultGeigerLogFolderName(jp)) + "/" + GeigerLogWriter.createDefaultGeigerLogFileName(jp);
    }

    private void fix(double lon, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAltitude(40.0);
        l.setTime(System.currentTimeMillis());
        // Idling right after the simulated fix lets location listeners on the main looper get it
        // before the test goes on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void geigerCounterReadingsCarryThePositionAndAreLogged() throws Exception {
        GeigerCounterStandIn gc = new GeigerCounterStandIn("00:11:22:33:44:55", "GC-10", READINGS, 150);
        binder.connectGps(null);
        fix(139.767125, 35.681236);
        binder.connectGc(gc.Device, 100);

        assertEquals("GC-10", listener.next("DeviceConnecting")[1]);
        assertEquals("GC-10", listener.next("DeviceConnected")[1]);
        assertTrue(binder.isAliveGc());
        GeigerSnapShot first = (GeigerSnapShot) listener.next("Geiger")[2];
        assertEquals(42, first.GeigerCpm);
        assertEquals(0.12, first.GeigerSv, 1e-9);
        assertEquals(1, first.Warmup);
        assertEquals(80, first.Battery);
        assertTrue(first.GeigerEnable);
        // Positions are held in arc seconds: 139.767125 degrees times 3600 gives 503161.65.
        assertEquals(139.767125 * 3600, first.Lon, 1e-6);
        assertEquals(35.681236 * 3600, first.Lat, 1e-6);
        assertEquals(44, ((GeigerSnapShot) listener.next("Geiger")[2]).GeigerCpm);

        binder.disconnectGc();
        assertEquals("GC-10", listener.next("DeviceDisconnected")[1]);
        assertFalse(binder.isAliveGc());
        // Disconnecting must have closed the day's log as a shapefile with at least the two
        // readings seen, plus its .prj and GMI files.
        ShapeFileReader log = new ShapeFileReader(todaysLog());
        assertTrue(log.DbfHeader.RecordCount >= 2);
        log.close();
        assertTrue(new File(todaysLog().replace(".shp", ".prj")).exists());
        assertTrue(GmiFile.isExistGmiFile(todaysLog()));
    }

    @Test
    public void todaysReadingsComeBackFromTheLog() throws Exception {
        GeigerCounterStandIn gc = new GeigerCounterStandIn("00:11:22:33:44:56", "GC-10", READINGS, 150);
        binder.connectGc(gc.Device, 100);
        listener.next("Geiger");
        listener.next("Geiger");
        binder.getTodaysGcSnapShots();
        GeigerSnapShot[] today = (GeigerSnapShot[]) listener.next("GetTodaysSnapShots")[1];
        assertTrue(today.length >= 2);
        assertEquals(42, today[0].GeigerCpm);
        assertEquals(0.13, today[1].GeigerSv, 1e-9);
        assertEquals(1, today[1].Warmup);
        // The reading's UTC ticks must be within one minute of now converted from local time to
        // UTC.
        assertTrue(Math.abs(today[1].UtcTimeTicks - com.lanveria.gis.utils.DateUtils.localToUtc(System.currentTimeMillis())) < 60000);
        binder.disconnectGc();
    }

    @Test
    public void noLogGivesNoReadings() throws Exception {
        // With the day's log deleted, the request must still answer, with an empty array.
        new File(todaysLog()).delete();
        binder.getTodaysGcSnapShots();
        assertEquals(0, ((GeigerSnapShot[]) listener.next("GetTodaysSnapShots")[1]).length);
    }

    @Test
    public void droppedLinkIsAnError() throws Exception {
        GeigerCounterStandIn gc = new GeigerCounterStandIn("00:11:22:33:44:57", "GC-10", READINGS.subList(0, 1), 50);
        binder.connectGc(gc.Device, 100);
        listener.next("DeviceConnected");
        gc.dropLink();
        // DeviceErrored carries a message at index 1 and the device name at index 2.
        assertEquals("GC-10", listener.next("DeviceErrored")[2]);
        assertFalse(binder.isAliveGc());
    }

    @Test
    public void gpsFixesUntilDisconnected() throws Exception {
        binder.connectGps(null);
        fix(140.5, 36.25);
        GpsSnapShot snap = (GpsSnapShot) listener.next("Gps")[1];
        assertTrue(snap.IsEnable());
        assertEquals(140.5 * 3600, snap.Position.X, 1e-6);
        assertEquals(36.25 * 3600, snap.Position.Y, 1e-6);
        assertEquals(40.0, snap.Position.H, 1e-9);

        binder.disconnectGps();
        fix(141.0, 37.0);
        // Gives the service time to deliver the fix if it were still listening; no Gps event may
        // be queued afterwards.
        Thread.sleep(200);
        for (Object[] e : listener.events) assertNotEquals("Gps", e[0]);
    }

    @Test
    public void droneReadingsArriveOverTcp() throws Exception {
        binder.connectDrone(100);
        // With no drone address saved yet, the first connect fails with a DeviceErrored naming
        // Drone.
        assertEquals("Drone", listener.next("DeviceErrored")[2]);

        try (DroneStandIn drone = new DroneStandIn(READINGS, 150)) {
            // The service reads the drone address from the GyoroGC preferences, so it is written
            // before the second connect.
            app.getSharedPreferences("GyoroGC", 0).edit().putString("DroneAddress", drone.address()).commit();
            binder.connectDrone(100);
            assertEquals("Drone", listener.next("DeviceConnected")[1]);
            assertEquals(42, ((GeigerSnapShot) listener.next("Geiger")[2]).GeigerCpm);
            // disconnectGc also ends the drone link, which reports DeviceDisconnected for Drone.
            binder.disconnectGc();
            assertEquals("Drone", listener.next("DeviceDisconnected")[1]);
        }
    }

    @Test
    public void startAndStopBroadcastsDriveTheService() {
        // The START and STOP actions must be received and turned into startService and stopService
        // for RemoteService.
        app.sendBroadcast(new Intent("com.lanveria.service.START"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent("com.lanveria.service.STOP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RemoteService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
