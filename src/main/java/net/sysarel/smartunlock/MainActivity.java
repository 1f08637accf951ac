/*
 * Main screen for keeping a list of trusted Wi-Fi networks and Bluetooth devices and running the
 * Servicio background service that uses them. onCreate asks for device-admin rights. Only once
 * those rights are active, either at once or after request 165 returns OK, does it start the
 * service, set up billing and check the trial. The static items list is mirrored in preferences as
 * ITEM_0…ITEM_{n-1} plus NUM_ITEMS. Every change to the list is pushed to the bound service with
 * setDevices and UpdateLockDevice, or wifiPending is set when no service is held. onStart binds to
 * the service and onStop unbinds it.
 */
package net.sysarel.smartunlock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.sysarel.smartunlock.billing.IabUtil;
import net.sysarel.smartunlock.billing.OnIabPurchaseFinishedListener;
import net.sysarel.smartunlock.billing.PurchaseItem;
import net.sysarel.smartunlock.billing.QueryInventoryFinishedListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hosts the navigation drawer, the device list fragment and the trial footer. It also receives
 * activity results from the Wi-Fi picker (163), the Bluetooth picker (164) and the device-admin
 * request (165).
 */
public class MainActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Static, so it is shared by every instance and replaced in onCreate from DeviceListLoader.
     * Its order matches the ITEM_<index> preference keys, so list positions and stored keys must
     * change together.
     */
    static ArrayList<DeviceItem> items = new ArrayList<>();

    RelativeLayout mainLayout;
    DrawerLayout mDrawerLayout;
    DrawerAdapter adapterNav;
    private ListView mDrawerList;
    /**
     * Must stay equal to items.size(), because addItem uses it as the next ITEM_ key and both
     * addItem and removeItem store it as NUM_ITEMS.
     */
    int itemCount = 0;
    /**
     * Gates starting and binding the service; it becomes true only when the admin component is
     * already active or the admin request returns RESULT_OK.
     */
    boolean adminActive = false;
    SharedPreferences prefs;
    WifiListAdapter itemAdapter;
    MainFragment mainFragment;
    DevicePolicyManager mDPM;
    ComponentName mAdminComponentName;
    String androidId;
    private Toolbar toolbar;
    private android.support.v7.app.ActionBarDrawerToggle mDrawerToggle;
    private String[] mNavOptions,delayOptions;
    IabUtil mHelper;

    /**
     * Only when this is true does unbindServiceIfBound call unbindService.
     */
    boolean serviceBound;
    /**
     * Null until the service connection delivers it; every caller checks for null and otherwise
     * falls back to the pending flags or to a broadcast.
     */
    Servicio service;
    /**
     * Relative to the external storage root; it holds the trial start file and the premium marker
     * file.
     */
    private String dataFolder = "/Android/data/.SmartUnlock";
    /**
     * Holds the trial start as a decimal day count since the epoch, written as plain text.
     */
    private String trialFileName=".core";
    private String moduleFileName=".module";
    /**
     * premiumPending and wifiPending record that an upgrade or a device-list change happened while
     * service was null, so the service has not yet been told.
     */
    boolean premium = false, trialOver = false, premiumPending=false,wifiPending=false;
    /**
     * Initialized to -1, meaning no index.
     */
    int pendingIndex=-1;
    boolean welcomeShown=false;
    public AlertDialog trialDialog;
    AlertDialog stopDialog=null;

    /**
     * Registered with LocalBroadcastManager for "icon-connect" in onCreate and unregistered in
     * onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver iconReceiver = new IconUpdateReceiver(this);
// Listener that's called when we finish querying the items and subscriptions we own
    QueryInventoryFinishedListener mGotInventoryListener = new InventoryListener(this);
    OnIabPurchaseFinishedListener mPurchaseFinishedListener = new PurchaseListener(this);

    // Esto es para obtener la clase como termine de conectarse con el servicio y poder usar sus funciones publicas
    ServiceConnection serviceConnection = new ServicioConnection(this);

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sequence below is order-dependent: prefs must be loaded before premium is read, the
        // drawer adapter needs premium, and the service, billing and trial steps at the end need
        // adminActive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Obtain the shared Tracker instance.
        AnalyticsSampleApp application = (AnalyticsSampleApp) getApplication();
        Tracker mTracker = application.getTracker(AppTrackerType.APP_TRACKER);
        mTracker.setScreenName("/homeScreen");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
        // Obtain the local broadcast manager
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Register self as an observer for the icon updates
        lbm.registerReceiver(iconReceiver, new IntentFilter("icon-connect"));
        //cargardatos
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored premium flag skips billing setup and the trial check entirely.
        premium = prefs.getBoolean(AppConstants.premiumKey, false);
        welcomeShown= prefs.getBoolean(PrefKey.XDA_WELCM_SHOWED.toString(), false);

        //Pedir permisos de admin;
        mAdminComponentName = new ComponentName(this,DeviceAdminSampleReceiver.class);
        // If the admin component is not active, the system admin screen is opened and the rest of
        // startup waits for request code 165 in onActivityResult.
        mDPM = (DevicePolicyManager) getSystemService(
                Context.DEVICE_POLICY_SERVICE);
        if (!mDPM.isAdminActive(mAdminComponentName)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminComponentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    getString(R.string.add_admin_extra_app_text));
            startActivityForResult(intent,165);
        } else {//normality :)
            adminActive=true;
        }

        //Establecer el toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // cargar el menu lateral
        mNavOptions = getResources().getStringArray(R.array.navigation_drawer_items);
        // For non-premium users the array is copied into one that is one slot longer, so the
        // drawer adapter receives a trailing null entry.
        if (!premium) {//si no es USER plus
            String[] newArray = new String[mNavOptions.length + 1];
            System.arraycopy(mNavOptions, 0, newArray, 0, mNavOptions.length);
            mNavOptions = newArray;
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mainLayout = (RelativeLayout) findViewById(R.id.relative_layout);

        adapterNav = new DrawerAdapter(this, R.layout.drawer_list_item,mNavOptions,premium);
        mDrawerList.setAdapter(adapterNav);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new MainItemClickListener(this));

        mDrawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout,toolbar, R.string.app_name, R.string.app_name);

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Rebuilds the shared list from preferences, and itemCount is synced to it so later ITEM_
        // keys continue from the right index.
        items=DeviceListLoader.loadDevices(prefs);
        itemCount=items.size();


        // Secure.ANDROID_ID is read here and later Base64-encoded into the premium marker file.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        delayOptions=DelayOptions.getDelayLabels();
        // Appends a unit word to each delay label by position: indexes 0–6 get "seconds", index 7
        // gets "minute" and every index above 7 gets "minutes". The NumberPicker in
        // handleDrawerItem shows these strings by index.
        for(int i=0;i<delayOptions.length;i++){
            int label= R.string.seconds;
            if (i==7){
                label=R.string.minute;
            } else if (i>7){
                label= R.string.minutes;
            }
            delayOptions[i]=delayOptions[i]+" "+getString(label);
        }
        //In case the activity is restarted, do not create a new listfragment
        if (savedInstanceState == null) {
            mainFragment= new MainFragment();
            getFragmentManager().beginTransaction().add(R.id.content_frame, mainFragment).commit();
        }
        if (adminActive) {
            // Starts the service only if ActivityManager does not already list Servicio, then
            // clears NO_SERVICE so onResume does not start it again.
            if (!isServiceRunning()) {
                Log.d(DeviceListLoader.TAG, "Cargando servicio...");

                startService(new Intent(this, Servicio.class));

                prefs.edit().putBoolean(PrefKey.NO_SERVICE.toString(), false).commit();
            } else {
                Log.d(DeviceListLoader.TAG, "Servicio en marcha, ignorando");
            }
            if (!premium) {
                setupBilling();
                checkTrial();
            } else {
                Log.d(DeviceListLoader.TAG, "User premium!, ignorando billing y trial...");
                writePremiumFile();
            }
        } else {
            Log.d(DeviceListLoader.TAG, "La aplicacion no esta en modo admin, esperando al usuario para lanzar servicio");
        }

    }

    /**
     * Scans all running services for a fully qualified class name from a different package;
     * onResume uses the result to show showStopOtherAppDialog.
     */
    private boolean isOtherServiceRunning() {

        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("net.sysarel.smartunlockuniversal.Servicio".equals(service.service.getClassName())) {

                return true;
            }
        }
        return false;
    }

    /**
     * Writes the Base64 (NO_WRAP) encoding of androidId into the module file under dataFolder.
     * Nothing is written when androidId is empty or null, or when the file already exists, and any
     * exception only logs.
     */
    void writePremiumFile(){
        if (androidId==null || androidId.length()==0){
            Log.e(DeviceListLoader.TAG,"No puedo saber la ID unica!");
        } else {
            File SDCardRoot = Environment.getExternalStorageDirectory();
            File dataf2 = new File(SDCardRoot.getAbsolutePath() + dataFolder);
            dataf2.mkdirs();
            File moduleFile = new File(dataf2, moduleFileName);
            FileOutputStream outputStream = null;
            try {
                if (!moduleFile.exists()) {
                    String encodedMod = Base64.encodeToString(androidId.getBytes(), Base64.NO_WRAP);
                    outputStream = new FileOutputStream(moduleFile);
                    outputStream.write(encodedMod.getBytes());
                    outputStream.close();
                    Log.d(DeviceListLoader.TAG, "Premium guardado OK");
                }
            } catch (Exception e){
                Log.e(DeviceListLoader.TAG,"No puedo escribir en el fichero module!");
            }
        }

    }

    /**
     * Dispatches on the drawer row position. Rows 6 and 7 flip the switch inside the tapped row
     * and return without closing the drawer. All other positions, including ones with no case, end
     * by closing the drawer.
     */
    void handleDrawerItem(int i,View view) {

        switch (i) {
            case (0):{
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.how_to_use_title);
                alertDialog.setMessage(R.string.how_to_use_text);
                alertDialog.setPositiveButton(android.R.string.ok, new IgnoreClickListener(this));
                alertDialog.create().show();
                break;
                }
            case (1):

                final String appPackageName = "net.sysarel.smartunlock";
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme opens the store app's page for this package; it needs an app
                // that handles that scheme.
                marketIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                startActivity(marketIntent);
                break;
            case (2): {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.selector_delay);
                dialog.setTitle(R.string.select_delay_title);
                dialog.setCancelable(false);

                //Preselect current value
                int delayValue = prefs.getInt(PrefKey.USERDELAY_LOCK.toString(), 2);

                //Setup numerpicker
                final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPicker);
                // Picker values run from 0 to delayOptions.length - 1, so each value maps
                // one-to-one to a label index.
                np.setMaxValue(delayOptions.length - 1);

                np.setMinValue(0);
                np.setValue(delayValue);
                np.setDisplayedValues(delayOptions);
                np.setWrapSelectorWheel(false);
                // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text field from taking focus,
                // so it cannot be typed into.
                np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                Button confirmButton = (Button) dialog.findViewById(R.id.delay_btn_ok);

                confirmButton.setOnClickListener(new DelayPickerConfirmListener(this,np, dialog));

                Button cancelButton = (Button) dialog.findViewById(R.id.delay_btn_cancel);

                cancelButton.setOnClickListener(new DialogCancelListener(this, dialog));

                dialog.show();
                break;
            }
            case (3):
                // When the user has turned off the stop warning, monitoring stops and the activity
                // finishes at once with no dialog.
                boolean show= prefs.getBoolean(PrefKey.SHOW_NOTIF_STOP.toString(), true);
                if (!show) {
                    stopMonitoring();
                    finish();

                } else {
                    View checkBoxView = View.inflate(this, R.layout.never_show_more, null);
                    CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
                    checkBox.setOnCheckedChangeListener(new NotifStopCheckListener(this));
                    checkBox.setText(getText(R.string.no_mostrar_mas));
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.warning_exit);
                    builder.setView(checkBoxView);
                    builder.setPositiveButton(R.string.exit, new StopServiceClickListener(this));
                    builder.setNegativeButton(R.string.str_cnt_mnu_cancel, new IgnoreClickListener(this));
                    builder.create().show();
                }
                break;
            case (4):
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.importante);
                builder.setMessage(R.string.warning_uninstall);
                builder.setPositiveButton(R.string.continue_btn, new ActionClickListener(this));
                builder.setNegativeButton(R.string.str_cnt_mnu_cancel, new IgnoreClickListener(this));
                builder.create().show();
                break;
            case(6):{
                // Tapping anywhere on the row toggles its switch; the switch's own listener, not
                // this method, carries out the setting change.
                Switch mySwitch = (Switch) view.findViewById(R.id.switch1);
                mySwitch.setChecked(!mySwitch.isChecked());
                return;
            }
            case(7):{
                Switch mySwitch = (Switch) view.findViewById(R.id.switch1);
                mySwitch.setChecked(!mySwitch.isChecked());
                return;
            }

        }
        // Close the drawer
        mDrawerLayout.closeDrawer(mainLayout);
    }

    /**
     * Routes titles to the support toolbar that setSupportActionBar installed in onCreate.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(PurchaseItem p) {
        String payload = p.getDeveloperPayload();

        return true;
    }

    /**
     * The upgrade is persisted first: the premium pref is set, the trial file is deleted and the
     * module file is written. If the service is already bound it is told via onTrialRestored, the
     * drawer is updated and the ad footer is hidden; otherwise only premiumPending is set.
     */
    void upgradeToPremium() {
        premium=true;
        prefs.edit().
                putBoolean(AppConstants.premiumKey, true).
                commit();

        // The path is joined as dataFolder + "/" + trialFileName, the same file that
        // readTrialStartFromSd and writeTrialStartToSd use.
        File file = new File(Environment.getExternalStorageDirectory(), dataFolder+"/"+trialFileName);
        file.delete();

        writePremiumFile();

        if (service!=null) {
            service.onTrialRestored();
            if (adapterNav != null) {
                adapterNav.activate();
                adapterNav.notifyDataSetChanged();
            } else {
                Log.e(DeviceListLoader.TAG,"No puedo acceder a adapterNav para notificar que es premium!");
            }

            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.footer);
            adLayout.setVisibility(View.GONE);
            Log.d(DeviceListLoader.TAG,"App premium OK!");

        } else {
            Log.e(DeviceListLoader.TAG,"No tengo acceso al servicio!...poniendo a la cola para cuando se bindee...");
            premiumPending=true;
        }


    }

    void showMessage(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener on the neutral button just dismisses the dialog.
        bld.setNeutralButton("OK", null);

        bld.create().show();
    }

    // User clicked the "Upgrade to Premium" button.
    public void onUpgradeClicked() {
        Log.d(DeviceListLoader.TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

        // No purchase in progress, launch the purchase flow
        if (mHelper!=null) mHelper.flagEndAsync();
        // Request code 10001 comes back through onActivityResult, where
        // mHelper.handleActivityResult gets the first chance to consume it.
        mHelper.launchPurchaseFlow(this, "unlock_full_version", 10001, mPurchaseFinishedListener, "");
    }

    /**
     * Stores today as a whole-day count since the epoch. For example, getTime() =
     * 1,700,000,000,000 ms divided by 86,400,000 gives 19675. The value goes into prefs and, when
     * external storage is mounted, into the trial file.
     */
    int initTrialStart(boolean extOk) {
        int diasIni;
        Date hoy = new Date();
        diasIni = (int) (hoy.getTime() / (1000 * 60 * 60 * 24));
        if (extOk) writeTrialStartToSd(diasIni);
        Log.d(DeviceListLoader.TAG, "DiasIni seteado por primera vez");
        prefs.edit().putInt(AppConstants.iniKey, diasIni).commit();

        return diasIni;
    }
    /**
     * Builds a new string by adding a small offset to each character's code, chosen by keyCode and
     * position parity. keyCode 1 adds 3 at even indexes and 2 at odd ones. keyCode 2 adds 2 at
     * even and 0 at odd. keyCode 3 adds 2 at even and 1 at odd. For example, with keyCode 1, "ab"
     * becomes "dd".
     */
    String shiftChars(String methodParameters,int keyCode){
        String parts="";
        int lenght=methodParameters.length();
        for (int loop = 0; loop < lenght; loop++) {

            int keyPart=0;
            if(keyCode==2) {
                keyPart=0;
            } else {
                keyPart=2;
            }
            if(keyCode==3) keyPart=1;
            if(loop%2==0) {
                if (keyCode == 2 || keyCode == 3) keyPart = 2;
                else keyPart = 3;
            }
            parts+=(char)(keyPart+methodParameters.charAt(loop));
        }
        return parts;
    }
    String getKeyPartOne(){
        return "JGF@Fh>L?ehoeifE6u-@>OBD>?LA>O5?JGF@@eHA>OB?ebs@IgguIVWnO@-ilf1Lve4u1)dvI6CiV@^.KjJec/cHlCAcINgOsfwoU4";
    }
    String getKeyPartTwo(){
        return "h34CdLKKccDmweqe3q?zQ8GJFukabId7eFc9TV-H@2UbBPmL7W7W`0n2nQ7TIYKT?DEnCGJa_+CblqxCaOKQ@+xZtsoV-+hx4u`PwoXbiZSgOz52N9PiLOFYh7JyMTEG`";
    }
    String getKeyPartThree(){
        return "Eq4hnSJnvK.gTWxEXpOy05vOfe1@1T4JoMF372DK4u33kk`uwiqDD7arox5lgncDhpn3Ng./0q06-svoTwv77rSJqKqMrYuak0OXByoauS6TWiX/qmR6Qb-qLJ53XnVQgaUCXKTndTjnEExmgNC*X7hWMWOHB@O@@";
    }

    private void setupBilling() {
        // The three parts are shifted with keyCodes 1, 2 and 3 respectively and joined in that
        // order before being given to IabUtil; changing any part, code or order changes the
        // resulting key.
        String fullKey = shiftChars(getKeyPartOne(),1)+shiftChars(getKeyPartTwo(),2)+shiftChars(getKeyPartThree(),3);
        mHelper = new IabUtil(this, fullKey);

        // Start setup (async): Associate a listener to be triggered when setup is completed
        mHelper.startSetup(new BillingSetupListener(this));
    }

    /**
     * Resolves the trial start day from prefs and the external file. If both exist but differ, or
     * prefs hold a day while the file is missing, both are set to 0, and 0 + 7 is far in the past,
     * so zero days remain. If only the file has a day, it is copied into prefs. If neither has
     * one, a new trial starts today.
     */
    private void checkTrial(){
        Log.d(DeviceListLoader.TAG,"Checking trial...");
        boolean extOk = false;
        int diasIni = AppConstants.noDelay, diasSD = AppConstants.noDelay;
        int diasDelta = 0;

        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.footer);
        adLayout.setVisibility(View.VISIBLE);
        //read aux file
        if ("mounted".equals(Environment.getExternalStorageState())) extOk = true;
        diasIni = prefs.getInt(AppConstants.iniKey, AppConstants.noDelay);

        if (extOk) {
            diasSD = readTrialStartFromSd();

            if (diasIni != AppConstants.noDelay) {
                if (diasIni != diasSD) {
                    Log.d(DeviceListLoader.TAG, "Trial: no coinciden los dias iniciales! Trial terminada.");
                    diasIni = 0;
                    prefs.edit().putInt(AppConstants.iniKey, diasIni).commit();
                    writeTrialStartToSd(diasIni);
                }
            } else if (diasSD != AppConstants.noDelay) {
                prefs.edit().putInt(AppConstants.iniKey, diasSD).commit();
                diasIni = diasSD;
            }
        }

        if (diasIni == AppConstants.noDelay) {

            diasIni = initTrialStart(extOk);
        }
        diasDelta = daysRemaining(diasIni);

        TextView infoTxt = (TextView) findViewById(R.id.infoTrial);
        String message = getString(R.string.trial_quedan) + ' ' + diasDelta + ' ' + getString(R.string.trial_x_dias_left);
        infoTxt.setText(message);
        adLayout.setOnClickListener(new LayoutClickListener(this));
        // More than 7 days left is only possible when the start day is after today, for example
        // after the clock moved backwards. The trial then restarts from the current day. The
        // footer text set above still shows the earlier number.
        if (diasDelta > 7) {
            Log.d(DeviceListLoader.TAG, "Trial: Detectado un tiempo mayor del maximo!. Re-creando dia inicial...");
            diasIni=initTrialStart(extOk);
            diasDelta = daysRemaining(diasIni);
        }
        Log.d(DeviceListLoader.TAG, "TRIAL: dias restantes: " + diasDelta);
        // daysRemaining clamps at 0, so an exact match with 0 covers every expired case.
        if (diasDelta == 0) {
            Log.d(DeviceListLoader.TAG, "TRIAL TERMINADA");
            showTrialExpired();
        }
    }

    /**
     * Compares the class names of running services with Servicio's own name; getRunningServices is
     * given Integer.MAX_VALUE so no entry is cut off.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Servicio.class.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    /**
     * The trialDialog check keeps repeated calls from stacking several expiry dialogs; trialOver
     * is set only when a new dialog is built.
     */
    void showTrialExpired(){
        if (trialDialog==null || !trialDialog.isShowing()) {
            trialOver = true;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.dialog_title);
            dialog.setMessage(R.string.dialog_message);
            dialog.setPositiveButton(R.string.comprar_full_version, new RefreshDialogListener(this));
            dialog.setNegativeButton(R.string.str_cnt_mnu_cancel, new EmptyDialogClickListener(this));
            dialog.setIcon(R.drawable.ic_warning_trial);
            // Create and show the dialog
            trialDialog = dialog.create();
            trialDialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding needs admin rights to have been granted first; without them the activity runs
        // without a service reference until request 165 succeeds.
        if(adminActive) {
            Intent serviceIntent= new Intent(this, Servicio.class);
            bindService(serviceIntent,serviceConnection,BIND_AUTO_CREATE);
        }
    }
    private void unbindServiceIfBound() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Cannot be cancelled by back or outside taps, so the only way out is the OK button and its
     * StopServiceClickListener. The stopDialog check prevents duplicates on repeated onResume
     * calls.
     */
    void showStopOtherAppDialog(){
        if (stopDialog==null || !stopDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_stop_otherapp);
            builder.setMessage(R.string.text_stop_otherapp);

            builder.setCancelable(false);

            builder.setPositiveButton(android.R.string.ok, new StopServiceClickListener(this));

            // Create the AlertDialog object and return it
            stopDialog = builder.create();
            stopDialog.show();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // NO_SERVICE set to true forces a service start on every resume until it is cleared here.
        if (prefs.getBoolean(PrefKey.NO_SERVICE.toString(), false)) {
            Log.d(DeviceListLoader.TAG, "Forzando carga de servicio...");
            startService(new Intent(this, Servicio.class));
            prefs.edit().putBoolean(PrefKey.NO_SERVICE.toString(), false).commit();
        }
        if (adminActive && isOtherServiceRunning()) {showStopOtherAppDialog();}
    }
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(iconReceiver);
        // The helper is disposed and set to null so that onActivityResult and other null checks
        // treat billing as unavailable.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        super.onStop();
        unbindServiceIfBound();
    }

    /**
     * Exact string match on the address; it returns the first match or -1 when no item has that
     * address.
     */
    public int findItemIndexByMac(String mac){
        for(int j=0; j<items.size(); j++){
            if(items.get(j).getAddress().contentEquals(mac)) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Result = start day + 7 − today, floored at 0. For example, a start of 19675 checked on day
     * 19678 gives 4. A start of 0 always gives 0.
     */
    private int daysRemaining(int diasIni){
        Date hoy= new Date();
        int dias= (int)(hoy.getTime() / (1000 * 60 * 60 * 24));
        dias= diasIni+7 -dias;
        if (dias<0) dias=0;
        return dias;
    }

    /**
     * Returns the first line parsed as an int, or AppConstants.noDelay when the file cannot be
     * opened or is empty.
     */
    private int readTrialStartFromSd(){
        File SDCardRoot = Environment.getExternalStorageDirectory();
        File dataf = new File(SDCardRoot, dataFolder+"/"+trialFileName);
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new FileReader(dataf));
            String data = bReader.readLine();
            bReader.close();
            if(data!= null ){
                Log.d(DeviceListLoader.TAG,"Encontrado diaIni en SDCARD");
                return Integer.parseInt(data);
            }

        } catch (IOException e) {
            Log.d(DeviceListLoader.TAG,"No existe el archivo trial en SD");
        }
        return AppConstants.noDelay;
    }
    /**
     * Overwrites the file with the number only, with no newline, creating dataFolder first;
     * failures are logged and otherwise ignored.
     */
    private void writeTrialStartToSd(int diasIni){
        File SDCardRoot = Environment.getExternalStorageDirectory();
        File dataf2 = new File(SDCardRoot.getAbsolutePath() + dataFolder);
        dataf2.mkdirs();
        File textFile = new File(dataf2, trialFileName);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(textFile);
            outputStream.write(Integer.toString(diasIni).getBytes());
            outputStream.close();

            Log.d(DeviceListLoader.TAG, "Escrito en SDCARD");
        } catch (FileNotFoundException e) {
            Log.e(DeviceListLoader.TAG, "No se encuentra el fichero de trial!");
        } catch (IOException e) {
            Log.e(DeviceListLoader.TAG,"No puedo escribir en el fichero de trial!");
        }

    }
    /**
     * The new entry is written under ITEM_<itemCount> as "name,address,type" before itemCount is
     * incremented. For example, with 2 items it writes ITEM_2 and NUM_ITEMS becomes 3.
     */
    void addItem(String deviceName,String netMacAddress, int type) {
        items.add(new DeviceItem(deviceName,netMacAddress, type));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PrefKey.ITEM_.toString() + itemCount, deviceName+","+netMacAddress+","+type);
        itemCount++;
        editor.putInt(PrefKey.NUM_ITEMS.toString(), itemCount);
        editor.commit();
    }
    /**
     * Keeps the preference keys dense after removing from the list. If the removed entry's address
     * equals WIFI_CONN_MAC, that key is reset to "NOCONN". Every later item is rewritten one key
     * lower, and the now-unused last key is removed. For example, removing index 0 of 3 rewrites
     * ITEM_0 and ITEM_1, removes ITEM_2 and stores NUM_ITEMS as 2.
     */
    void removeItem(int index) {
        SharedPreferences.Editor editor = prefs.edit();
        if(prefs.getString(PrefKey.WIFI_CONN_MAC.toString(), "NOCONN").contentEquals(items.get(index).getAddress())){
            editor.putString(PrefKey.WIFI_CONN_MAC.toString(), "NOCONN");
        }
        boolean lastItem=false;
        if (index==items.size()-1) lastItem=true;
        items.remove(index);
        itemCount--;
        editor.putInt(PrefKey.NUM_ITEMS.toString(), itemCount);
        if (!lastItem) {
            for (int j = index; j < items.size(); j++) {
                editor.putString(PrefKey.ITEM_.toString() + j, items.get(j).getName() + "," + items.get(j).getAddress() + ',' + items.get(j).getType());
            }
        }
        editor.remove(PrefKey.ITEM_.toString()+items.size());
        editor.commit();
    }
    /**
     * Matches when the address equals the first argument or the name equals the second, so a Wi-Fi
     * entry is found by either its stored value or its SSID.
     */
    int findItemIndex(String ssid,String allnets){
        for(int i=0; i<items.size(); i++) {
            DeviceItem item=  items.get(i);
            if(item.getAddress().contentEquals(ssid) || item.getName().contentEquals(allnets) ){
                return i;
            }
        }
        return -1;
    }
    int getItemType(int index){
        return items.get(index).getType();
    }
    /**
     * Updates the in-memory item and rewrites only its own ITEM_<index> key; the name is kept.
     */
    void updateItem(int index,String mac, int state){
        DeviceItem item=  items.get(index);
        item.setType(state);
        item.setAddress(mac);
        prefs.edit().putString(PrefKey.ITEM_.toString() + index, item.getName() + "," + mac + ',' + state).commit();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (mHelper==null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so handle it ourselves
            switch (requestCode) {
                case (163):
                    if (resultCode == Activity.RESULT_OK) {
                        int idx = -1;
                        String ssid = data.getExtras().getString(PrefKey.WIFI_NAME.toString());
                        String mac = data.getExtras().getString(PrefKey.WIFI_MAC.toString());
                        String result=ssid;
                        // When ALL_NET_NAME is set, the network is stored with type 2 and its SSID
                        // as the address. Otherwise it is stored with type 0 and its MAC. The
                        // chosen value is also saved as WIFI_CONN_MAC.
                        boolean check = data.getExtras().getBoolean(PrefKey.ALL_NET_NAME.toString());
                        int typeI=2;
                        if (!check){
                            typeI=0;
                            result=mac;
                        }

                        prefs.edit().putString(PrefKey.WIFI_CONN_MAC.toString(), result).apply();
                        idx = findItemIndex(result, ssid);
                        if (idx > -1) {//si existe un elemento con el mismo valor
                            int type=getItemType(idx);
                            int msgId = R.string.wifi_existe;
                            // An existing entry of the same type only triggers the "exists" toast.
                            // A different type rewrites that entry in place instead of adding a
                            // duplicate.
                            if (type!= typeI) {
                                msgId = R.string.wifi_modified;
                                updateItem(idx,result,typeI);
                                if (service!=null) {
                                    service.setDevices(items);
                                    service.UpdateLockDevice();
                                } else {
                                    wifiPending=true;
                                }
                                itemAdapter.notifyDataSetChanged();
                            }
                            Context context = getApplicationContext();
                            CharSequence msg = getText(msgId);
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(context, msg
                                    , duration);
                            toast.show();

                        } else {
                            addItem(ssid, result,typeI);

                            if (service!=null) {
                                service.setDevices(items);
                                service.UpdateLockDevice();

                            } else {
                                wifiPending=true;
                            }
                            itemAdapter.notifyDataSetChanged();

                        }
                    }
                    break;
                case (164):
                    if (resultCode == Activity.RESULT_OK) {
                        // Each extra ITEM_BT_<l> holds "name,mac,true|false". Entries marked true
                        // are added as type 1 when their MAC is not listed yet. Entries marked
                        // false are removed when listed. The service is updated once after the
                        // whole batch.
                        int numberOfItems = data.getExtras().getInt(PrefKey.NUM_BT_ITEMS.toString());
                        for (int l = 0; l < numberOfItems; l++) {
                            String regString = data.getExtras().getString(PrefKey.ITEM_BT_.toString() + l);
                            String[] reg = regString.split(",");
                            String netName = reg[0];
                            String netMac = reg[1];
                            boolean enable = reg[2].contentEquals("true");
                            // The lookup runs after earlier removals in this loop, so indexes
                            // always refer to the current list.
                            int index = findItemIndexByMac(netMac);
                            boolean alreadyExist = index > -1;

                            if (enable) {
                                if (!alreadyExist) {
                                    addItem(netName, netMac, 1);
                                }
                            } else {
                                if (alreadyExist) {
                                    removeItem(index);
                                }

                            }
                        }
                        if (service!=null) {
                            service.setDevices(items);
                            service.UpdateLockDevice();
                        } else {
                            wifiPending=true;
                        }
                        itemAdapter.notifyDataSetChanged();
                    }
                    break;
                case (165):
                    // Any result other than RESULT_OK leaves adminActive false, and nothing is
                    // started.
                    if (resultCode != Activity.RESULT_OK) break;
                    Log.d(DeviceListLoader.TAG,"Admin aceptado, cargando servicio...");
                    // Repeats the admin-dependent tail of onCreate, because onCreate skipped it
                    // while admin was inactive. The service is bound here as well, since onStart
                    // ran before admin was granted.
                    startService(new Intent(this, Servicio.class));
                    Intent serviceIntent= new Intent(this, Servicio.class);
                    bindService(serviceIntent,serviceConnection,BIND_AUTO_CREATE);
                    prefs.edit().putBoolean(PrefKey.NO_SERVICE.toString(), false).commit();
                    if (!prefs.getBoolean(AppConstants.premiumKey, false))  {
                        setupBilling();
                        checkTrial();
                    } else {
                        Log.d(DeviceListLoader.TAG, "User premium!, ignorando billing y trial...");
                        writePremiumFile();
                    }
                    adminActive=true;
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);

        } else {
            Log.d(DeviceListLoader.TAG, "onActivityResult handled by IABUtil.");
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.cnt_mnu_delete:
                // Type 1 entries are the Bluetooth ones added from request 164; for them a boolean
                // pref keyed by the device address is also set to false before removal.
                if (items.get(info.position).getType()==1){
                    prefs.edit().putBoolean(items.get(info.position).getAddress(),false).commit();
                }
                removeItem(info.position);

                if (service!=null) {
                    service.setDevices(items);
                    service.UpdateLockDevice();
                } else {
                    wifiPending=true;
                }
                itemAdapter.notifyDataSetChanged();
                break;
            default:
                handled =super.onContextItemSelected(item);
                break;
        }
        return (handled);
    }

    // Stops the service; when it is not bound, through the stop broadcast that Servicio listens for.
    void stopMonitoring() {
        if (service!=null) service.stopMonitoring();
        else sendBroadcast(new Intent("net.sysarel.stopapp"));
    }

    /**
     * The admin component is removed first; Android does not let a package that is an active
     * device admin be uninstalled. Then monitoring stops and the system uninstall screen opens.
     */
    final void uninstallApp(){
        ComponentName mDeviceAdmin = new ComponentName(this, DeviceAdminSampleReceiver.class);
        DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDPM.removeActiveAdmin(mDeviceAdmin);
        stopMonitoring();
        Uri packageUri = Uri.parse("package:net.sysarel.smartunlock");
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivity(uninstallIntent);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Without the drawer views the default back action runs; otherwise back closes an open
        // drawer before it would leave the activity.
        if (mDrawerLayout == null || mainLayout==null) {
            super.onBackPressed();
        }
        else if (mDrawerLayout!=null && mDrawerLayout.isDrawerOpen(mainLayout)) {
            mDrawerLayout.closeDrawer(mainLayout);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Admin receiver whose component is requested in onCreate. Besides the admin callbacks, it
     * starts Servicio after boot and reacts to password changes.
     */
    public static class DeviceAdminSampleReceiver extends DeviceAdminReceiver {

        void showStatusToast (Context context, String status) {
            Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onEnabled (Context context, Intent intent) {
            showStatusToast(context, context.getString
                    (R.string.admin_receiver_status_enabled));
        }

        @Override
        public void onDisabled (Context context, Intent intent) {
            showStatusToast(context, context.getString
                    (R.string.admin_receiver_status_disabled));
        }

        @Override
        public void onReceive (Context context, Intent intent){
            super.onReceive(context, intent);
            final String action = intent.getAction();
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // START_ON_BOOT defaults to true, so the service starts after boot unless the user
                // turned it off.
                boolean start= prefs.getBoolean(PrefKey.START_ON_BOOT.toString(), true);
                if (start){
                    context.startService(new Intent(context,Servicio.class));
                }
            } else if (DeviceAdminReceiver.ACTION_PASSWORD_CHANGED.equals(
                    action)) {
                Log.d(DeviceListLoader.TAG,"Detectado cambio de LOCK por parte del user!");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The flag is flipped rather than set, so each password change shows up as a
                // change in its value, whatever the previous value was.
                boolean state = prefs.getBoolean(PrefKey.LOCK_CHANGED.toString(), false);
                prefs.edit().putBoolean(PrefKey.LOCK_CHANGED.toString(), !state).commit();
            }
        }
    }

    /**
     * Starts Servicio whenever it receives a broadcast; the action is not checked, so which
     * broadcasts arrive depends only on its registration.
     */
    public static class OnUpgradeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(DeviceListLoader.TAG,"App actualizada, lanzando servicio");
            context.startService(new Intent(context,Servicio.class));
        }

    }
}
