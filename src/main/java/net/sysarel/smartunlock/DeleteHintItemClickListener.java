/*
 * A plain tap on a row of the main list only shows a long toast asking the user to long-press to
 * delete. The list itself is registered for a context menu in MainFragment.
 */
package net.sysarel.smartunlock;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class DeleteHintItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final MainFragment fragment;

    DeleteHintItemClickListener(MainFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Toast.makeText(fragment.getActivity(), fragment.getText(R.string.long_press_delete), Toast.LENGTH_LONG).show();
    }
}
