/*
 * Drives the drawer through MainActivity under Robolectric and checks each entry's effect on
 * dialogs, preferences, started activities and the bound Servicio. choose taps a drawer row and
 * press clicks a button of the newest alert dialog, and both drain the main looper afterwards.
 */
package net.sysarel.smartunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// The navigation drawer's entries.
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    Servicio service;
    MainActivity main;

    /**
     * The service must be registered for bindService before launch, and admin granted, or the
     * activity binds nothing.
     */
    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.grantAdmin();
        service = Host.service();
        main = Host.launch();
    }

    void choose(int entry) {
        // Builds the row, clicks it like a user, then runs the queued work so dialogs appear.
        Host.tap((ListView) main.findViewById(R.id.left_drawer), entry);
        Host.idle();
    }

    static void press(int button) {
        // Acts on the most recent alert dialog, so call it right after the entry that opens one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idle();
    }

    @Test
    public void howToUseAndRate() {
        choose(0);
        // Entry 0 shows the how-to dialog; entry 1 opens the app's store page with a VIEW intent.
        assertEquals(main.getString(R.string.how_to_use_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        choose(1);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=net.sysarel.smartunlock", market.getDataString());
    }

    @Test
    public void chosenDelayIsSavedAndUsedByTheService() {
        choose(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        // With nothing saved, the picker opens on index 2, which DelayOptions maps to 10 seconds.
        assertEquals(2, picker.getValue());
        // Index 7 is the first minute entry: 60 / 60 gives the label 1.
        assertEquals("1 " + main.getString(R.string.minute), picker.getDisplayedValues()[7]);
        picker.setValue(7);
        dialog.findViewById(R.id.delay_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // The index is stored, not seconds, while the service holds 7 → 60 s → 60000 ms.
        assertEquals(7, Host.prefs().getInt(PrefKey.USERDELAY_LOCK.toString(), -1));
        assertEquals(60000, service.userDelayMillis);

        choose(2);
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(0);
        // Cancel dismisses without saving, so the stored 7 survives the 0 set on the picker.
        dialog.findViewById(R.id.delay_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(7, Host.prefs().getInt(PrefKey.USERDELAY_LOCK.toString(), -1));
    }

    @Test
    public void exitWarnsUntilToldNotToThenStopsTheService() throws Exception {
        choose(3);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        choose(3);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) shadowOf(warning).getView().findViewById(R.id.checkbox)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(main.isFinishing());

        // A fresh service and activity: exit now skips the dialog, so the old warning is still the
        // latest and the service stops at once.
        service = Host.service();
        main = Host.launch();
        choose(3);
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(main.isFinishing());
    }

    @Test
    public void uninstallRemovesAdminStopsTheServiceAndAsksToDelete() {
        choose(4);
        press(DialogInterface.BUTTON_POSITIVE);
        DevicePolicyManager dpm = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertFalse(dpm.isAdminActive(new ComponentName(main, MainActivity.DeviceAdminSampleReceiver.class)));
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:net.sysarel.smartunlock", delete.getDataString());
    }

    @Test
    public void uninstallThenExitWhileTheServiceIsNotBound() {
        // Simulates an unbound activity, so uninstall must stop the service without a binder.
        main.serviceConnection.onServiceDisconnected(null);
        choose(4);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(Intent.ACTION_DELETE, shadowOf(main).getNextStartedActivity().getAction());

        // Relaunches and exits twice: once with the warning on, confirmed by press, and once with
        // it off.
        for (boolean warn : new boolean[] {true, false}) {
            Host.prefs().edit().putBoolean(PrefKey.SHOW_NOTIF_STOP.toString(), warn).commit();
            service = Host.service();
            main = Host.launch();
            assertNull("admin is gone, so nothing binds", main.service);
            choose(3);
            if (warn) press(DialogInterface.BUTTON_POSITIVE);
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void switchesWriteTheirPreferences() {
        // START_ON_BOOT reads true before anything is written.
        assertTrue(Host.prefs().getBoolean(PrefKey.START_ON_BOOT.toString(), true));
        // Row 6 turns hiding on, and the service drops its foreground notification to minimum
        // priority.
        choose(6);
        assertTrue(Host.prefs().getBoolean(PrefKey.HIDE_NOTIFICATION.toString(), false));
        assertEquals(Notification.PRIORITY_MIN, shadowOf(service).getLastForegroundNotification().priority);
        choose(7);
        assertFalse(Host.prefs().getBoolean(PrefKey.START_ON_BOOT.toString(), true));
    }
}
