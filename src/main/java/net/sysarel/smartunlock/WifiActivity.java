/*
 * Reads the current connection once in onCreate and keeps its name and BSSID. The add button
 * returns them, with the check box state, through setResult and closes the screen. When not
 * connected, the button and check box are disabled, so onClick only runs with values that were
 * read.
 */
package net.sysarel.smartunlock;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

// Shows the current Wi-Fi connection and returns it to MainActivity (request 163) as a safe spot:
// by its BSSID, or, with the check box, any network with its name.
public class WifiActivity extends android.support.v7.app.AppCompatActivity
    implements View.OnClickListener
{

    String ssid;
    String bssid;
    CheckBox allNetworks;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        // Read once, so a network change while the screen is open is not picked up.
        WifiInfo wifiInfo = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        allNetworks = (CheckBox)findViewById(R.id.wifi_all_net);
        Button add = (Button)findViewById(R.id.wifi_add);
        add.setOnClickListener(this);
        // A null info, a null BSSID or network id -1 each count as not connected.
        if(wifiInfo != null && wifiInfo.getBSSID() != null && wifiInfo.getNetworkId() != -1)
        {
            // getSSID wraps a named network in double quotes; they are stripped so that "Home" is
            // saved as Home.
            ssid = wifiInfo.getSSID().replaceAll("\"", "");
            bssid = wifiInfo.getBSSID();
            ((TextView)findViewById(R.id.wifi_ssid)).setText(ssid);
            ((TextView)findViewById(R.id.wifi_bssid)).setText(bssid);
        } else
        {
            ((TextView)findViewById(R.id.wifi_ssid)).setText(R.string.wifi_not_connected);
            allNetworks.setEnabled(false);
            add.setEnabled(false);
        }
    }

    public void onClick(View v)
    {
        Intent result = new Intent();
        result.putExtra(PrefKey.WIFI_NAME.toString(), ssid);
        result.putExtra(PrefKey.WIFI_MAC.toString(), bssid);
        // True makes MainActivity save the spot by name as type 2, false by BSSID as type 0.
        result.putExtra(PrefKey.ALL_NET_NAME.toString(), allNetworks.isChecked());
        setResult(RESULT_OK, result);
        finish();
    }
}
