/*
 * Shows a stack of preference screens in one content frame, with a title list kept in step whose
 * first entry is the screen on show. addPrefScreen pushes a title and a back-stacked fragment.
 * Back and the toolbar up arrow both reach onBackPressed, which pops one screen while sub-screens
 * remain and otherwise leaves for the parent activity.
 */
package me.syrovio.bowlingscorekeeper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.ArrayList;

import me.syrovio.bowlingscorekeeper.fragments.CloudSigninFragment;
import me.syrovio.bowlingscorekeeper.preferences.BowlingPreferences;

public class SettingsActivity extends AppCompatActivity implements CloudSigninFragment.OnUpdateUI {

    /**
     * Newest title first; size 1 means only the root screen is open.
     */
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_with_toolbar);
        setupToolBar();

        // After a rotation the fragment manager has restored the screens, and titles is restored.
        if (savedInstanceState == null) {
            addPrefScreen(new BowlingPreferences(),"Settings");
        } else {
            titles = savedInstanceState.getStringArrayList("titles");
            setTitle(titles.get(0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("titles", titles);
    }

    public void addPrefScreen(Fragment pref, String title) {
        // Example: adding "Account" over the root gives ["Account", "Settings"]; size 2 turns on
        // the slide animations, which the first screen skips.
        titles.add(0, title);
        setTitle(title);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (titles.size() > 1) {
            ft.setCustomAnimations(R.anim.element_slide_in_right,
                    R.anim.element_slide_out_left, R.anim.element_slide_in_left,
                    R.anim.element_slide_out_right);
        }
        // The root is back-stacked too, so popping it would empty the frame; onBackPressed
        // navigates up at the root instead.
        ft.replace(R.id.content_frame, pref, "SETTING_FRAG").addToBackStack(null).commit();
    }

    public boolean popPrefScreen() {
        boolean isSubScreen = false;
        if (titles.size() > 1) {
            titles.remove(0);
            setTitle(titles.get(0));
            isSubScreen = true;
        }
        return isSubScreen;
    }

    private void setupToolBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow steps back one screen, the same as the back key.
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue =  super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // popPrefScreen drops the title before super.onBackPressed pops the matching fragment, so
        // both stacks keep the same depth.
        if (popPrefScreen()) {
            super.onBackPressed();
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    public void updateUI() {
        // The screen on show must implement OnUpdateUI, or this cast throws.
        CloudSigninFragment.OnUpdateUI frag = ((CloudSigninFragment.OnUpdateUI) getSupportFragmentManager().findFragmentByTag("SETTING_FRAG"));
        frag.updateUI();
    }
}
