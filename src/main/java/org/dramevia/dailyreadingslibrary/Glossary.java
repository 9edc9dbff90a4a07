/*
 * Shows a glossary screen: a background task fetches words, their origins and their definitions,
 * and the UI thread groups the words into lettered sections inside one ListView. onCreate either
 * starts that fetch or, after a restore, rebuilds the list from the three saved lists. createList
 * must set the layout before createGlossaryList fills it. The three lists share indexes, so a
 * tapped row maps back to one index and opens SubInfoPage with that entry. A loading dialog, found
 * by a tag built from its id, is shown before the fetch and dismissed once the list is built, and
 * the titles follow the interface language preference.
 */
package org.dramevia.dailyreadingslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Glossary extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds this activity as a Context for the background task, which hands it to the fetch and
     * uses it to check whether the screen is finishing.
     */
    private Context myref = null;
    private String interfaceLanguage;
    /**
     * Words, definitions and origins are parallel: index i of each list describes the same entry,
     * and onPostExecute replaces all three together when a fetch ends.
     */
    private ArrayList<String> glossaryWord = new ArrayList<String>();
    private ArrayList<String> glossaryDef = new ArrayList<String>();
    private ArrayList<String> glossaryOrigin = new ArrayList<String>();
    private LinearLayout linearLayout = null;
    /**
     * Set by createGlossaryList and read by the click listener to turn a row into an index; it
     * stays null until a non-empty list has been built.
     */
    private SeparatedListAdapter adapter = null;

    public @Override
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myref = this;
        // The title follows a change of interface language made while this screen is open.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // After a restore the lists come from the bundle, so the list is rebuilt without fetching
        // again, unless they are still empty because the first fetch had not ended.
        if (savedInstanceState != null) {
            glossaryWord = savedInstanceState.getStringArrayList("glossaryWord");
            glossaryDef = savedInstanceState.getStringArrayList("glossaryDef");
            glossaryOrigin = savedInstanceState.getStringArrayList("glossaryOrigin");
            interfaceLanguage = savedInstanceState.getString("interfaceLanguage");
            createList();
            createGlossaryList();
            if (glossaryWord.isEmpty()) {
                // The loading dialog saved with the screen closes first, so the fetch's own
                // dialog is the one its end dismisses.
                removeADialog(Constants.LOADING_DIALOG_ID);
                // dismiss only queues the removal, so running the pending transactions now
                // finishes it before the task's onPreExecute, which runs inside execute, shows a
                // new dialog under the same tag.
                getSupportFragmentManager().executePendingTransactions();
                new MyAsyncTask().execute();
            }
        } else {
            // Falls back to "en" when no interface language has been chosen yet.
            interfaceLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString("interfaceLangPref", "en");
            createList();
            new MyAsyncTask().execute();  // Task is done in the background, then update the GUI post task execution
        }
        // The title's string resource is looked up by name, for example
        // glossary_actionbar_title_en for "en"; a language with no such resource gives id 0, which
        // getString rejects with Resources.NotFoundException.
        setTitle(getString(getResources().getIdentifier("glossary_actionbar_title_" + interfaceLanguage, "string", getPackageName())));
    }

    /**
     * Must run before createGlossaryList, which fills the layout looked up here.
     */
    private void createList() {
        // Replaces the whole content view, so calling this again discards any list built earlier.
        setContentView(R.layout.glossary_prayers);
        linearLayout = (LinearLayout) findViewById(R.id.glossaryList);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setVerticalScrollBarEnabled(false);
        linearLayout.setHorizontalScrollBarEnabled(false);
    }

    /**
     * The keys written here must match the ones onCreate reads back on restore.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("glossaryWord", glossaryWord);
        outState.putStringArrayList("glossaryOrigin", glossaryOrigin);
        outState.putStringArrayList("glossaryDef", glossaryDef);
        outState.putString("interfaceLanguage", interfaceLanguage);
    }

    /**
     * Groups words into sections by first character. Words with the same first letter must be
     * adjacent; a letter that shows up again later opens a second section. With no words no list
     * is shown, since get(0) seeds the first section.
     */
    private void createGlossaryList() {
        // Clears any earlier ListView so that a rebuild after a fetch does not stack a second list
        // under the first.
        linearLayout.removeAllViews();
        if (glossaryWord.isEmpty()) {
            return;
        }
        ArrayList<Map<String, Object>> glossaryListItems = new ArrayList<Map<String, Object>>();
        adapter = new SeparatedListAdapter(this);
        ListView listView = new ListView(this);
        // Section headers use the first character as written, while the grouping below ignores
        // case, so "Amen" followed by "alms" share the section "A". Every word must be non-empty
        // for charAt(0).
        String last_section = Character.toString(glossaryWord.get(0).charAt(0));
        String current_section;
        // The loop runs one step past the last word so that the section still open is added. For
        // "Abba", "Amen", "Bema": x=0 and x=1 collect into "A", x=2 closes "A" with two items and
        // starts "B", and x=3 adds "B" with one item.
        for (int x = 0; x <= glossaryWord.size(); x++) {
            if (x == glossaryWord.size()) {
                // On the last loop, build the adapter
                ArrayList<Map<String, Object>> finalized_glossaryListItems = (ArrayList<Map<String, Object>>) glossaryListItems.clone();
                adapter.addSection(last_section, new CustomListAdapter(true, this, finalized_glossaryListItems, R.layout.list_glossary, new String[]{"middle"}, new int[]{R.id.list_glossary_middle}, "en"));
                glossaryListItems.clear();
            } else {
                current_section = Character.toString(glossaryWord.get(x).charAt(0));
                // A new first letter closes the section collected so far and starts the next one
                // with this word.
                if (!(last_section.equalsIgnoreCase(current_section))) {
                    ArrayList<Map<String, Object>> finalized_glossaryListItems = (ArrayList<Map<String, Object>>) glossaryListItems.clone();
                    adapter.addSection(last_section, new CustomListAdapter(true, this, finalized_glossaryListItems, R.layout.list_glossary, new String[]{"middle"}, new int[]{R.id.list_glossary_middle}, "en"));
                    glossaryListItems.clear();
                    glossaryListItems.add(createItem(glossaryWord.get(x)));
                    last_section = current_section;
                } else {
                    glossaryListItems.add(createItem(glossaryWord.get(x)));
                }
            }
        }
        listView.setAdapter(adapter);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        // A cache colour hint of 0 lets the list draw transparently over the layout background.
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(ListClickListener);
        linearLayout.addView(listView);
    }

    public AdapterView.OnItemClickListener ListClickListener = new AdapterView.OnItemClickListener() {
        // All onClicks go here for our app.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Integer section_num = adapter.getItemViewType(position);
            Intent i = new Intent(Glossary.this, SubInfoPage.class);

            // The clicked position minus the adapter's view type for that row is used as the index
            // into the three lists. This treats the view type as the number of header rows above
            // the click.
            int realPosition = position - section_num;

            Bundle extras = new Bundle();
            extras.putString("ActivityTitle", glossaryWord.get(realPosition));
            // "NIL" marks an entry with no origin, and in that case no subtitle is passed.
            if (!(glossaryOrigin.get(realPosition).equals("NIL"))) {
                extras.putString("ActivitySubTitle", glossaryOrigin.get(realPosition));
            }
            extras.putString("ActivityCopyright", "");
            extras.putString("ActivityText", glossaryDef.get(realPosition));
            extras.putInt("pageType", Constants.PAGE_GLOSSARY);
            extras.putString("URL", "No URL");
            extras.putString("PublicURL", "https://www.church.example/-/a-dictionary-of-orthodox-terminology-part-1");
            i.putExtras(extras);
            startActivityForResult(i, 0);
        }
    };

    /**
     * Each row is a one-key map whose "middle" value the CustomListAdapter binds to
     * list_glossary_middle.
     */
    private Map<String, Object> createItem(String word) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("middle", word);
        return item;
    }

    /**
     * The key is ignored: any preference change rereads the language, and the title is reset only
     * when the language differs, ignoring case.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = settings.getString("interfaceLangPref", "en");
        if (!(lang.equalsIgnoreCase(interfaceLanguage))) {
            interfaceLanguage = lang;
            setTitle(getString(getResources().getIdentifier("glossary_actionbar_title_" + interfaceLanguage, "string", getPackageName())));
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so this screen gets no preference callbacks
        // after it is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Each menu entry opens its screen as a new activity; choosing Glossary here starts
        // another Glossary on top of this one.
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
        inflater.inflate(R.menu.menu_prayers, menu);
        // Menu titles are resource ids built by name in the same way as the screen title, one for
        // each interface language.
        menu.findItem(R.id.action_readings).setTitle(getResources().getIdentifier("reading_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_movablefeasts).setTitle(getResources().getIdentifier("movable_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_prayers).setTitle(getResources().getIdentifier("prayers_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_glossary).setTitle(getResources().getIdentifier("glossary_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_stream).setTitle(getResources().getIdentifier("live_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_settings).setTitle(getResources().getIdentifier("settings_title_" + interfaceLanguage, "string", getPackageName()));
        menu.findItem(R.id.action_saintsearch).setTitle(getResources().getIdentifier("saint_search_actionbar_title_" + interfaceLanguage, "string", getPackageName()));
        return super.onCreateOptionsMenu(menu);
    }

    public void showADialog(int whichDialog) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag is Constants.DIALOG plus the id, so an earlier dialog with the same id is
        // removed in the same transaction before the new one is shown.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + whichDialog);
        if (prev != null) {
            ft.remove(prev);
        }
        // Because the transaction is on the back stack, pressing Back pops it and closes the
        // dialog.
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
        // Uses the same tag as showADialog; if no such dialog is showing, nothing happens.
        DialogFragment frag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + whichDialog);
        if (frag != null) {
            frag.dismiss();
        }
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        private MainAdapter adpGlossary = null;

        protected void onPreExecute() {
            // No dialog fragment is shown on an activity that is already finishing.
            boolean visible = !((Activity) myref).isFinishing();
            if (visible) {
                showADialog(Constants.LOADING_DIALOG_ID);
            }
        }

        protected Void doInBackground(Void... arg0) {

            // Runs off the UI thread; the fetched lists stay inside adpGlossary until
            // onPostExecute reads them.
            adpGlossary = new MainAdapter();
            adpGlossary.general_method(Constants.GLOSSARY_URL, Constants.GLOSSARY_XMLROOT, myref);
            return null;
        }

        protected void onPostExecute(Void result) {
            // The fields are replaced together on the UI thread, which saves them, so the three
            // lists always come from the same fetch.
            glossaryWord = adpGlossary.getGlossaryWord();
            glossaryOrigin = adpGlossary.getGlossaryOrigin();
            glossaryDef = adpGlossary.getGlossaryDefn();
            // Task has been completed, now update the GUI to show the information we've retrieved
            createGlossaryList();
            // The dialog is dismissed only after the list is rebuilt, so it covers the whole
            // update.
            removeADialog(Constants.LOADING_DIALOG_ID);
        }
    }
}
