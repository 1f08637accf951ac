/*
 * Backs the navigation drawer list and wires the switch rows straight to the default shared
 * preferences. getView shows the switch only on rows 6 and 7 and tags it with its PrefKey, and
 * onCheckedChanged writes the new state under that tag. activate drops the final row once, however
 * often it is called.
 */
package net.sysarel.smartunlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

// The drawer's entries; rows 6 and 7 carry a switch for a preference. Until the full version is bought
// the last entry is empty: a spacer under the trial footer.
class DrawerAdapter extends ArrayAdapter<String>
    implements CompoundButton.OnCheckedChangeListener
{

    private final int resource;
    private boolean premium;
    private final SharedPreferences prefs;

    DrawerAdapter(Context context, int resource, String[] options, boolean premium)
    {
        // Copies the array into an ArrayList, because remove on the fixed-size list from
        // Arrays.asList would throw.
        super(context, resource, new ArrayList<>(Arrays.asList(options)));
        this.resource = resource;
        this.premium = premium;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    // The full version was bought: the spacer goes.
    void activate()
    {
        if(!premium)
        {
            premium = true;
            // remove drops the first entry equal to the last one's text.
            remove(getItem(getCount() - 1));
        }
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView)row.findViewById(R.id.drawer_item_text)).setText(getItem(position));
        Switch option = (Switch)row.findViewById(R.id.switch1);
        // Cleared before setChecked, or restoring the saved value on a recycled row would fire a
        // write.
        option.setOnCheckedChangeListener(null);
        PrefKey key = position == 6 ? PrefKey.HIDE_NOTIFICATION : position == 7 ? PrefKey.START_ON_BOOT : null;
        option.setVisibility(key == null ? View.GONE : View.VISIBLE);
        if(key != null)
        {
            option.setTag(key);
            // Unset values show HIDE_NOTIFICATION off and START_ON_BOOT on.
            option.setChecked(prefs.getBoolean(key.toString(), key == PrefKey.START_ON_BOOT));
            option.setOnCheckedChangeListener(this);
        }
        return row;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // commit writes synchronously. The tag's toString is the PrefKey name, which serves as the
        // key.
        prefs.edit().putBoolean(buttonView.getTag().toString(), isChecked).commit();
    }
}
