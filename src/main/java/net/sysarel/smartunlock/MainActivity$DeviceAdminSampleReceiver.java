package net.sysarel.smartunlock;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class MainActivity$DeviceAdminSampleReceiver extends DeviceAdminReceiver {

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
            boolean start= prefs.getBoolean(PrefKey.START_ON_BOOT.toString(), true);
            if (start){
                context.startService(new Intent(context,Servicio.class));
            }
        } else if (DeviceAdminReceiver.ACTION_PASSWORD_CHANGED.equals(
                action)) {
            Log.d(DeviceListLoader.TAG,"Detectado cambio de LOCK por parte del user!");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean state = prefs.getBoolean(PrefKey.LOCK_CHANGED.toString(), false);
            prefs.edit().putBoolean(PrefKey.LOCK_CHANGED.toString(), !state).commit();
        }
    }
}
