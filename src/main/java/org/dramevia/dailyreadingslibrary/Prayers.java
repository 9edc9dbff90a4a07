/*
 * Shows the prayers feed as a sectioned list and opens a tapped prayer in SubInfoPage. On a fresh
 * start the four parallel lists are filled by MyAsyncTask off the main thread, with a loading
 * dialog shown meanwhile; after a restore they come from the saved bundle. In both cases
 * createPrayerList builds the list from those lists, and the click listener reads them again by
 * index. The options menu starts the other screens, labels its items in the interface language and
 * hides four of them unless the stored app type is plus.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dramevia.dailyreadingslib.R;

/**
 * Shows the prayers feed as a list split into sections by tag, like Glossary. Titles, texts,
 * copyrights and tags are parallel lists: the same index is the same prayer in each.
 */
public class Prayers extends AppCompatActivity {
    /**
     * Suffix for the string resource names used in the title and menu labels, e.g. "en" gives
     * "prayers_actionbar_title_en". It is read from the preference only on a fresh start and saved
     * in the bundle otherwise, so a restored screen keeps the language it started with.
     */
    private String interfaceLanguage;
    private ArrayList<String> prayerTitle = new ArrayList<String>();
    private ArrayList<String> prayerText = new ArrayList<String>();
    private ArrayList<String> prayerCopyright = new ArrayList<String>();
    private ArrayList<String> prayerTag = new ArrayList<String>();
    /**
     * Container that holds the single ListView; createPrayerList empties it before adding a new
     * one.
     */
    private LinearLayout linearLayout = null;
    /**
     * Kept as a field because the click listener needs it to turn a list position into a prayer
     * index.
     */
    private SeparatedListAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glossary_prayers);
        linearLayout = (LinearLayout) findViewById(R.id.glossaryList);
        // After a restore the lists come from the bundle, so nothing is fetched again.
        if (savedInstanceState != null) {
            // These are the lists written by onSaveInstanceState, so the restored screen needs no
            // fetch.
            prayerTitle = savedInstanceState.getStringArrayList("prayerTitle");
            prayerText = savedInstanceState.getStringArrayList("prayerText");
            prayerCopyright = savedInstanceState.getStringArrayList("prayerCopyright");
            prayerTag = savedInstanceState.getStringArrayList("prayerTag");
            interfaceLanguage = savedInstanceState.getString("interfaceLanguage");
            createPrayerList();
        } else {
            interfaceLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString("interfaceLangPref", "en");
            new MyAsyncTask().execute();
        }
        // The title resource name is built at run time, so each interface language needs a string
        // named prayers_actionbar_title_ plus its code.
        setTitle(getString(getResources().getIdentifier("prayers_actionbar_title_" + interfaceLanguage, "string", getPackageName())));
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("prayerTitle", prayerTitle);
        outState.putStringArrayList("prayerText", prayerText);
        outState.putStringArrayList("prayerCopyright", prayerCopyright);
        outState.putStringArrayList("prayerTag", prayerTag);
        outState.putString("interfaceLanguage", interfaceLanguage);
    }

    /**
     * Consecutive prayers with the same tag share one section headed by that tag.
     */
    private void createPrayerList() {
        // Removing the old views keeps repeated calls from stacking list views in the container.
        linearLayout.removeAllViews();
        adapter = new SeparatedListAdapter(this);
        ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int x = 0; x < prayerTitle.size(); x++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("middle", prayerTitle.get(x));
            items.add(item);
            // A section closes at the last prayer or where the next tag differs, ignoring case.
            // Example: tags Daily, daily, Meals close a "Daily" section of two rows at x = 1 and a
            // "Meals" section of one row at x = 2. Equal tags that are not adjacent make two
            // sections. Tags must be non-null and at least as many as titles.
            if (x == prayerTitle.size() - 1 || !prayerTag.get(x).equalsIgnoreCase(prayerTag.get(x + 1))) {
                // Each section gets its own adapter over the titles gathered since the previous
                // break, and its header is the tag of the section's last prayer.
                adapter.addSection(prayerTag.get(x), new CustomListAdapter(true, this, items, R.layout.list_glossary, new String[]{"middle"}, new int[]{R.id.list_glossary_middle}, "en"));
                // A new list is needed because the section adapter just created holds the old one.
                items = new ArrayList<Map<String, Object>>();
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setOnItemClickListener(ListClickListener);
        linearLayout.addView(listView);
    }

    public AdapterView.OnItemClickListener ListClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Section n's rows sit after n headers, so subtracting the section number gives the index.
            int realPosition = position - adapter.getItemViewType(position);
            Bundle extras = new Bundle();
            extras.putString("ActivityTitle", prayerTitle.get(realPosition));
            extras.putString("ActivityText", prayerText.get(realPosition));
            extras.putString("ActivityCopyright", prayerCopyright.get(realPosition));
            extras.putInt("pageType", Constants.PAGE_PRAYERS);
            // No web page goes with a prayer, so SubInfoPage gets the literal "No URL" in place of
            // an address.
            extras.putString("URL", "No URL");
            Intent i = new Intent(Prayers.this, SubInfoPage.class);
            i.putExtras(extras);
            startActivityForResult(i, 0);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Maps a menu id to the screen it opens. The prayers item opens a new Prayers screen, and
        // any id not listed here, such as home, goes to the superclass.
        Class<?> target = itemId == R.id.action_readings ? Main.class
                : itemId == R.id.action_saintsearch ? SaintSearch.class
                : itemId == R.id.action_prayers ? Prayers.class
                : itemId == R.id.action_glossary ? Glossary.class
                : itemId == R.id.action_movablefeasts ? Paschalion.class
                : itemId == R.id.action_stream ? LiveStreaming.class
                : itemId == R.id.action_settings ? SetPreferenceActivity.class : null;
        if (target == null) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, target));
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_prayers, menu);
        // names and ids are parallel: the string prefix at index i plus the language labels the
        // item at index i. Their order differs from the chain in onOptionsItemSelected, so both
        // arrays must be edited together.
        String[] names = {"reading_actionbar_title_", "movable_actionbar_title_", "prayers_actionbar_title_", "glossary_actionbar_title_", "live_actionbar_title_", "settings_title_", "saint_search_actionbar_title_"};
        int[] ids = {R.id.action_readings, R.id.action_movablefeasts, R.id.action_prayers, R.id.action_glossary, R.id.action_stream, R.id.action_settings, R.id.action_saintsearch};
        for (int i = 0; i < ids.length; i++) {
            menu.findItem(ids[i]).setTitle(getResources().getIdentifier(names[i] + interfaceLanguage, "string", getPackageName()));
        }
        // The lite app keeps only the items its own menus have.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.APP_TYPE, Constants.APP_LITE).equals(Constants.APP_PLUS)) {
            for (int id : new int[]{R.id.action_movablefeasts, R.id.action_glossary, R.id.action_stream, R.id.action_saintsearch}) {
                menu.findItem(id).setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void showADialog(int whichDialog) {
        // Any dialog already shown under the same tag is removed first, so at most one dialog per
        // number is on screen.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + whichDialog);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The tag is Constants.DIALOG plus the dialog number, which is how removeADialog and the
        // tests find it again.
        Dialogs.newInstance(whichDialog, interfaceLanguage, "en", null).show(ft, Constants.DIALOG + whichDialog);
    }

    void removeADialog(int whichDialog) {
        // A missing fragment is skipped, so calling this when the dialog has already gone does
        // nothing.
        DialogFragment frag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(Constants.DIALOG + whichDialog);
        if (frag != null) {
            frag.dismiss();
        }
    }

    /**
     * Fetches and parses the prayers feed off the main thread, then builds the list on it.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            // Skipped while the activity is finishing, since a fragment transaction then has no
            // screen to show on.
            if (!isFinishing()) {
                showADialog(Constants.LOADING_DIALOG_ID);
            }
        }

        /**
         * Runs on a worker thread and only swaps the four list fields. They are read later, in
         * onPostExecute on the main thread, which AsyncTask runs after this returns.
         */
        protected Void doInBackground(Void... arg0) {
            MainAdapter adpPrayers = new MainAdapter();
            adpPrayers.general_method(Constants.PRAYERS_URL, Constants.PRAYERS_XMLROOT, Prayers.this);
            prayerTitle = adpPrayers.getPrayerName();
            prayerText = adpPrayers.getPrayerText();
            prayerCopyright = adpPrayers.getPrayerCopy();
            prayerTag = adpPrayers.getPrayerTag();
            return null;
        }

        protected void onPostExecute(Void result) {
            // The list is built before the loading dialog is dismissed, so the dialog stays up
            // until rows exist.
            createPrayerList();
            removeADialog(Constants.LOADING_DIALOG_ID);
        }
    }
}
