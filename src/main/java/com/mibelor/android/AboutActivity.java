/*
 * Shows the about screen as a sectioned list and turns a tap on an item into an outside action: a
 * mail chooser, the app's store page, a social page, or the app-share flow. loadAboutItemsSections
 * builds three sections of AboutPageItem, and initList hands them to AboutItemsAdapter.
 * onItemClick matches the tapped item's name against the key constants to pick the action.
 * packageExists decides whether the store and social intents go to an installed app or fall back
 * to a web address.
 */
package com.mibelor.android;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mibelor.android.adapters.AboutItemsAdapter;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedListView;

import java.util.ArrayList;
import java.util.List;

/**
 * activity for the about page items.
 *
 */
public class AboutActivity extends ExtendedActivity implements AdapterView.OnItemClickListener {

    /**
     * Keys stored as each item's name and compared with equals in onItemClick; an item whose key
     * has no branch there does nothing when tapped.
     */
    private final String CONTACT_US = "contactUs";
    private final String RATE_US = "rateUs";
    private final String SUGGEST_APP = "suggestApp";
    private final String FOLLOW_FACEBOOK = "followUsFacebook";
    private final String FOLLOW_TWITTER = "followUsTwitter";
    private static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    private static final String GOOGLE_PLUS_PACKAGE_NAME = "com.google.android.apps.plus";

    private ArrayList<ExtendedListItemSet<AboutPageItem>> mAboutItemsSections;
    private AboutItemsAdapter mAdapter;
    private RecipeManager mRecipeManager;
    private AnalyticsHelper mAnalyticsHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mRecipeManager = new RecipeManager(this);
        mAnalyticsHelper = new AnalyticsHelper(this);
		// The layout must be set before initList, which looks the list view up in it; the sections
		// are loaded before that because the adapter is built from them.
		setContentView(R.layout.about_activity_layout);
        loadAboutItemsSections();
        initList();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.about));
	}

    private void initList(){
        mAdapter = new AboutItemsAdapter(this, mAboutItemsSections);
        mAdapter.setPinSections(false);
        mAdapter.setShowSections(true);
        ExtendedListView listViewItems = (ExtendedListView)findViewById(R.id.about_items_list);
        listViewItems.addHeaderView(getLayoutInflater().inflate(R.layout.about_header, null));
        listViewItems.setAdapter(mAdapter);
        listViewItems.setOnItemClickListener(this);
    }


    /**
     *  load AboutItemSections.
     */
    public void loadAboutItemsSections(){
        // Section order here is the order on screen: feedback, share, follow. Each section's
        // HeaderObject is the title text for its items. The last constructor argument is the icon
        // size in dp: 48 for the feedback and share rows and 24 for the follow rows, which also
        // have an empty description.
        mAboutItemsSections = new ArrayList<ExtendedListItemSet<AboutPageItem>>();
        ArrayListItemSet<AboutPageItem> feedbackSection = new ArrayListItemSet<AboutPageItem>();
        feedbackSection.HeaderObject = getString(R.string.leave_feedback);
        feedbackSection.add(new AboutPageItem(CONTACT_US, getString(R.string.contact_us),
                getString(R.string.contact_desc), R.drawable.ic_mail_black_48dp, R.color.mail_icon, 48));
        feedbackSection.add(new AboutPageItem(RATE_US, getString(R.string.rate_us),
                getString(R.string.rate_us_desc), R.drawable.ic_stars_black_48dp, R.color.rate_yellow, 48));

        ArrayListItemSet<AboutPageItem> shareSection = new ArrayListItemSet<AboutPageItem>();
        shareSection.HeaderObject = getString(R.string.share_about);
        shareSection.add( new AboutPageItem(SUGGEST_APP, getString(R.string.suggest_mibelor),
                getString(R.string.suggest_mibelor_desc), R.drawable.ic_people_black_48dp, R.color.suggest_mibelor_icon, 48));

        ArrayListItemSet<AboutPageItem> followSection = new ArrayListItemSet<AboutPageItem>();
        followSection.HeaderObject = getString(R.string.follow_us);
        followSection.add( new AboutPageItem(FOLLOW_FACEBOOK, "Facebook",
                "", R.drawable.facebook2_128, R.color.facebook_blu, 24));
        followSection.add( new AboutPageItem(FOLLOW_TWITTER, "Twitter",
                "", R.drawable.twitter2_128, R.color.twitter_azure, 24));

        mAboutItemsSections.add(feedbackSection);
        mAboutItemsSections.add(shareSection);
        mAboutItemsSections.add(followSection);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {

        // The item is read through the list's adapter for the clicked position, so any row whose
        // item is not an AboutPageItem fails the instanceof check and the tap does nothing.
        Object item = adapterView.getAdapter().getItem(position);

        if (item instanceof AboutPageItem) {
            AboutPageItem aboutPageItem = (AboutPageItem) item;
            if (aboutPageItem.getName().equals(CONTACT_US)) {
                String contactMail = getString(R.string.support_mail);
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail
                // addresses, with the support address from resources as recipient.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contactMail));
                startActivity(Intent.createChooser(intent, getString(R.string.send_mail_intent)));
            }
            else if (aboutPageItem.getName().equals(RATE_US)){
                Intent intent =  new Intent(Intent.ACTION_VIEW, getGooglePlay("com.mibelor.android"));
                // If the store app is installed, the intent is pinned to it so the page opens
                // there; otherwise the web address goes to the chooser and any app that views it
                // can take it.
                if (packageExists(GOOGLE_PLAY_PACKAGE_NAME)) {
                    intent.setPackage(GOOGLE_PLAY_PACKAGE_NAME);
                }
                startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
                // Logged as soon as the chooser is started, whether or not the user then picks an
                // app.
                mAnalyticsHelper.logRateMibeLor();
            }
            else if (aboutPageItem.getName().equals(FOLLOW_FACEBOOK)){
                startActivity(Intent.createChooser(getOpenFacebookIntent(), getString(R.string.open_with)));
            }
            else if (aboutPageItem.getName().equals(FOLLOW_TWITTER)){
                startActivity(Intent.createChooser(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/recipe_app_example")), getString(R.string.open_with)));
            }
            else if (aboutPageItem.getName().equals(SUGGEST_APP)){
                // The share flow itself is left to RecipeManager; the suggestion is logged right
                // after it is started.
                mRecipeManager.shareApp();
                mAnalyticsHelper.logSuggestMibeLor();
            }
        }
    }

    /**
     * Linear scan over every installed application (flags 0) comparing package names; returns
     * false when none matches.
     */
    private boolean packageExists(String targetPackage){
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    private Uri getGooglePlay(String bundle_id){
        // A null id yields a null Uri rather than a store address.
        if(bundle_id == null){
            return null;
        }
        else{
            return Uri.parse("https://play.google.com/store/apps/details?id=" + bundle_id);
        }
    }

    private Intent getOpenFacebookIntent() {
        // With the social app installed, its own page URI scheme is used with the page id from
        // resources; otherwise the page's web address from resources is opened.
        if(packageExists("com.facebook.katana")){
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + getString(R.string.facebook_page_id)));
        }
        else{
            return new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_page)));
        }
    }

}
