/*
 * Forwards a tap on a drawer row to MainActivity.handleDrawerItem with its position and view; the
 * activity decides what to do with it.
 */
package net.sysarel.smartunlock;

import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final MainActivity activity;

    MainItemClickListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        activity.handleDrawerItem(position, view);
    }
}
