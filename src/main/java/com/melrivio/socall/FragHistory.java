/*
 * Lists the call history and hands a tapped entry to another tab. Group-call entries (free == 3)
 * go to tab 3. Other entries are put into FragCall's static selection fields (a contact, a raw
 * contact or the history entry itself) before the tab switches to 0. The options menu moves the
 * adapter between add, delete and normal modes, and redraws the menu so only Done shows while a
 * mode is active. Static fields let other code ask for a reload on the next onResume and hold the
 * entry that waits on the add-contact result.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapHistory;
import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataHistory;
import com.melrivio.socall.data.DataRawContact;

public class FragHistory extends Fragment
{
    /**
     * When true, onResume reloads the list from storage and then resets it.
     */
    public static boolean modifyFlag = false;
    /**
     * The entry waiting for a contact link; onActivityResult reads it and then clears it.
     */
    public static DataHistory.History selectedHistory = null;
    public static final int requestAddContact = 4001;

    ListView _historyList;
    AdapHistory _historyAdapter;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ActMain.setAppBackground(getView().findViewById(R.id.top_layout));
        ActMain.setBanner(getActivity(), getView().findViewById(R.id.common_layout_banner));

        _historyList = (ListView) getView().findViewById(R.id.history_list);
        _historyAdapter = new AdapHistory(getActivity());
        _historyList.setAdapter(_historyAdapter);
        _historyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes the adapter's mList directly.
                DataHistory.History history = _historyAdapter.mList.get(position);
                if( history.free == 3 ) {
                    ((ActMain)getActivity()).changeTab(3);
                }
                else {
                    // An entry linked to a contact id above 0 is resolved from the contact store,
                    // using raw contacts when appType is 300 or 400. An unlinked entry is passed
                    // on as is.
                    if( history.contacts > 0 )
                    {
                        if( ActMain.appType == 300 || ActMain.appType == 400 )
                            FragCall.selectedRawContact = DataRawContact.getInstance(getActivity()).getContact(history.contacts);
                        else
                            FragCall.selectedContact = DataContact.getInstance(getActivity()).getContact(history.contacts);
                    }
                    else
                        FragCall.selectedHistory = history;
                    ((ActMain)getActivity()).changeTab(0);
                }
            }
        });

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // appType 100, 200 and 400 have their own menus; any other value falls back to the default
        // history menu.
        if( ActMain.appType == 100 )
            inflater.inflate(R.menu.history, menu);
        else if( ActMain.appType == 200 )
            inflater.inflate(R.menu.history_vietnam, menu);
        else if( ActMain.appType == 400 )
            inflater.inflate(R.menu.history_namyang, menu);
        else
            inflater.inflate(R.menu.history, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Also covers the case where the adapter has not been built yet, which shows the
        // normal-mode items.
        if (_historyAdapter != null && _historyAdapter.getMode() != AdapHistory.mode_none)
        {
            menu.findItem(R.id.action_history_add).setVisible(false);
            menu.findItem(R.id.action_history_delete).setVisible(false);
            menu.findItem(R.id.action_history_done).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.action_history_add).setVisible(true);
            menu.findItem(R.id.action_history_delete).setVisible(true);
            menu.findItem(R.id.action_history_done).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if( item.getItemId() == R.id.action_history_add )
        {
            //add mode
            _historyAdapter.setMode(AdapHistory.mode_add);
            // Invalidating makes onPrepareOptionsMenu run again, which swaps the visible items for
            // the new mode.
            getActivity().supportInvalidateOptionsMenu();
        }
        else if( item.getItemId() == R.id.action_history_delete )
        {
            //delete mode
            _historyAdapter.setMode(AdapHistory.mode_delete);
            getActivity().supportInvalidateOptionsMenu();
        }
        else if( item.getItemId() == R.id.action_history_done )
        {
            //common mode
            _historyAdapter.setMode(AdapHistory.mode_none);
            getActivity().supportInvalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if( requestCode == requestAddContact && resultCode == Activity.RESULT_OK )
        {
            if( FragHistory.selectedHistory != null ) {
                // contactId defaults to 0 when the extra is missing, which the tap handler treats
                // as no linked contact.
                selectedHistory.contacts = data.getIntExtra("contactId", 0);
                DataHistory.updateFromContact(getActivity(), selectedHistory);
                _historyAdapter.notifyDataSetChanged();
                // Cleared so a later result cannot change the same entry again.
                selectedHistory = null;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

	@Override
    public void onResume()
    {
        super.onResume();

        if( modifyFlag == true )
        {
            _historyAdapter.refreshHistory();
            _historyAdapter.notifyDataSetChanged();
            modifyFlag = false;
        }
    }
}
