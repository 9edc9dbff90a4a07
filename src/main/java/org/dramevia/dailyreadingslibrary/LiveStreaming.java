/*
 * Shows live streams grouped under their times: a background task fetches titles, locations, web
 * addresses and times, and the UI thread builds one ListView with a header for each run of equal
 * times. onCreate either starts that fetch or, after a restore, rebuilds the list from the four
 * saved lists. createList must set the layout before createLiveList fills it. The lists share
 * indexes, so a tapped row maps back to one index, and its web address opens through an
 * ACTION_VIEW intent. A tagged loading dialog spans the fetch, and the title follows the interface
 * language preference.
 */
package org.dramevia.dailyreadingslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dramevia.dailyreadingslib.R;

public class LiveStreaming extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds this activity as a Context for the background task, which passes it to the fetch and
     * checks it for finishing.
     */
    private Context myref = null;
    private String interfaceLanguage;
    /**
     * Titles, locations, web addresses and times are parallel: index i of each list describes one
     * stream, and onPostExecute replaces all four together.
     */
    private ArrayList<String> liveTitle = new ArrayList<String>();
    private ArrayList<String> liveLocation = new ArrayList<String>();
    private ArrayList<String> liveWebsite = new ArrayList<String>();
    private ArrayList<String> liveTime = new ArrayList<String>();
    private LinearLayout linearLayout = null;
    /**
     * Set by createLiveList and read by the click listener to map a row to an index; it stays null
     * until a non-empty list has been built.
     */
    private SeparatedListAdapter adapter = null;

    public @Override
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myref = this;
        // The title follows a change of interface language made while this screen is open.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // A restored bundle supplies all four lists, so nothing is fetched again, unless they are
        // still empty because the first fetch had not ended.
        if (savedInstanceState != null) {
            liveTitle = savedInstanceState.getStringArrayList("liveTitle");
            liveLocation = savedInstanceState.getStringArrayList("liveLocation");
            liveWebsite = savedInstanceState.getStringArrayList("liveWebsite");
            liveTime = savedInstanceState.getStringArrayList("liveTime");
            interfaceLanguage = savedInstanceState.getString("interfaceLanguage");
            createList();
            createLiveList();
            // Emptiness is judged on liveTime, the list that drives the sectioning.
            if (liveTime.isEmpty()) {
                // The loading dialog saved with the screen closes first, so the fetch's own
                // dialog is the one its end dismisses.
                removeADialog(Constants.LOADING_DIALOG_ID);
                // dismiss only queues the removal; running the pending transactions completes it
                // before onPreExecute shows a new dialog under the same tag.
                getSupportFragmentManager().executePendingTransactions();
                new MyAsyncTask().execute();
            }
        } else {
            // Falls back to "en" when no interface language has been set.
            interfaceLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString("interfaceLangPref", "en");
            createList();
            new MyAsyncTask().execute();    // Task is done in the background, then update the GUI post task execution
        }
        // The string resource is looked up by name, such as live_actionbar_title_en for "en"; a
        // missing name gives id 0, which getString rejects.
        setTitle(getString(getResources().getIdentifier("live_actionbar_title_" + interfaceLanguage, "string", getPackageName())));
    }

    private void createList() {
        // Replaces the content view, discarding any list built earlier.
        setContentView(R.layout.glossary_prayers);
        linearLayout = (LinearLayout) findViewById(R.id.glossaryList);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setVerticalScrollBarEnabled(false);
        linearLayout.setHorizontalScrollBarEnabled(false);
    }

    /**
     * The keys written here must match those onCreate reads back on restore.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("liveTitle", liveTitle);
        outState.putStringArrayList("liveLocation", liveLocation);
        outState.putStringArrayList("liveWebsite", liveWebsite);
        outState.putStringArrayList("liveTime", liveTime);
        outState.putString("interfaceLanguage", interfaceLanguage);
    }

    /**
     * Groups consecutive entries with the same time, ignoring case, into one section. Entries must
     * be ordered by time; a time seen again later opens a second section. With no entries no list
     * is shown.
     */
    private void createLiveList() {
        // Removes the previous ListView so that a rebuild does not add a second one.
        linearLayout.removeAllViews();
        if (liveTime.isEmpty()) {
            return;
        }
        ArrayList<Map<String, Object>> liveListItems = new ArrayList<Map<String, Object>>();
        adapter = new SeparatedListAdapter(this);
        // The first time opens the first section, and it is also that section's header text.
        String last_section = liveTime.get(0);
        // The loop runs to liveTime.size(), while the final-step test compares x with
        // liveTitle.size(), so these two lists must be the same length for the last section to be
        // added. For times "08:00", "08:00", "18:30": x=2 closes "08:00" with two streams, and x=3
        // adds "18:30" with one.
        for (int x = 0; x <= liveTime.size(); x++) {
            if (x == liveTitle.size()) {
                // On the last loop, build the adapter
                ArrayList<Map<String, Object>> finalized_liveListItems = (ArrayList<Map<String, Object>>) liveListItems.clone();
                adapter.addSection(last_section, new CustomListAdapter(true, this, finalized_liveListItems, R.layout.list_livestream, new String[]{"middle", "bottom"}, new int[]{R.id.list_livestream_middle, R.id.list_livestream_bottom}, "en"));
                liveListItems.clear();
            } else {
                String current_section = liveTime.get(x);
                // A different time closes the collected section and starts the next one with this
                // stream.
                if (!(last_section.equalsIgnoreCase(current_section))) {
                    ArrayList<Map<String, Object>> finalized_liveListItems = (ArrayList<Map<String, Object>>) liveListItems.clone();
                    adapter.addSection(last_section, new CustomListAdapter(true, this, finalized_liveListItems, R.layout.list_livestream, new String[]{"middle", "bottom"}, new int[]{R.id.list_livestream_middle, R.id.list_livestream_bottom}, "en"));
                    liveListItems.clear();
                    liveListItems.add(createItem(liveTitle.get(x), liveLocation.get(x)));
                    last_section = current_section;
                } else {
                    liveListItems.add(createItem(liveTitle.get(x), liveLocation.get(x)));
                }
            }
        }
        ListView liveListView = new ListView(this);
        liveListView.setAdapter(adapter);
        liveListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        liveListView.setVerticalScrollBarEnabled(false);
        liveListView.setHorizontalScrollBarEnabled(false);
        // A cache colour hint of 0 keeps the list background transparent.
        liveListView.setCacheColorHint(0);
        liveListView.setOnItemClickListener(ListClickListener);
        linearLayout.addView(liveListView);
    }

    public AdapterView.OnItemClickListener ListClickListener = new AdapterView.OnItemClickListener() {
        // All onClicks go here for our app.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Integer section_num = adapter.getItemViewType(position);
            // The position minus the adapter's view type for that row is taken as the index shared
            // by the four lists, treating the view type as the number of header rows above the
            // click.
            int realPosition = position - section_num;
            String myURL = liveWebsite.get(realPosition);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The address is parsed as given and handed to whatever app handles ACTION_VIEW for
            // it; if no app can open it, startActivity throws ActivityNotFoundException.
            i.setData(Uri.parse(myURL));
            startActivity(i);
        }
    };


    /**
     * The title goes under "middle" and the location under "bottom", which the CustomListAdapter
     * binds to list_livestream_middle and list_livestream_bottom.
     */
    private Map<String, Object> createItem(String title, String location) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("middle", title);
        item.put("bottom", location);
        return item;
    }

    /**
     * Any preference change rereads the language; the title is reset only when the language
     * differs, ignoring case.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = settings.getString("interfaceLangPref", "en");
        if (!(lang.equalsIgnoreCase(interfaceLanguage))) {
            interfaceLanguage = lang;
            setTitle(getString(getResources().getIdentifier("live_actionbar_title_" + interfaceLanguage, "string", getPackageName())));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no preference callbacks reach this screen
        // after it is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Each menu entry starts its screen as a new activity; choosing the stream entry opens
        // another LiveStreaming on top of this one.
        if (itemId == R.id.action_readings) {
            setupActivity(Main.class);
            return true;
        }
        if (itemId == R.id.action_saintsearch) {
            setupActivity(SaintSearch.class);
            return true;
        }
        if (itemId == R.id.action_prayers) {
            setupActivity(Prayers.class);
            return true;
        }
        if (itemId == R.id.action_glossary) {
            setupActivity(Glossary.class);
            return true;
        }
        if (itemId == R.id.action_movablefeasts) {
            setupActivity(Paschalion.class);
            return true;
        }
        if (itemId == R.id.action_stream) {
            setupActivity(LiveStreaming.class);
            return true;
        }
        if (itemId == R.id.action_settings) {
            setupActivity(SetPreferenceActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Uses the stream menu; each title below is a resource id built by name for the current
        // interface language.
        inflater.inflate(R.menu.menu_stream, menu);
        menu.findItem(R.id.action_movablefeasts).setTitle(getResources().getIdentifier("movable_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_prayers).setTitle(getResources().getIdentifier("prayers_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_readings).setTitle(getResources().getIdentifier("reading_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_glossary).setTitle(getResources().getIdentifier("glossary_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_stream).setTitle(getResources().getIdentifier("live_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_settings).setTitle(getResources().getIdentifier("settings_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_saintsearch).setTitle(getResources().getIdentifier("saint_search_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        return super.onCreateOptionsMenu(menu);
    }

    public void showADialog(int whichDialog) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The dialog tag is Constants.DIALOG plus the id, so a dialog already showing with that id
        // is removed in the same transaction.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + whichDialog);
        if (prev != null) {
            ft.remove(prev);
        }
        // With the transaction on the back stack, pressing Back pops it and closes the dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = Dialogs.newInstance(
                whichDialog,
                interfaceLanguage,
                "en",
                null);

        newFragment.show(ft, Constants.DIALOG + whichDialog);
    }

    void removeADialog(int whichDialog) {
        // Uses the same tag as showADialog and does nothing when no such dialog is present.
        DialogFragment frag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + whichDialog);
        if (frag != null) {
            frag.dismiss();
        }
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        private MainAdapter adpLive = null;

        protected void onPreExecute() {
            // The loading dialog is skipped when the activity is already finishing.
            boolean visible = !((Activity) myref).isFinishing();
            if (visible) {
                showADialog(Constants.LOADING_DIALOG_ID);
            }
        }

        protected Void doInBackground(Void... arg0) {

            // Runs off the UI thread; the results stay inside adpLive until onPostExecute reads
            // them on the UI thread.
            adpLive = new MainAdapter();
            adpLive.general_method(Constants.LIVESTREAM_URL, Constants.LIVESTREAM_XMLROOT, myref);
            return null;
        }

        protected void onPostExecute(Void result) {
            // The four lists are replaced together on the UI thread, which saves them, so they
            // always come from the same fetch.
            liveTitle = adpLive.getLiveTitle();
            liveLocation = adpLive.getLiveLocation();
            liveWebsite = adpLive.getLiveWeb();
            liveTime = adpLive.getLiveTime();
            // Task has been completed, now update the GUI to show the information we've retrieved
            createLiveList();
            // The dialog closes only after the list is rebuilt, so it covers the whole update.
            removeADialog(Constants.LOADING_DIALOG_ID);
        }
    }
}
