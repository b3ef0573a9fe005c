package com.lanveria.tool.gyorogc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanveria.gis.SSG;
import com.lanveria.gis.camera.CameraOverlayView;
import com.lanveria.gis.camera.CameraView;
import com.lanveria.gis.dataconvert.geiger.GeigerSnapShot;
import com.lanveria.gis.dataconvert.shape.GeigerLogWriter;
import com.lanveria.gis.utils.DateUtils;
import com.lanveria.gis.utils.StringUtils;
import com.lanveria.service.RemoteService;
import com.lanveria.stubs.GeigerCounterStandIn;
import com.lanveria.stubs.ShadowJpegCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegCamera.class)
public class GyoroGCTest {
    private static final String ADDR = "00:11:22:33:44:55";
    private AppHost host;
    private GeigerCounterStandIn gc;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // The one-second interval is saved before launch in every test.
        host.prefs().edit().putString("GcInterval", "1").commit();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void counter(List<String> readings) throws Exception {
        counter(readings, 300);
    }

    private void counter(List<String> readings, long pauseMs) throws Exception {
        gc = new GeigerCounterStandIn(ADDR, "GC-10", readings, pauseMs);
    }

    private void saved() {
        // With these three keys saved, launch reconnects the counter without showing the device
        // dialog.
        host.prefs().edit().putString("AlwaysUseGc", "true").putString("GcDeviceAddress", ADDR).putString("GcDeviceName", "GC-10").commit();
    }

    private boolean gcAlive() {
        try {
            // A fresh binder is made from onBind each call; any exception counts as not alive.
            return com.lanveria.service.RemoteServiceBinder.Stub.asInterface(host.Service.get().onBind(new Intent())).isAliveGc();
        } catch (Exception e) {
            return false;
        }
    }

    private long vibrated() {
        // Total milliseconds the Vibrator shadow was asked to vibrate.
        return shadowOf((Vibrator) host.App.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private static String rowName(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.device_name)).getText().toString();
    }

    @Test
    public void firstStartPicksTheGeigerCounterInTheDialog() throws Exception {
        counter(List.of("42,0.12,1,80", "44,0.13,1,80", "47,0.14,1,79"));
        host.launch();
        ListView list = AppHost.deviceList();
        assertNotNull(list);
        // The dialog lists the paired counter first and the drone second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("GC-10", rowName(list, 0));
        assertEquals("AirDrone2", rowName(list, 1));

        AppHost.pick(0);
        host.fix(139.767125, 35.681236);
        // Picking the counter saves it as always used, with its address and name.
        assertEquals("true", SSG.Config.getValue("AlwaysUseGc"));
        assertEquals(ADDR, SSG.Config.getValue("GcDeviceAddress"));
        assertEquals("GC-10", SSG.Config.getValue("GcDeviceName"));
        // Waits until the last of the three readings, 47 cpm, is on screen.
        assertTrue(AppHost.waitFor(() -> GeigerView.activeView.SnapShot.GeigerCpm == 47));
        assertEquals(0.14, GeigerView.activeView.SnapShot.GeigerSv, 1e-9);
        assertEquals(139.767125 * 3600, GeigerView.activeView.SnapShot.Lon, 1e-6);
        assertTrue(GeigerView.activeView.getTodaysSnapShots().length >= 1);
    }

    @Test
    public void closingTheDialogConnectsNothing() throws Exception {
        counter(List.of("42,0.12,1,80"));
        host.launch();
        ListView list = AppHost.deviceList();
        ((View) list.getParent()).findViewById(R.id.closeBtn).performClick();
        AppHost.idle();
        assertNull(AppHost.deviceList());
        // Leaves time for a link that shouldn't exist to come up before checking.
        Thread.sleep(300);
        assertFalse(gcAlive());
        assertFalse(SSG.Config.contains("AlwaysUseGc"));
    }

    @Test
    public void deviceDialogShowsAgainAfterEachEnd() throws Exception {
        counter(List.of("42,0.12,1,80"));
        saved();
        GpsConnectDialog dlg = new GpsConnectDialog(host.launch());
        List<Boolean> heard = new ArrayList<>();
        // The listener reports false on cancel and true on each pick; showing again on a pick
        // keeps the dialog up, so two picks give false, true, true and a visible list.
        dlg.setOnGpsConnectDialogListener((picked, device, internalGps, alwaysUse, isDrone) -> {
            heard.add(picked);
            if (picked) dlg.show();
        });
        dlg.show();
        // Cancelling like the back key must still call the listener, with picked false.
        ShadowDialog.getLatestDialog().cancel();   // back key
        AppHost.idle();
        assertNull(AppHost.deviceList());
        dlg.show();
        AppHost.pick(1);
        AppHost.pick(1);
        assertEquals(List.of(false, true, true), heard);
        assertNotNull(AppHost.deviceList());
    }

    @Test
    public void withoutBluetoothTheDialogSaysSo() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        GyoroGC activity = host.launch();
        assertEquals("Bluetooth is not supported on your device.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Even without Bluetooth support the activity still asks the system to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void nextStartReconnectsTheSavedCounterAndShowsTodaysLog() throws Exception {
        boolean jp = SSG.IsLangJp;
        GeigerLogWriter old = new GeigerLogWriter(SSG.getLogsFolder(GeigerLogWriter.createDefaultGeigerLogFolderName(jp))
                + "/" + GeigerLogWriter.createDefaultGeigerLogFileName(jp));
        // Writes and closes a log entry of 30 cpm one minute ago, so the next start finds today's
        // log and graphs it ahead of the new readings.
        old.addTrack(new GeigerSnapShot(true, 30, 0.09, 1, 80, new Date(DateUtils.localToUtc(System.currentTimeMillis()) - 60000), 0, 0));
        old.close(host.App, true);
        counter(List.of("42,0.12,1,80", "44,0.13,1,80"));
        saved();
        host.launch();
        assertNull(AppHost.deviceList());
        assertTrue(AppHost.waitFor(() -> GeigerView.activeView.getTodaysSnapShots().length >= 2));
        // Today's readings come oldest first, so the logged 30 cpm is at index 0.
        assertEquals(30, GeigerView.activeView.getTodaysSnapShots()[0].GeigerCpm);
        assertTrue(AppHost.waitFor(() -> GeigerView.activeView.SnapShot.GeigerCpm == 44));
    }

    @Test
    public void invalidSavedAddressClearsTheSettingsAndAsks() throws Exception {
        counter(List.of("42,0.12,1,80"));
        saved();
        // An invalid saved address removes all three saved keys and shows the device dialog
        // instead of connecting.
        host.prefs().edit().putString("GcDeviceAddress", "not an address").commit();
        host.launch();
        assertNotNull(AppHost.deviceList());
        assertFalse(SSG.Config.contains("AlwaysUseGc"));
        assertFalse(SSG.Config.contains("GcDeviceAddress"));
        assertFalse(SSG.Config.contains("GcDeviceName"));
    }

    @Test
    public void alarmValueDecidesWhichReadingsVibrate() throws Exception {
        host.launch();
        // the service's events, handed to the screen's listener as the service hands them
        java.lang.reflect.Field f = GyoroGC.class.getDeclaredField("m_serviceEventListener");
        f.setAccessible(true);
        com.lanveria.service.RemoteServiceEvent listener = (com.lanveria.service.RemoteServiceEvent) f.get(host.Activity.get());
        Date now = new Date();

        // A non-numeric alarm value never vibrates, even at 5.0.
        SSG.Config.update("AlarmValue", "high");
        listener.ValueChanged(null, null, null, new GeigerSnapShot(true, 900, 5.0, 1, 80, now, 0, 0));
        assertEquals(0, vibrated());
        SSG.Config.update("AlarmValue", "0.5");
        listener.ValueChanged(null, null, null, new GeigerSnapShot(true, 42, 0.12, 1, 80, now, 0, 0));
        assertEquals(0, vibrated());
        // With the alarm at 0.5, a reading of 0.12 is below it, while exactly 0.5 vibrates for
        // 2000 ms, so the limit counts as reached when equal.
        listener.ValueChanged(null, null, null, new GeigerSnapShot(true, 90, 0.5, 1, 80, now, 0, 0));
        assertEquals(2000, vibrated());
        assertEquals(90, GeigerView.activeView.SnapShot.GeigerCpm);
    }

    @Test
    public void deviceMessagesAndTheLostCounter() throws Exception {
        counter(List.of("42,0.12,1,80"));
        saved();
        host.launch();
        assertTrue(AppHost.waitFor(() -> "Connected GC-10".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, vibrated());
        gc.dropLink();
        // the service's event thread posts the toast, then vibrates
        assertTrue(AppHost.waitFor(() -> "The Geiger counter stopped.".equals(ShadowToast.getTextOfLatestToast()) && vibrated() == 2000));
    }

    @Test
    public void intervalMenuFollowsAndChangesTheSetting() throws Exception {
        counter(List.of("42,0.12,1,80", "44,0.13,1,80", "47,0.14,1,79"), 1000);
        saved();
        host.prefs().edit().putString("GcInterval", "30").commit();
        GyoroGC activity = host.launch();
        assertTrue(AppHost.waitFor(() -> "Connected GC-10".equals(ShadowToast.getTextOfLatestToast())));
        // A PopupMenu supplies an empty Menu for inflating the options menu outside the action
        // bar.
        Menu menu = new PopupMenu(activity, GeigerView.activeView).getMenu();
        activity.getMenuInflater().inflate(R.menu.main, menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.interval30).isChecked());
        assertFalse(menu.findItem(R.id.interval5).isChecked());

        ShadowToast.reset();
        // Picking the interval already set must not reconnect, so no toast appears.
        shadowOf(activity).clickMenuItem(R.id.interval30);
        AppHost.idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.interval5);
        assertEquals("5", SSG.Config.getValue("GcInterval"));
        // Changing to 5 s saves it and reconnects, which shows both Disconnected and Connecting
        // toasts.
        assertTrue(AppHost.waitFor(() -> ShadowToast.showedToast("Connecting GC-10")));
        assertTrue(ShadowToast.showedToast("Disconnected GC-10"));
        // the counter's last line comes on the new link, read at the new interval
        assertTrue(AppHost.waitFor(() -> GeigerView.activeView.SnapShot.GeigerCpm == 47));
    }

    @Test
    public void selectDeviceAsksForBluetoothAndGpsFirst() throws Exception {
        counter(List.of("42,0.12,1,80"));
        saved();
        GyoroGC activity = host.launch();
        // Bluetooth and GPS are both turned off after launch, so selecting a device must ask for
        // each before the dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf((LocationManager) host.App.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        shadowOf(activity).clickMenuItem(R.id.selectDevice);
        Intent bt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bt.getAction());
        assertNull(AppHost.deviceList());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once Bluetooth is on, the GPS prompt follows; the device list appears after the settings
        // screen returns, even cancelled.
        shadowOf(activity).receiveResult(bt, Activity.RESULT_OK, null);
        AppHost.idle();
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is off. Open the location settings?", shadowOf(gps).getMessage().toString());
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertEquals(2, AppHost.deviceList().getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraStampsTheDoseOnAPhotoBesideTheLogs() throws Exception {
        counter(List.of("42,0.12,1,80"));
        saved();
        GyoroGC activity = host.launch();
        assertTrue(AppHost.waitFor(() -> GeigerView.activeView.SnapShot.GeigerCpm == 42));
        GeigerView view = GeigerView.activeView;
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The 480 by 800 layout and draw give the view its size; the tap 36 px in from the
        // bottom-right offsets opens the camera, as the checks after it show.
        view.layout(0, 0, 480, 800);
        view.draw(new Canvas(screen));
        assertTrue(AppHost.tap(view, 470 - 36, 790 - 36));

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.VISIBLE, CameraView.activeView.getVisibility());
        assertEquals(View.VISIBLE, CameraOverlayView.activeView.getVisibility());

        // the system creates the preview surface
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(CameraView.activeView).getFakeSurfaceHolder();
        // Robolectric creates no surface by itself, so each callback gets created and then changed
        // to 800 by 480.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
        }
        CameraOverlayView overlay = CameraOverlayView.activeView;
        // The overlay is laid out at 800 by 480 and drawn again before every tap on it in this
        // test.
        overlay.layout(0, 0, 800, 480);
        Bitmap frame = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(frame));

        // Photos go into today's date-named folder under the logs folder.
        File folder = new File(SSG.getLogsFolder(StringUtils.toFormattedDate(SSG.IsLangJp, new Date())));
        assertTrue(AppHost.tap(overlay, 750, 240));            // shutter
        AppHost.idle();
        File[] photos = folder.listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, photos.length);
        Bitmap photo = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(640, photo.getWidth());
        int sky = photo.getPixel(600, 20), stamped = photo.getPixel(5, 40);
        // Compares the blue channel of a top-right pixel with one near the top-left corner; the
        // stamped corner must be darker by more than 60.
        assertTrue((sky & 0xff) - (stamped & 0xff) > 60);   // the dose panel darkens the corner

        overlay.draw(new Canvas(frame));
        // The trash box deletes the photo just taken.
        assertTrue(AppHost.tap(overlay, 770, 30));             // trash box
        assertTrue(AppHost.waitFor(() -> !photos[0].exists()));

        overlay.draw(new Canvas(frame));
        AppHost.tap(overlay, 750, 240);                        // shutter
        AppHost.idle();
        overlay.draw(new Canvas(frame));
        // OK keeps the second photo and leaves the camera, back to portrait with the Geiger view
        // shown.
        assertTrue(AppHost.tap(overlay, 770, 240));            // OK
        assertEquals(1, folder.listFiles((d, n) -> n.endsWith(".jpg")).length);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, CameraView.activeView.getVisibility());

        AppHost.tap(view, 470 - 36, 790 - 36);
        overlay.draw(new Canvas(frame));
        // Closing the camera without a photo also restores portrait and the Geiger view.
        assertTrue(AppHost.tap(overlay, 770, 30));             // close
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void exitStopsTheServiceAndLeavingKeepsIt() throws Exception {
        counter(List.of("42,0.12,1,80"));
        saved();
        GyoroGC activity = host.launch();
        assertTrue(startedOrStopped(true));
        assertTrue(AppHost.waitFor(this::gcAlive));
        // Leaving the screen without Exit keeps the counter linked and doesn't stop the service.
        host.Activity.pause().stop().destroy();
        AppHost.idle();
        assertTrue(gcAlive());
        assertFalse(startedOrStopped(false));

        activity = host.launch();
        // Exit finishes the activity; once it is destroyed the counter link is gone and
        // RemoteService has been stopped.
        shadowOf(activity).clickMenuItem(R.id.exitApp);
        assertTrue(activity.isFinishing());
        host.Activity.pause().stop().destroy();
        AppHost.idle();
        assertFalse(gcAlive());
        assertTrue(startedOrStopped(false));
    }

    /** Whether RemoteService was asked to start (or to stop) since the last call. */
    private boolean startedOrStopped(boolean started) {
        boolean found = false;
        Intent it;
        // Drains the shadow's queue, so a later call sees only the requests made after this one.
        while ((it = started ? shadowOf(host.App).getNextStartedService() : shadowOf(host.App).getNextStoppedService()) != null)
            found |= it.getComponent() != null && it.getComponent().getClassName().equals(RemoteService.class.getName());
        return found;
    }
}
