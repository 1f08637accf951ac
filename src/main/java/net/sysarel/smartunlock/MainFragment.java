/*
 * Builds the main screen: the list of saved entries, a floating add button tied to the list's
 * scrolling, and an empty-state view. The list adapter is created here but stored in
 * MainActivity.itemAdapter over the static MainActivity.items, so the activity can reach it later.
 * activity.prefs must already be set when this view is created.
 */
package net.sysarel.smartunlock;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnykov.fab.FloatingActionButton;

public class MainFragment extends Fragment
{

    public MainFragment()
    {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragment = inflater.inflate(R.layout.fragment_main, container, false);
        MainActivity activity = (MainActivity)getActivity();
        ListView listview = (ListView)fragment.findViewById(R.id.listView);
        listview.setOnItemClickListener(new DeleteHintItemClickListener(this));
        FloatingActionButton fab = (FloatingActionButton)fragment.findViewById(R.id.fab);
        fab.setOnClickListener(new FabClickListener(this, activity, listview));
        fab.attachToListView(listview);
        // These are the connected ids last written by Servicio.UpdateLockDevice. "NOCONN" means
        // none, and it is also the default before the service has stored anything.
        String wifiId = activity.prefs.getString(PrefKey.ID_WIFI_CONN.toString(), "NOCONN");
        String btId = activity.prefs.getString(PrefKey.ID_BT_CONN.toString(), "NOCONN");
        // The empty-state view has to be added to the list's parent to be drawn. setEmptyView then
        // switches between it and the list based on the adapter's count.
        View view = inflater.inflate(R.layout.fondo_lista_vacia, container, false);
        ((ViewGroup)listview.getParent()).addView(view);
        listview.setEmptyView(view);
        // The two connected ids are passed to the adapter alongside the items, in the order Wi-Fi
        // then Bluetooth.
        activity.itemAdapter = new WifiListAdapter(getActivity(), R.layout.row, MainActivity.items, new String[] {
            wifiId, btId
        });
        listview.setAdapter(activity.itemAdapter);
        registerForContextMenu(listview);
        return fragment;
    }
}
