/*
 * Provides a recipe search screen: the user types a word, picks a language in a spinner, and the
 * search button opens SearchRecipeActivity with both as extras before logging the search. The
 * button is enabled only while the text is non-empty, and the keyboard's search action goes
 * through that button. On first creation the spinner defaults to Italian when the device language
 * is "it" and to English otherwise; after recreation it uses the saved language. A two-page
 * tutorial opens automatically on first creation while the tip preference is set, and again from
 * the info menu item. Finishing the tutorial with OK clears that preference.
 */
package com.mibelor.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.SearchRecipeActivity;
import com.mibelor.android.entities.Language;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.mibelor.android.utils.TipsPreferencesHelper;
import com.vm.common.actionbar.BaseContextualActionBarMode;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

import za.co.riggaroo.materialhelptutorial.TutorialItem;
import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

public class SearchAndImportFragment extends ExtendedFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemSelectedListener {

    /**
     * Intent extra key for the search text.
     */
    public static String SEARCH_WORD = "search_word";
    /**
     * Used both as the saved-state key and as the intent extra key for the chosen language.
     */
    public static final String SELECTED_LANGUAGE = "selectedLanguage";
    /**
     * Request code that onActivityResult matches to recognise the tutorial's result.
     */
    public static int TUTORIAL_REQUEST_CODE = 1;

    private Button mSearchButton;
    private EditText mSearchText;
    private Spinner mLanguageSpinner;
    private AnalyticsHelper mAnalyticsHelper;
    /**
     * Selection action-mode callback attached to the search field.
     */
    private BaseContextualActionBarMode mTextViewActionModeCallback;
    private RecipeManager mRecipeManager;
    private Language mSelectedLanguage;
    private TipsPreferencesHelper mTipsPreferencesHelper;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAnalyticsHelper = new AnalyticsHelper(getActivity());
        mRecipeManager = new RecipeManager(getActivity());
        mTextViewActionModeCallback = new BaseContextualActionBarMode(getExtendedActivity());
        mTipsPreferencesHelper = new TipsPreferencesHelper(getContext());

        View v = inflater.inflate(R.layout.search_recipe_layout, container, false);

        // Must run after mRecipeManager is created above, because the spinner is filled from its
        // language list.
        initLanguageSpinner(v, savedInstanceState);

        mSearchButton = (Button) v.findViewById(R.id.search_button);
        mSearchButton.setOnClickListener(this);
        // Stays disabled until afterTextChanged sees non-empty text.
        mSearchButton.setEnabled(false);

        mSearchText = (EditText) v.findViewById(R.id.search_text);
        mSearchText.addTextChangedListener(this);
        mSearchText.setOnEditorActionListener(this);
        mSearchText.setCustomSelectionActionModeCallback(mTextViewActionModeCallback);

        // Without this, onCreateOptionsMenu is never called and the info item does not appear.
        setHasOptionsMenu(true);

        // The null check keeps the tutorial from reopening on recreation, such as a rotation; it
        // opens only on a fresh start.
        if (mTipsPreferencesHelper.isShowImportRecipeFromBrowserTip() && savedInstanceState == null) {
            loadTutorial();
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK clears the preference; any other result leaves it set, so the tutorial
        // opens again on the next fresh start.
        if (requestCode == TUTORIAL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (mTipsPreferencesHelper.isShowImportRecipeFromBrowserTip()) {
                    mTipsPreferencesHelper.setShowImportRecipeFromBrowserTip(false);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_from_web, menu);
        MenuItem infoMenuItem = menu.findItem(R.id.info);
        if (infoMenuItem != null) {
            // Shows the info item directly in the action bar when there is room.
            infoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.info) {
            loadTutorial();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadTutorial() {
        Intent intent = new Intent(getContext(), MaterialTutorialActivity.class);
        // The pages are passed to the tutorial activity under the "tutorial_items" extra.
        intent.putParcelableArrayListExtra("tutorial_items", getTutorialItems(getContext()));
        startActivityForResult(intent, TUTORIAL_REQUEST_CODE);
    }

    /**
     * Builds the two pages in order, each from a title, a content string, a background color and
     * an image.
     */
    private ArrayList<TutorialItem> getTutorialItems(Context context) {
        TutorialItem tutorialItem1 = new TutorialItem(context.getString(R.string.web_import_tutorial_title_step1), context.getString(R.string.web_import_tutorial_content_step1), R.color.tutorial_web_import_step1, R.drawable.search_recipe_web_step1);
        TutorialItem tutorialItem2 = new TutorialItem(context.getString(R.string.web_import_tutorial_title_step2), context.getString(R.string.web_import_tutorial_content_step2), R.color.tutorial_web_import_step2, R.drawable.search_recipe_web_step2);
        ArrayList<TutorialItem> tutorialItems = new ArrayList<>();
        tutorialItems.add(tutorialItem1);
        tutorialItems.add(tutorialItem2);
        return tutorialItems;
    }

    private void initLanguageSpinner(View v, Bundle savedInstanceState) {
        mLanguageSpinner = (Spinner) v.findViewById(R.id.language_spinner);
        mLanguageSpinner.setOnItemSelectedListener(this);

        ArrayList<Language> languageArrayList = mRecipeManager.getLanguages();
        ArrayAdapter<Language> languageArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, languageArrayList);
        languageArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLanguageSpinner.setAdapter(languageArrayAdapter);

        // Picks the default from the device locale; for example "it" selects Italian, while "fr"
        // or "en" selects English. The languages are looked up by code in the list.
        if (savedInstanceState == null) {
            final Language english = Language.getLanguage(languageArrayList, "en");
            final Language italian = Language.getLanguage(languageArrayList, "it");
            String defaultLanguage = Locale.getDefault().getLanguage();
            if (defaultLanguage != null && defaultLanguage.toLowerCase(Locale.ENGLISH).equals("it")) {
                CommonUtils.setSpinnerSelectedObject(mLanguageSpinner, italian);
            } else {
                CommonUtils.setSpinnerSelectedObject(mLanguageSpinner, english);
            }

        } else {
            // The saved language is restored into both the field and the spinner.
            mSelectedLanguage = savedInstanceState.getParcelable(SELECTED_LANGUAGE);
            CommonUtils.setSpinnerSelectedObject(mLanguageSpinner, mSelectedLanguage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(SELECTED_LANGUAGE, mSelectedLanguage);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Hides the keyboard before moving to the results screen.
        hideKeyboard();

        Intent intent = new Intent(getActivity(), SearchRecipeActivity.class);
        intent.putExtra(SEARCH_WORD, mSearchText.getText().toString());
        intent.putExtra(SELECTED_LANGUAGE, mSelectedLanguage);
        startActivity(intent);
        // Logs the same text that was sent in the intent.
        mAnalyticsHelper.logSearchRecipe(mSearchText.getText().toString());
    }

    private void hideKeyboard() {
        Activity activity = getActivity();
        // Skipped when the fragment is not attached to an activity.
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The button's window token identifies the window whose keyboard should be hidden.
            inputMethodManager.hideSoftInputFromWindow(mSearchButton.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // For example, typing "a" enables the button and deleting back to "" disables it again.
        mSearchButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The keyboard's search action goes through the button, and only while the button is
            // enabled, so an empty text does nothing.
            if (mSearchButton.isEnabled())
                mSearchButton.performClick();
            return true;
        }
        // Other editor actions return false so they get their default handling.
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps mSelectedLanguage in step with the spinner, so the language sent in onClick and
        // saved in onSaveInstanceState is the one shown.
        mSelectedLanguage = (Language) mLanguageSpinner.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
