/*
 * Works out which list to show when created: the id extra, a list imported from a viewed link on
 * first creation, or the id saved before recreation. loadShoppingList then builds one adapter
 * section per filled group, and it runs again when the edit screen returns OK. A tap flips one
 * ingredient's bought flag, saves that ingredient at once and redraws the rows. The e-mail share
 * action builds a send intent through the same ShoppingListManager that loads and saves the list.
 */
package com.mibelor.android;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibelor.android.adapters.ViewRecipeIngredientListAdapter;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.entities.ShoppingListIngredientsGroup;
import com.mibelor.android.importer.RecipeBookImporter;
import com.mibelor.android.manager.ShoppingListManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.actionbar.ActionBarHandler;
import com.vm.common.actionbar.ExtendedActionBarHandler;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.ShareActionInfo;
import com.vm.common.utils.ShareActionProvider;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedListView;

import java.util.ArrayList;

/**
 * Shows a shopping list by groups; a tap ticks an item as bought, and the ticks are kept. The
 * list is edited in AddEditShoppingListActivity and sent by e-mail. It also opens the link of
 * such an e-mail, which imports the list it carries.
 */
public class ViewShoppingListActivity extends ExtendedActivity implements AdapterView.OnItemClickListener,
		ShareActionProvider.OnShareClickListener, ExtendedActionBarHandler.EditButtonListener {

	public static final String EXTRA_SHOPPING_LIST_ID = "id_shopping_list";
	private static final int EDIT_SHOPPING_LIST_REQUEST = 1;

	private ShoppingListManager mShoppingListManager;
	private ShoppingList mShoppingList;
	private ExtendedListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The action bar's share actions come from the manager while the activity is created.
		mShoppingListManager = new ShoppingListManager(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_shopping_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mList = (ExtendedListView) findViewById(R.id.shopping_list_items);
		mList.setEmptyView(findViewById(R.id.empty_list_item));
		mList.setOnItemClickListener(this);

		// The extra defaults to 0 when absent. On first creation a VIEW intent with data replaces
		// it with the imported list's id. On recreation the saved id wins, so turning the device
		// after an import reads the saved id and does not import the link a second time.
		long id = getIntent().getLongExtra(EXTRA_SHOPPING_LIST_ID, 0);
		if (savedInstanceState == null && Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null)
			id = importShoppingList(getIntent().getData());
		else if (savedInstanceState != null)
			id = savedInstanceState.getLong(EXTRA_SHOPPING_LIST_ID);
		loadShoppingList(id);
		// Both steps run only on first creation, so a recreation neither updates the last-opened
		// time again nor logs a second view.
		if (savedInstanceState == null) {
			mShoppingListManager.setShoppingListLastOpenedTime(mShoppingList);
			new AnalyticsHelper(this).logShoppingListView(mShoppingList);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// getId is a Long that can be null; 0 is stored in that case, and onCreate then passes 0
		// on to loadShoppingList.
		outState.putLong(EXTRA_SHOPPING_LIST_ID, mShoppingList.getId() != null ? mShoppingList.getId() : 0);
	}

	/**
	 * Reads the list from the link's d parameter (compressed XML, as the e-mail writes it) and
	 * saves it; returns its id.
	 */
	private long importShoppingList(Uri link) {
		// The link's d parameter is decompressed into XML text. When that gives null, the parser
		// is never called and the method returns 0.
		String xml = CommonUtils.decompressString(link.getQueryParameter("d"));
		ShoppingList imported = xml != null ? new RecipeBookImporter(this).parseShoppingListFromXml(xml) : null;
		if (imported == null)
			return 0;
		// The id is read only after the list is saved.
		mShoppingListManager.saveImportedShoppingList(imported);
		mShoppingListManager.showShoppingListImportedMessage();
		return imported.getId();
	}

	/**
	 * Replaces the list and the adapter as a whole, so a call after an edit shows the new names
	 * and groups. The title falls back to the no_name string when the name is empty.
	 */
	private void loadShoppingList(long id) {
		mShoppingList = mShoppingListManager.getShoppingList(id);
		setTitle(TextUtils.isEmpty(mShoppingList.getName()) ? getString(R.string.no_name) : mShoppingList.getName());
		ArrayList<ExtendedListItemSet<IngredientInGroup>> sections = new ArrayList<ExtendedListItemSet<IngredientInGroup>>();
		for (ShoppingListIngredientsGroup group : mShoppingList.getFilledIngredientsGroups()) {
			// Each section holds a group's ingredients in their sorted order, and the group itself
			// is the section's header object.
			ArrayListItemSet<IngredientInGroup> items = new ArrayListItemSet<IngredientInGroup>(group.getIngredientsList().toSortedArrayList());
			items.HeaderObject = group;
			sections.add(items);
		}
		ItemsAdapter adapter = new ItemsAdapter(this, sections);
		// Headers appear only when there are at least two sections. For example, a list with one
		// filled group shows a plain list with no header, and two groups show two headers.
		adapter.setShowSections(sections.size() > 1);
		adapter.setPinSections(false);
		mList.setAdapter(adapter);
	}

	public ShoppingList getShoppingList() {
		return mShoppingList;
	}

	@Override
	public ActionBarHandler onCreateActionBarHandler(Bundle savedInstanceState) {
		ExtendedActionBarHandler handler = new ExtendedActionBarHandler(this, getSupportActionBar(), false, true, false);
		handler.setEditButtonListener(this);
		handler.showShareButton(true);
		handler.setShareActions(mShoppingListManager.getShoppingListShareActions());
		handler.setShareActionListener(this);
		return handler;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only ShoppingListIngredient objects react to a tap; any other object at that position is
		// ignored.
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof ShoppingListIngredient) {
			ShoppingListIngredient ingredient = (ShoppingListIngredient) item;
			// The flag is saved for this one ingredient right away, then notifyDataSetChanged
			// redraws the tick and the strike-through.
			ingredient.toggleBought();
			mShoppingListManager.saveShoppingListIngredient(ingredient);
			((ItemsAdapter) mList.getExtendedListAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onPressEditButton() {
		Intent intent = new Intent(this, AddEditShoppingListActivity.class);
		// The whole list object goes to the edit screen under the shoppingListExtra key, and the
		// request code lets onActivityResult pick out its reply.
		intent.putExtra("shoppingListExtra", mShoppingList);
		startActivityForResult(intent, EDIT_SHOPPING_LIST_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads by the same id only when the reply is RESULT_OK for the edit request; any other
		// result leaves the shown list as it is.
		if (requestCode == EDIT_SHOPPING_LIST_REQUEST && resultCode == RESULT_OK)
			loadShoppingList(mShoppingList.getId());
	}

	@Override
	public boolean onShareActionClick(ShareActionInfo shareAction) {
		// Returns false for any share action other than send by e-mail, so only that action is
		// handled here.
		if (shareAction.getId() != ShoppingListManager.SHARE_ACTION_SEND_BY_EMAIL)
			return false;
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The manager fills the ACTION_SEND intent for this list before the send is logged and
		// started.
		mShoppingListManager.createSendShoppingListIntent(mShoppingList, intent);
		new AnalyticsHelper(this).logSendShoppingList(mShoppingList);
		// The intent is wrapped in a chooser, with the action's title, only when the share action
		// asks for one.
		startActivity(shareAction.isCreateChooser() ? Intent.createChooser(intent, shareAction.getChooserTitle()) : intent);
		return true;
	}

	/**
	 * The recipe ingredients' rows, with a tick that shows the item is bought.
	 */
	static class ItemsAdapter extends ViewRecipeIngredientListAdapter {

		ItemsAdapter(ViewShoppingListActivity activity, ArrayList<ExtendedListItemSet<IngredientInGroup>> sections) {
			super(activity, sections, false);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			View row = super.getItemView(position, convertView, parent);
			// The cast expects every item row in this list to hold a ShoppingListIngredient.
			boolean bought = ((ShoppingListIngredient) getItem(position)).isBought();
			CheckBox tick = (CheckBox) row.findViewById(R.id.ingredient_bought);
			// The tick is made visible and set on every bind, for both states, so a row view never
			// keeps an older row's tick.
			tick.setVisibility(View.VISIBLE);
			tick.setChecked(bought);
			TextView name = (TextView) row.findViewById(R.id.ingredient_name);
			// The strike-through bit is set or cleared with bitwise operations, which keeps the
			// other paint flags. Clearing it matters when the same view earlier showed a bought
			// item.
			name.setPaintFlags(bought ? name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			return row;
		}
	}
}
