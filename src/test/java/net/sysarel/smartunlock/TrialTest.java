package net.sysarel.smartunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import net.sysarel.smartunlock.billing.IabUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

// The 7-day trial, and buying the full version.
@RunWith(RobolectricTestRunner.class)
public class TrialTest {

    Servicio service;
    File trialFile;
    int today;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.grantAdmin();
        // Mounted so the trial folder under external storage can be written and read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A fixed ANDROID_ID so every run reads the same value.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/.SmartUnlock");
        trialFile = new File(folder, ".core");
        // Whole days since the epoch in UTC: for example 1,728,000,000,000 ms / 86,400,000 = day
        // 20000. The divisor fits in an int.
        today = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
        Host.save("Home,aa:aa:aa:aa:aa:aa,0");
        service = Host.service();
    }

    @After
    public void tearDown() {
        IabUtil.setPaidForTest(false);
    }

    /**
     * Must be called before Host.launch so the activity reads these days; mkdirs because the
     * folder does not exist on a fresh install.
     */
    void startedOn(int prefsDay, int fileDay) throws Exception {
        Host.prefs().edit().putInt(AppConstants.iniKey, prefsDay).commit();
        trialFile.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(trialFile)) {
            out.write(Integer.toString(fileDay));
        }
    }

    static String footer(MainActivity main) {
        return ((TextView) main.findViewById(R.id.infoTrial)).getText().toString();
    }

    /**
     * The expiry dialog is told apart by its dialog_title string; getLatestAlertDialog is null
     * when no dialog was shown.
     */
    boolean trialExpiredShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && Host.app().getString(R.string.dialog_title).equals(shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void firstRunRecordsTheStartDayAndShowsSevenDays() throws Exception {
        MainActivity main = Host.launch();
        assertEquals(today, Host.prefs().getInt(AppConstants.iniKey, -1));
        assertEquals(Integer.toString(today), new String(Files.readAllBytes(trialFile.toPath())));
        assertEquals(View.VISIBLE, main.findViewById(R.id.footer).getVisibility());
        // The spaces around 7 keep a count such as 17 or 70 from matching.
        assertTrue(footer(main).contains(" 7 "));
        assertFalse(trialExpiredShown());
    }

    @Test
    public void eightDaysLaterTheTrialIsOverAndTheServiceStopsUnlocking() throws Exception {
        // Started 8 days ago is past the 7 days, and the footer shows 0 rather than a negative
        // count.
        startedOn(today - 8, today - 8);
        MainActivity main = Host.launch();
        assertTrue(footer(main).contains(" 0 "));
        assertTrue(trialExpiredShown());
        assertTrue(service.trialExpired);
        Host.wifi("Home", "aa:aa:aa:aa:aa:aa");
        assertTrue("no longer unlocked", shadowOf(service.keyguardLock).isEnabled());
    }

    @Test
    public void startDaysThatDisagreeEndTheTrial() throws Exception {
        // Yesterday in the preferences but today in the file: the days differ, so the trial ends
        // after only one day.
        startedOn(today - 1, today);
        Host.launch();
        assertTrue(trialExpiredShown());
        assertTrue(service.trialExpired);
    }

    @Test
    public void anUnpaidPurchaseLeavesTheTrial() {
        MainActivity main = Host.launch();
        main.findViewById(R.id.footer).performClick();
        Host.idle();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message.startsWith(main.getString(R.string.purchase_failed)));
        assertFalse(main.premium);
        assertEquals(View.VISIBLE, main.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void aPaidPurchaseUpgradesAndRestoresTheService() throws Exception {
        startedOn(today - 8, today - 8);
        MainActivity main = Host.launch();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int entries = drawer.getAdapter().getCount();
        // Set just before clicking the expiry dialog's positive button, so the purchase it starts
        // is answered as paid.
        IabUtil.setPaidForTest(true);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOn(android.R.id.button1);
        Host.idle();
        assertTrue(Host.prefs().getBoolean(AppConstants.premiumKey, false));
        assertEquals(View.GONE, main.findViewById(R.id.footer).getVisibility());
        // The upgrade removes one drawer entry and replaces the .core file with .module.
        assertEquals(entries - 1, drawer.getAdapter().getCount());
        assertFalse(trialFile.exists());
        assertTrue(new File(trialFile.getParentFile(), ".module").exists());
        assertFalse(service.trialExpired);
        Host.wifi("Home", "aa:aa:aa:aa:aa:aa");
        assertFalse(shadowOf(service.keyguardLock).isEnabled());
    }

    @Test
    public void aPurchaseFoundAtStartUpgradesOnceTheServiceBinds() {
        // Set before launch so the start-up inventory query finds a purchase; premiumPending false
        // shows the upgrade was applied.
        IabUtil.setPaidForTest(true);
        MainActivity main = Host.launch();
        assertTrue(main.premium);
        assertFalse(main.premiumPending);
        assertEquals(View.GONE, main.findViewById(R.id.footer).getVisibility());
    }

    @Test
    public void aUserWhoBoughtBeforeStartsWithoutTrialOrBilling() {
        // Premium is stored before launch: no billing helper is made, no start day is recorded,
        // and .module is still written.
        Host.prefs().edit().putBoolean(AppConstants.premiumKey, true).commit();
        MainActivity main = Host.launch();
        assertNull(main.mHelper);
        assertEquals(View.GONE, main.findViewById(R.id.footer).getVisibility());
        assertEquals(-1, Host.prefs().getInt(AppConstants.iniKey, -1));
        assertTrue(new File(trialFile.getParentFile(), ".module").exists());
    }
}
