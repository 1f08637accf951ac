/*
 * Foreground service that disables the keyguard while the phone is connected to a saved Wi-Fi
 * network or Bluetooth device, and re-enables it after a user-chosen delay otherwise. The headset
 * profile listener and LOCK_CHANGED preference changes call UpdateLockDevice, and receiver is
 * registered for connectivity, Bluetooth link, screen and stop broadcasts. UpdateLockDevice works
 * out the connected ids, stores and broadcasts them, then either calls DesbloquearMovil or starts
 * the user delay. Both waits are polling Runnables on main-thread Handlers that share this
 * object's package fields, where a null handler means no wait is running. The ongoing notification
 * always reflects the last lock state passed to showNotification.
 */
package net.sysarel.smartunlock;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Servicio extends Service
    implements SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * While true, UpdateLockDevice does nothing, so the keyguard stays enabled until
     * onTrialRestored clears it.
     */
    boolean trialExpired;
    /**
     * The id is the same on every call, so each showNotification replaces the single foreground
     * notification.
     */
    private int notificationId;
    IBinder binder;
    /**
     * Text of the last notification; together with locked, it is replayed by setHideNotification
     * when only the priority changes.
     */
    String lastNotifText;
    BroadcastReceiver receiver;
    ArrayList<DeviceItem> savedDevices;
    DevicePolicyManager devicePolicyManager;
    SharedPreferences prefs;
    KeyguardManager keyguardManager;
    KeyguardManager.KeyguardLock keyguardLock;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    private boolean locked;
    boolean hideNotification;
    /**
     * Screen-off wait state, read and reset by ScreenOffLockRunnable. screenOffDelay holds the
     * system lock-after-timeout in ms.
     */
    boolean screenOffLockPending;
    long screenOffLockStart;
    long screenOffDelay;
    /**
     * Non-null only while a screen-off task is queued; lockImmediately queues a new task only when
     * this is null.
     */
    Handler screenOffHandler;
    /**
     * User delay state: start time, handler (null when idle), length in ms from DelayOptions, and
     * the active flag that UserDelayLockRunnable polls.
     */
    long userDelayStart;
    Handler userDelayHandler;
    long userDelayMillis;
    boolean userDelayActive;
    boolean checking;
    /**
     * Passed to lockImmediately when the user delay ends; it decides whether the locked
     * notification is shown.
     */
    boolean lockAfterDelay;
    BluetoothAdapter bluetoothAdapter;
    BluetoothHeadset headset;
    /**
     * Fallback device for currentBtId when the headset proxy is absent or reports no known device.
     */
    BluetoothDevice lastBtDevice;
    /**
     * Set by stopMonitoring so a LOCK_CHANGED preference arriving during shutdown is ignored.
     */
    boolean stopping;
    /**
     * Custom action added to the receiver's filter in onCreate.
     */
    String stopAction;
    private BluetoothProfile.ServiceListener profileListener;
    IntentFilter filter;
    /**
     * One instance of each task is reused for every wait, so removeCallbacks in onDestroy can
     * cancel whichever one is queued.
     */
    final Runnable userDelayTask = new UserDelayLockRunnable(this);

    final Runnable screenOffLockTask = new ScreenOffLockRunnable(this);

    /**
     * Sets defaults only; prefs and system services are obtained in onCreate.
     */
    public Servicio()
    {
        notificationId = 1;
        binder = new ServiceBinder(this);
        trialExpired = false;
        lastNotifText = "";
        locked = true;
        hideNotification = false;
        screenOffLockPending = false;
        screenOffLockStart = 0L;
        userDelayStart = 0L;
        userDelayMillis = 0L;
        userDelayActive = false;
        checking = false;
        lockAfterDelay = true;
        stopping = false;
        stopAction = "net.sysarel.stopapp";
        profileListener = new BluetoothProfileListener(this);
        receiver = new ServiceEventReceiver(this);
    }

    public void onCreate()
    {
        stopping = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        hideNotification = prefs.getBoolean(PrefKey.HIDE_NOTIFICATION.toString(), false);
        filter = new IntentFilter();
        // Connectivity, Bluetooth link, user-present, screen on/off broadcasts and stopAction all
        // go to the one receiver.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction(stopAction);
        registerReceiver(receiver, filter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null)
            bluetoothAdapter.getProfileProxy(getApplicationContext(), profileListener, BluetoothProfile.HEADSET);
        // Saved entries from prefs; setDevices can replace this list later.
        savedDevices = DeviceListLoader.loadDevices(prefs);
        devicePolicyManager = (DevicePolicyManager)getSystemService(Service.DEVICE_POLICY_SERVICE);
        powerManager = (PowerManager)getSystemService(Service.POWER_SERVICE);
        keyguardManager = (KeyguardManager)getSystemService(Service.KEYGUARD_SERVICE);
        // A keyguard lock tied to the package name. disableKeyguard and reenableKeyguard on this
        // object turn the lock screen off and back on.
        keyguardLock = keyguardManager.newKeyguardLock(getPackageName());
        telephonyManager = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // Falls back to option index 2 when nothing is stored; passing false avoids writing back
        // the value just read.
        setUserDelay(prefs.getInt(PrefKey.USERDELAY_LOCK.toString(), 2), false);
        // startForeground is called from here, so the service is in the foreground from creation
        // and starts in the locked state.
        showNotification(getText(R.string.device_locked).toString(), true);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent itself
     * is only logged.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        return START_STICKY;
    }

    private void broadcastStatus(String lastwifiId, String lastBtId)
    {
        // Local broadcast with action icon-connect carrying both ids under the same keys used in
        // prefs.
        Intent notifyIntent = new Intent("icon-connect");
        notifyIntent.putExtra(PrefKey.ID_WIFI_CONN.toString(), lastwifiId);
        notifyIntent.putExtra(PrefKey.ID_BT_CONN.toString(), lastBtId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(notifyIntent);
    }

    /**
     * Shows the trial-ended text, then relocks with false so that text is not replaced by the
     * locked text. trialExpired then blocks UpdateLockDevice.
     */
    public void onTrialExpired()
    {
        showNotification(getString(R.string.notif_trial_end).toString(), true);
        Log.e(DeviceListLoader.TAG, "Recibido cambio en fin_trial servicio");
        trialExpired = true;
        lockImmediately(false);
    }

    public void onTrialRestored()
    {
        trialExpired = false;
        UpdateLockDevice();
    }

    /**
     * stopping is set first so LOCK_CHANGED events are ignored during shutdown, and the keyguard
     * is re-enabled before stopSelf.
     */
    public void stopMonitoring()
    {
        Log.d(DeviceListLoader.TAG, "Parando servicio...");
        stopping = true;
        lockImmediately(false);
        stopSelf();
    }

    private void setHideNotification(boolean hide)
    {
        hideNotification = hide;
        showNotification(lastNotifText, locked);
    }

    /**
     * Every call records the text and lock state, then posts the foreground notification again;
     * this is where locked is kept. The unlocked state gets the open-lock icon and the accent
     * colour, and hideNotification drops the priority to minimum. The tap intent reuses an
     * existing MainActivity instead of stacking a new one.
     */
    private void showNotification(String text, boolean lockstate)
    {
        String notifText;
        int notifIcon;
        Intent i;
        lastNotifText = text;
        locked = lockstate;
        notifText = text;
        notifIcon = R.drawable.ic_lock_state;
        if(!lockstate)
            notifIcon = R.drawable.ic_unlock_state;
        i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, 0);
        NotificationCompat.Builder builder = (new NotificationCompat.Builder(this)).setSmallIcon(notifIcon).setContentTitle(getText(R.string.app_name)).setContentIntent(pendingIntent).setTicker(notifText).setWhen(System.currentTimeMillis()).setContentText(notifText);
        if(!lockstate)
            builder.setColor(getResources().getColor(R.color.primarioAlter));
        if(hideNotification)
            builder.setPriority(Notification.PRIORITY_MIN);
        Notification notification = builder.build();

        startForeground(notificationId, notification);
    }

    public void setDevices(ArrayList<DeviceItem> dev)
    {
        savedDevices = dev;
    }

    /**
     * Queued wait tasks are removed so they do not run after the service is destroyed; the headset
     * proxy is closed only if an adapter existed.
     */
    public void onDestroy()
    {
        unregisterReceiver(receiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        if(userDelayHandler != null)
            userDelayHandler.removeCallbacks(userDelayTask);
        if(screenOffHandler != null)
            screenOffHandler.removeCallbacks(screenOffLockTask);
        if(bluetoothAdapter != null)
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
    }

    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /**
     * Linear search of savedDevices for an exact address match. It returns false on an empty list
     * and never compares names.
     */
    boolean isKnownDevice(String id)
    {
        boolean result = false;
        for(int i = 0; i < savedDevices.size(); i++)
            if(savedDevices.get(i).getAddress().contentEquals(id))
            {
                result = true;
                break;
            }

        return result;
    }

    /**
     * Returns the address of the first saved entry that matches the current Wi-Fi link, or NOCONN.
     * Type 0 items match when their address equals the BSSID, and type 2 items when their name
     * equals the SSID; other types never match. For example, SSID Home and a saved type 2 item
     * named Home return that item's address.
     */
    String currentWifiId()
    {
        String lastWifiId = "NOCONN";
        Context context = getApplicationContext();
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // Any active network passes this test; the BSSID and SSID checks below exclude connections
        // without Wi-Fi details.
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting())
        {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            String bssid = wifiInfo.getBSSID();
            if(wifiInfo != null && bssid != null && !TextUtils.isEmpty(ssid))
            {
                Log.e(DeviceListLoader.TAG, "Have Wifi Connection");
                // getSSID wraps names in double quotes, which are stripped here so the SSID
                // compares with stored names.
                ssid = ssid.replaceAll("\"", "");
                for(int i = 0; i < savedDevices.size(); i++)
                {
                    DeviceItem item = savedDevices.get(i);
                    if((item.getType() != 0 || !bssid.contentEquals(item.getAddress())) && (item.getType() != 2 || !ssid.contentEquals(item.getName())))
                        continue;
                    lastWifiId = item.getAddress();
                    break;
                }

            }
        }
        return lastWifiId;
    }

    /**
     * Returns a known device among the proxy's connected devices first, then lastBtDevice if it is
     * known, and otherwise NOCONN. Without a proxy, only lastBtDevice is checked.
     */
    String currentBtId()
    {
        String lastBtId;
        if(headset == null)
        {
            if(lastBtDevice != null && isKnownDevice(lastBtDevice.getAddress()))
                lastBtId = lastBtDevice.getAddress();
            else
                lastBtId = "NOCONN";
        } else
        {
            lastBtId = "NOCONN";
            List<BluetoothDevice> btDevices = headset.getConnectedDevices();
            for(BluetoothDevice dev : btDevices)
            {
                if(!isKnownDevice(dev.getAddress()))
                    continue;
                lastBtId = dev.getAddress();
                break;
            }
            if(lastBtId.contentEquals("NOCONN") && lastBtDevice != null && isKnownDevice(lastBtDevice.getAddress()))
                lastBtId = lastBtDevice.getAddress();
        }
        return lastBtId;
    }

    /**
     * Starts the user delay only when the keyguard is not showing and no delay is already running.
     * Calls made while a delay runs are ignored, so the first call's justLock applies.
     * UserDelayLockRunnable relocks once userDelayMillis has passed.
     */
    public void StartUserDelayLock(boolean justLock)
    {
        if(!keyguardManager.isKeyguardLocked() && !userDelayActive && userDelayHandler == null)
        {
            lockAfterDelay = justLock;
            userDelayActive = true;
            userDelayStart = System.currentTimeMillis();
            userDelayHandler = new Handler();
            userDelayHandler.post(userDelayTask);
            Log.d(DeviceListLoader.TAG, "Se requiere bloqueo; User Delay lock en marcha...");
        }
    }

    /**
     * Clears both wait flags so their runnables cancel on their next run, shows the unlocked
     * notification, then disables the keyguard.
     */
    private void DesbloquearMovil()
    {
        Log.d(DeviceListLoader.TAG, "disableKeyguard...");
        userDelayActive = false;
        screenOffLockPending = false;
        showNotification(getText(R.string.device_unlocked).toString(), false);
        keyguardLock.disableKeyguard();
    }

    /**
     * Recomputes the connected ids, stores and broadcasts them, then unlocks if any saved entry is
     * connected and the keyguard is not showing. If nothing is connected, it starts the user
     * delay. A SIM waiting for a PIN or PUK keeps the lock in place even when an entry is
     * connected.
     */
    public void UpdateLockDevice()
    {
        if(trialExpired)
        {
            Log.e(DeviceListLoader.TAG, "Trial expirada!, ignorando UpdateLockDevice!");
        } else
        {
            boolean dontChange = false;
            if(telephonyManager != null)
            {
                int state = telephonyManager.getSimState();
                // An unknown or absent SIM is only logged and does not block changes.
                if(state == TelephonyManager.SIM_STATE_UNKNOWN || state == TelephonyManager.SIM_STATE_ABSENT)
                    Log.d(DeviceListLoader.TAG, "Info: No existe sim");
                if(state == TelephonyManager.SIM_STATE_PIN_REQUIRED || state == TelephonyManager.SIM_STATE_PUK_REQUIRED)
                {
                    Log.d(DeviceListLoader.TAG, "SIM sin desbloquear, ignorando cambio de lock");
                    dontChange = true;
                }
            }
            String lastwifiId = currentWifiId();
            String lastBtId = currentBtId();
            // The ids are stored before the decision, so MainFragment reads current ids even when
            // the lock state is left unchanged.
            prefs.edit().putString(PrefKey.ID_WIFI_CONN.toString(), lastwifiId).apply();
            prefs.edit().putString(PrefKey.ID_BT_CONN.toString(), lastBtId).apply();
            broadcastStatus(lastwifiId, lastBtId);
            boolean btActive = !lastBtId.contentEquals("NOCONN");
            boolean wifiActive = !lastwifiId.contentEquals("NOCONN");
            Log.d(DeviceListLoader.TAG, "Info state-> WIFI: " + wifiActive + ", BT: " + btActive);
            if(btActive || wifiActive)
            {
                // A keyguard that is already showing is left for the user to dismiss; only the
                // notification text changes.
                if(!dontChange && !keyguardManager.isKeyguardLocked())
                {
                    Log.d(DeviceListLoader.TAG, "El movil esta DES-bloqueado");
                    DesbloquearMovil();
                } else
                {
                    Log.d(DeviceListLoader.TAG, "El movil esta bloqueado!");
                    Log.d(DeviceListLoader.TAG, "En zona segura, esperando a que el user desbloquee...");
                    showNotification(getText(R.string.safe_zone_detect).toString(), true);
                }
            } else
            {
                // Nothing is connected, so the device relocks after the user delay and shows the
                // locked notification.
                StartUserDelayLock(true);
            }
            checking = false;
        }
    }

    public void setUserDelay(int userdelay)
    {
        setUserDelay(userdelay, true);
    }

    /**
     * userdelay is an option index that DelayOptions turns into ms. The index, not the ms value,
     * is what gets stored.
     */
    public void setUserDelay(int userdelay, boolean saveToPrefs)
    {
        userDelayMillis = DelayOptions.getDelayMillis(userdelay);
        if(saveToPrefs)
        {
            prefs.edit().putInt(PrefKey.USERDELAY_LOCK.toString(), userdelay).apply();
            Log.d(DeviceListLoader.TAG, "New user delay lock: " + userDelayMillis);
        }
    }

    /**
     * Re-enables the keyguard at once. With the screen off, it also queues ScreenOffLockRunnable
     * to call lockNow after the system lock-after-timeout, which defaults to 5000 ms when unset.
     * With the screen on, any queued screen-off task is cancelled by clearing its flag.
     */
    void lockImmediately(boolean justLock)
    {
        Log.d(DeviceListLoader.TAG, "BloqueoInmediato: reenableKeyguard...");
        if(justLock)
            showNotification(getText(R.string.device_locked).toString(), true);
        keyguardLock.reenableKeyguard();
        screenOffDelay = Settings.Secure.getLong(getContentResolver(), "lock_screen_lock_after_timeout", 5000L);
        boolean screenOn = powerManager.isScreenOn();
        if(!screenOn)
        {
            // A task that is already queued is not duplicated and keeps its existing timing
            // fields.
            if(screenOffHandler == null)
            {
                screenOffLockPending = true;
                screenOffHandler = new Handler();
                screenOffHandler.post(screenOffLockTask);
                Log.d(DeviceListLoader.TAG, "Pantalla apagada, iniciando thread para bloquear con delay");
            }
        } else
        {
            screenOffLockPending = false;
        }
    }

    /**
     * LOCK_CHANGED re-enables the old keyguard lock before replacing it, so the old lock does not
     * stay disabled, then recomputes the state. HIDE_NOTIFICATION only changes the notification
     * priority. Other keys are ignored.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if(key.equals(PrefKey.LOCK_CHANGED.toString()))
        {
            Log.d(DeviceListLoader.TAG, "Cambiado LOCK RECIBIDO servicio");
            if(!stopping)
            {
                keyguardLock.reenableKeyguard();
                keyguardLock = keyguardManager.newKeyguardLock(getPackageName());
                UpdateLockDevice();
            } else
            {
                Log.d(DeviceListLoader.TAG, "Ingnorando lock, se esta saliendo de la app...");
            }
        } else
        if(key.equals(PrefKey.HIDE_NOTIFICATION.toString()))
            setHideNotification(sharedPreferences.getBoolean(key, false));
    }
}
