/*
 * Shows stored contacts in a ListView backed by AdapContact, lets the user pick one for a call,
 * and drives add, edit, delete and number-sync actions from the options menu. Tapping a row stores
 * the contact in FragCall's static fields: raw contacts when ActMain.appType is 300 or 400,
 * DataContact entries otherwise. When the contact has both a wired and a wireless number, it first
 * asks which one to use, then switches ActMain to tab 0. The adapter's mode decides which menu
 * items onPrepareOptionsMenu shows, so each mode change is followed by a data refresh and a menu
 * invalidation. Activities started for a result come back through onActivityResult, which reloads
 * or syncs the adapter data.
 */
package com.melrivio.socall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrivio.socall.adapter.AdapContact;
import com.melrivio.socall.data.DataContact;
import com.melrivio.socall.data.DataRawContact;

public class FragContacts extends Fragment {
    /**
     * Request codes that tag activities started for a result and are matched in onActivityResult;
     * requestEditContact is only checked in this class, never used to start an activity here.
     */
    public final static int requestAdd = 2001;
    public final static int requestEditContact = 2002;
    public final static int requestSyncNumber = 4004;
    /**
     * Filter text handed to the adapter when the view is built; it is also copied into _filter at
     * that point.
     */
    public static String filterText = "";
    /**
     * Raw contact that DataRawContact.syncContact receives when an edit returns RESULT_OK for
     * appType 300 or 400; it is reset to null right after that sync.
     */
    public static DataRawContact.RawContact editContact = null;

    AdapContact _contactAdapter;
    ListView _contactList;
    String _filter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActMain.setAppBackground(getView().findViewById(R.id.top_layout));
        ActMain.setBanner(getActivity(), getView().findViewById(R.id.common_layout_banner));

        // _filter records the filter value the adapter was created with.
        _filter = filterText;
        _contactList = (ListView)getView().findViewById(R.id.contact_list);
        _contactAdapter = new AdapContact(getActivity(), filterText);
        _contactList.setAdapter(_contactAdapter);
        _contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The adapter holds two lists, and pos is used as an index into mRawList for
                // appType 300 or 400 and into mList otherwise. The list that is read therefore has
                // to match the one the adapter displays for the current appType.
                if (ActMain.appType == 300 || ActMain.appType == 400) {
                    final DataRawContact.RawContact contact = _contactAdapter.mRawList.get(pos);
                    FragCall.selectedRawContact = contact;

                    // The choice dialog appears only when both numbers are non-null and non-empty.
                    // Otherwise tab 0 opens straight away and FragCall.selectedWired keeps
                    // whatever value it already had.
                    if (contact.wireless_phone != null && contact.wireless_phone.length() > 0 &&
                            contact.wired_phone != null && contact.wired_phone.length() > 0)
                    {
                        // The positive button is labelled with the wired number and sets
                        // selectedWired to true. The negative button shows the wireless number and
                        // sets it to false. Both dismiss the dialog and then switch to tab 0.
                        new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name)).setMessage(R.string.msg_contact_select)
                                .setPositiveButton(contact.wired_phone, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which)
                                    {
                                        dlg.dismiss();
                                        FragCall.selectedWired = true;
                                        ((ActMain)getActivity()).changeTab(0);
                                    }
                                })
                                .setNegativeButton(contact.wireless_phone, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which)
                                    {
                                        dlg.dismiss();
                                        FragCall.selectedWired = false;
                                        ((ActMain)getActivity()).changeTab(0);
                                    }
                                }).show();
                    }
                    else
                        ((ActMain)getActivity()).changeTab(0);
                }
                else {
                    // Same flow as the raw-contact branch, but the selection goes into
                    // FragCall.selectedContact instead of selectedRawContact.
                    final DataContact.Contact contact = _contactAdapter.mList.get(pos);
                    FragCall.selectedContact = contact;

                    if (contact.wireless_phone != null && contact.wireless_phone.length() > 0 &&
                            contact.wired_phone != null && contact.wired_phone.length() > 0) {
                        new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name)).setMessage(R.string.msg_contact_select)
                                .setPositiveButton(contact.wired_phone, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        dlg.dismiss();
                                        FragCall.selectedWired = true;
                                        ((ActMain) getActivity()).changeTab(0);
                                    }
                                })
                                .setNegativeButton(contact.wireless_phone, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dlg, int which) {
                                        dlg.dismiss();
                                        FragCall.selectedWired = false;
                                        ((ActMain) getActivity()).changeTab(0);
                                    }
                                }).show();
                    } else
                        ((ActMain) getActivity()).changeTab(0);
                }
            }
        });

        // Without this, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not be
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource is chosen per appType, and 300 or any unlisted value falls back to the
        // default contact menu. Every resource chosen here must define all the item ids this class
        // looks up, because findItem results are dereferenced directly.
        if (ActMain.appType == 100)
            inflater.inflate(R.menu.contact, menu);
        else if (ActMain.appType == 200)
            inflater.inflate(R.menu.contact_vietnam, menu);
        else if (ActMain.appType == 400)
            inflater.inflate(R.menu.contact_namyang, menu);
        else
            inflater.inflate(R.menu.contact, menu);

        MenuItem searchItem = menu.findItem(R.id.action_contact_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.title_search_name));
        // Both each text change and each submit re-filter the adapter with the current query and
        // redraw it. Returning false leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                _contactAdapter.refreshContact(query);
                _contactAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                _contactAdapter.refreshContact(newText);
                _contactAdapter.notifyDataSetChanged();
                return false;
            }
        });
        // Binds the search view to this activity's searchable configuration, but only when the
        // search service is available.
        SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null)
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Visibility depends on the adapter mode. In mode_none, edit is shown and done is hidden,
        // while add and delete are hidden for appType 300/400. In mode_delete, only done is shown.
        // In any other mode, such as mode_edit, done is shown, delete is shown except for 300/400,
        // and sync is shown only for 300/400.
        if (_contactAdapter.getMode() == AdapContact.mode_none)
        {
            if (ActMain.appType == 300 || ActMain.appType == 400)
                menu.findItem(R.id.action_contact_add).setVisible(false);
            else
                menu.findItem(R.id.action_contact_add).setVisible(true);
            menu.findItem(R.id.action_contact_edit).setVisible(true);
            if (ActMain.appType == 300 || ActMain.appType == 400)
                menu.findItem(R.id.action_contact_delete).setVisible(false);
            else
                menu.findItem(R.id.action_contact_delete).setVisible(true);
            // For appType 200, the sync item keeps whatever visibility the menu resource gave it.
            if (ActMain.appType != 200)
                menu.findItem(R.id.action_contact_sync).setVisible(false);
            menu.findItem(R.id.action_contact_done).setVisible(false);
        }
        else if (_contactAdapter.getMode() == AdapContact.mode_delete)
        {
            menu.findItem(R.id.action_contact_add).setVisible(false);
            menu.findItem(R.id.action_contact_edit).setVisible(false);
            menu.findItem(R.id.action_contact_delete).setVisible(false);
            if (ActMain.appType != 200)
                menu.findItem(R.id.action_contact_sync).setVisible(false);
            menu.findItem(R.id.action_contact_done).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.action_contact_add).setVisible(false);
            menu.findItem(R.id.action_contact_edit).setVisible(false);
            if (ActMain.appType == 300 || ActMain.appType == 400)
                menu.findItem(R.id.action_contact_delete).setVisible(false);
            else
                menu.findItem(R.id.action_contact_delete).setVisible(true);
            if (ActMain.appType == 300 || ActMain.appType == 400)
                menu.findItem(R.id.action_contact_sync).setVisible(true);
            else
                menu.findItem(R.id.action_contact_sync).setVisible(false);
            menu.findItem(R.id.action_contact_done).setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_contact_add:
            {
                Intent intentAdd = new Intent(getActivity(), ActContactAll.class);
                startActivityForResult(intentAdd, requestAdd);
            }
            break;
            case R.id.action_contact_edit:
                // A mode switch needs notifyDataSetChanged so the rows redraw for the new mode,
                // and supportInvalidateOptionsMenu so onPrepareOptionsMenu runs again and swaps
                // the visible items.
                _contactAdapter.setMode(AdapContact.mode_edit);
                _contactAdapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.action_contact_delete:
                _contactAdapter.setMode(AdapContact.mode_delete);
                _contactAdapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.action_contact_sync:
            {
                String app_name = getString(R.string.app_name);
                // appType 400 uses its own title string for the sync dialog.
                if (ActMain.appType == 400)
                    app_name = getString(R.string.app_name_namyang);

                new AlertDialog.Builder(getActivity()).setTitle(app_name).setMessage(getString(R.string.msg_sync_number))
                        .setPositiveButton(getString(R.string.title_dialog_okay), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                dlg.dismiss();
                                // 최초 접속동기화 설정을 업데이트한다.
                                SharedPreferences pref = getActivity().getSharedPreferences("userPref", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = pref.edit();
                                // The flag is committed synchronously with commit(), so it is
                                // already stored before the saved contacts are cleared and ActSync
                                // is started.
                                edit.putBoolean("syncNumber", false);
                                edit.commit();
                                // Stored raw contacts are wiped before ActSync starts. The adapter
                                // is reloaded only when the requestSyncNumber result arrives in
                                // onActivityResult.
                                DataRawContact.clearContactAll(getActivity());
                                Intent intentSync = new Intent(getActivity(), ActSync.class);
                                startActivityForResult(intentSync, requestSyncNumber);
                            }
                        })
                        .setNegativeButton(getString(R.string.title_dialog_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                dlg.dismiss();
                            }
                        }).show();
                break;
            }
            case R.id.action_contact_done:
                _contactAdapter.setMode(AdapContact.mode_none);
                _contactAdapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();
                break;
        }
        // super is called for every item, so the return value always comes from the Fragment base
        // class, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The add result is handled whatever resultCode comes back, reloading through the
        // adapter's no-argument refreshContact.
        if (requestCode == requestAdd)
        {
            _contactAdapter.refreshContact();
            _contactAdapter.notifyDataSetChanged();
        }
        else if (requestCode == requestEditContact)
        {
            // Edits are applied only on RESULT_OK. For appType 300/400, the edited raw contact is
            // synced and the static reference is released. For other app types, the list is just
            // redrawn.
            if(resultCode == Activity.RESULT_OK)
            {
                if (ActMain.appType == 300 || ActMain.appType == 400) {
                    DataRawContact.syncContact(getActivity(), editContact);
                    editContact = null;
                }
                _contactAdapter.notifyDataSetChanged();
            }
        }
        // The list reloads with an empty query whatever the resultCode is, so any earlier search
        // filter is dropped after a sync.
        if (requestCode == requestSyncNumber) // 번호부 동기화를 하고 돌아오면
        {
            _contactAdapter.refreshContact("");
            _contactAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
