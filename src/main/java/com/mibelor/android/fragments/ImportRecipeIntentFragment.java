/*
 * Shows a recipe that another app handed over for import, with its title, picture and a category
 * spinner, and passes the chosen category back to the hosting activity. The activity must
 * implement ImportIntentProvider: loadInBackground asks it to load the recipe and then reads the
 * name and image path, and onLoadFinished fills the views and tells it loading is done. The import
 * flag, the chosen category and the category list are saved in the instance state, so a recreated
 * fragment neither imports twice nor loses the selection.
 */
package com.mibelor.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.loader.content.Loader;

import com.mibelor.android.R;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.manager.RecipeManager;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.CommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ImportRecipeIntentFragment extends ExtendedFragment
        implements AdapterView.OnItemSelectedListener
{
	private Button mExitButton;
	private ImportIntentProvider mImportIntentProvider;
	private Button mImportButton;
	private Spinner mCategorySpinner;
	private ImageView mImageView;
	private TextView mTitleView;
	/**
	 * Bundle key for the loaded category list, so a recreated fragment still has it before the
	 * loader runs again.
	 */
	private static final String RECIPES_CATEGORIES = "recipeCategories";
	
	public static final String CATEGORY = "category";
	/**
	 * Bundle key for mImported, which keeps the import button from firing a second import after
	 * recreation.
	 */
	private final String IMPORTED = "imported";
	
	private ArrayList<RecipeCategory> mRecipeCategories;
	private ArrayAdapter<RecipeCategory> mRecipeCategoriesAdapter;	
	
	/**
	 * Category to preselect: restored from saved state, set from outside through setCategory, or
	 * updated by onItemSelected.
	 */
	private RecipeCategory mCategory;
	private boolean mImported = false;
	/**
	 * Label for the placeholder first spinner entry; it is filled in onCreateFragmentView because
	 * loadInBackground needs it and builds the placeholder from it.
	 */
	private String mNoCategoryName = "";

	public interface ImportIntentProvider
	{
		public void loadRecipeIntentFragmentAsync();
		public String getRecipeName();
		public String getRecipeImagePath();
		public void onRecipeIntentFragmentLoaded();
		public void onPressImportRecipe(RecipeCategory category);
	}
	
    public void setCategory(RecipeCategory category)
    {
    	this.mCategory = category;
    }
	
	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if(savedInstanceState != null)
		{
			mImported = savedInstanceState.getBoolean(IMPORTED);
			mCategory = (RecipeCategory) savedInstanceState.getSerializable(CATEGORY);
			
	    	Serializable object = savedInstanceState.getSerializable(RECIPES_CATEGORIES);
	    	if (object instanceof ArrayList<?>)
	    	{
	    		mRecipeCategories = (ArrayList<RecipeCategory>) object;
	    	}			
		}
		
		View view = inflater.inflate(R.layout.import_recipe_intent_layout, container, false);
		
		this.mCategorySpinner = (Spinner) view.findViewById(R.id.recipe_category_spinner);
		
		this.mExitButton = (Button) view.findViewById(R.id.exit_button);	
		this.mExitButton.setOnClickListener(this);
		
		this.mImportButton = (Button) view.findViewById(R.id.import_recipe_button);
		this.mImportButton.setOnClickListener(this);
		
		this.mImageView = (ImageView) view.findViewById(R.id.recipe_image);
		
		this.mTitleView = (TextView) view.findViewById(R.id.recipe_name);
		
		// The hosting activity must implement ImportIntentProvider, otherwise this cast throws
		// ClassCastException.
		this.mImportIntentProvider = (ImportIntentProvider) getActivity();
		
		getExtendedActivity().addViewToToolbarLayout(view.findViewById(R.id.title));
		
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if (isTablet)
		{
		    this.setTabletWidth(view);
		}
		
		mNoCategoryName = getString(R.string.select);
		
		return view;		
	}

    @Override
	public void onResume()
	{
		super.onResume();
		
		// Forces the loader to run again each time the fragment resumes, if one exists, so
		// categories and recipe data are reloaded.
		if(getLoader() != null)
		{
			getLoader().forceLoad();
		}
	}
    
    private void setTabletWidth(View rootView)
    {
        CardView cardView = (CardView) rootView.findViewById(R.id.card_view);
        // Card width is the portrait display width minus this margin; for example, a 1080-pixel
        // width and a 64-pixel margin give a 1016-pixel card.
        int margin = CommonUtils.getPixelsFromDp(32);
        int screenWidth = CommonUtils.getDisplayPortraitWidth(getActivity()) - margin;
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        layoutParams.width = screenWidth;
    }
	
    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putBoolean(IMPORTED, mImported);
		outState.putSerializable(CATEGORY, mCategory);
		  
		// The category list is saved too, though onLoadFinished replaces it once the loader
		// delivers.
		outState.putSerializable(RECIPES_CATEGORIES, mRecipeCategories);
	}
	
	@Override
	public Object loadInBackground()
	{
        RecipeManager manager = new RecipeManager(getActivity());
        
        ArrayList<RecipeCategory> recipeCategories = manager.getRecipeCategories();
        
        // Placeholder with no data except the "select" label, put at index 0 so spinner position 0
        // means no category chosen.
        RecipeCategory noCategory = new RecipeCategory();
        noCategory.setName(mNoCategoryName);
        recipeCategories.add(0, noCategory);
        
        // The provider must load the recipe here, before its name and image path are read on the
        // next lines.
        mImportIntentProvider.loadRecipeIntentFragmentAsync();
        String recipeNameText = mImportIntentProvider.getRecipeName();
		String recipeImagePath = mImportIntentProvider.getRecipeImagePath();
		        
        // Order matters: onLoadFinished reads index 0 as the categories, 1 as the name and 2 as
        // the image path.
        ArrayList<Object> returnList = new ArrayList<Object>();
        returnList.add(recipeCategories);
        returnList.add(recipeNameText);
        returnList.add(recipeImagePath);
        return returnList;
	}	
	
    @Override
	public void onLoadFinished(Loader<Object> loader, Object object) 
	{
		super.onLoadFinished(loader, object);
		
		ArrayList<Object> returnList = (ArrayList<Object>) object;
		
        this.mRecipeCategories = (ArrayList<RecipeCategory>) returnList.get(0);
        
        String recipeNameText = (String) returnList.get(1);
		String recipeImagePath = (String) returnList.get(2);
		
        initCategorySpinner();
        // Restores the selection from mCategory after the adapter is set; when mCategory is null
        // the spinner keeps its first entry, the placeholder.
        CommonUtils.setSpinnerSelectedObject(mCategorySpinner, mCategory);
        
        // An empty or null name or image path leaves that view as the layout defines it, so
        // partial recipes still show.
        if(!TextUtils.isEmpty(recipeNameText)) 
		{
			mTitleView.setText(recipeNameText);
			mTitleView.setVisibility(View.VISIBLE);
		}

		if(!TextUtils.isEmpty(recipeImagePath)) 
		{
			Uri imageUri = Uri.fromFile(new File(recipeImagePath));
			mImageView.setImageURI(imageUri);
			mImageView.setVisibility(View.VISIBLE);
		}		
		
		// Called last, so the provider hears about loading only after every view has been filled.
		mImportIntentProvider.onRecipeIntentFragmentLoaded();
	}	
    
	private void initCategorySpinner()
	{
        // Creating adapter for spinner
		mRecipeCategoriesAdapter = new ArrayAdapter<RecipeCategory>(getActivity(),
				android.R.layout.simple_spinner_item, mRecipeCategories);
         
        // Drop down layout style - list view with radio button
		mRecipeCategoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         
        // attaching data adapter to spinner
        mCategorySpinner.setAdapter(mRecipeCategoriesAdapter);   
        
        mCategorySpinner.setOnItemSelectedListener(this);
	}	

	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.exit_button)
		{
			// Finishes the whole hosting activity, not just this fragment.
			getActivity().finish();
		}
		if(view.getId() == R.id.import_recipe_button)
		{
			// Only the first press imports; if nothing else was chosen, the placeholder category
			// at position 0 is passed on.
			if(!mImported)
			{
				RecipeCategory category = (RecipeCategory) mCategorySpinner.getSelectedItem();
				mImportIntentProvider.onPressImportRecipe(category);				
				mImported = true;
			}			
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> view) 
	{
		
	}
		
	/**
	 * Starts at -1, so the first selection callback always stores its category, since no real
	 * position is -1.
	 */
	private int lastSelectedPosition = -1;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// A callback for the position already recorded leaves mCategory unchanged; any other
		// position replaces it with the item there, including the placeholder.
		if(position != lastSelectedPosition)
		{
			RecipeCategory category = (RecipeCategory) mCategorySpinner.getItemAtPosition(position);
			setCategory(category);
		}
		lastSelectedPosition = mCategorySpinner.getSelectedItemPosition();
	}
}
