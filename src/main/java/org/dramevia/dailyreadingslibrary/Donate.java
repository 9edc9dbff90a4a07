/*
 * Shows a donation screen. Its title uses the interface language, while its texts, font and size
 * follow the content language and SetFonts. A button opens a donation web page in whatever app
 * handles the view intent. Up navigation goes to SetPreferenceActivity, which is resolved by class
 * name.
 */
package org.dramevia.dailyreadingslibrary;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.dramevia.dailyreadingslib.R;

public class Donate extends AppCompatActivity{

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.donate);

        //Get ActionBar
        ActionBar a = getSupportActionBar();
        // The action bar can be null, for example with a theme that has none, so the Up arrow is
        // enabled only when one exists.
        if (getSupportActionBar() != null)
        {
            a.setDisplayHomeAsUpEnabled(true);
        }

        //Get shared preferences.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String label, language, clang;
        // Both languages default to "en" when the preferences were never set.
        language = settings.getString("interfaceLangPref", "en");
        clang = settings.getString("contentLangPref", "en");

        //Setting title
        label = getString(getResources().getIdentifier("donate_actionbar_title_" + language, "string", getPackageName()));
        setTitle(label);

        /*Text View References*/
        TextView thankyou = (TextView) findViewById(R.id.donatetext_thankyou);
        TextView JGinstructions = (TextView) findViewById(R.id.donatetext_JGinstructions);
        TextView check = (TextView) findViewById(R.id.donatetext_check);
        TextView checkaddress = (TextView) findViewById(R.id.donatetext_checkaddress);

        final Button btn_justgive = (Button) findViewById(R.id.btn_justgive);

        // The typeface is chosen for the content language, so the texts below render in that
        // script.
        SetFonts setFonts = new SetFonts(this);
        Typeface contentFont = setFonts.setRegular(clang, this);
        Float size = setFonts.setFontSize();

        thankyou.setTypeface(contentFont);
        JGinstructions.setTypeface(contentFont);
        check.setTypeface(contentFont);
        checkaddress.setTypeface(contentFont);

        thankyou.setTextSize(size);
        JGinstructions.setTextSize(size);
        // The button gets the shared size but keeps its default typeface.
        btn_justgive.setTextSize(size);
        check.setTextSize(size);
        checkaddress.setTextSize(size);


        /*Text Translations*/


        label = getString(getResources().getIdentifier("donate_thankyou_"+clang, "string", getPackageName()));
        thankyou.setText(label);

        label = getString(getResources().getIdentifier("donate_card_button_"+clang, "string", getPackageName()));
        btn_justgive.setText(label);


        label = getString(getResources().getIdentifier("donate_check_"+clang, "string", getPackageName()));
        check.setText(label);

        // The address string has no language suffix, so it is the same in every language.
        label = getString(getResources().getIdentifier("donate_address", "string", getPackageName()));
        checkaddress.setText(label);


        btn_justgive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browser;
                // The fixed page is opened with ACTION_VIEW, which lets the system pick the
                // browser.
                String url = "http://donations.example/";
                browser = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(browser);
            }
        });

    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // If the class lookup fails, the launching intent is returned unchanged as the Up target.
        Intent intent = getIntent();
        try {
            intent =	new Intent(this, Class.forName("org.dramevia.dailyreadingslibrary.SetPreferenceActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plain, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
