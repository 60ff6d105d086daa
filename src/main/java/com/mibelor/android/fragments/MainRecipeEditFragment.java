/*
 * Edits a recipe's main details for AddEditRecipeActivity: name, picture, servings, description,
 * source, times, rating, category and difficulty. The form fields are filled from the activity's
 * recipe when the view is created, and the loader fills the category and difficulty spinners
 * afterwards. An ImagePicker is registered with the activity in onCreate and removed in onDestroy,
 * and its state and the current image path are saved so a picked image survives recreation. Rating
 * changes and picked images go straight to the activity's recipe or to the activity itself.
 */
package com.mibelor.android.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.cardview.widget.CardView;
import androidx.loader.content.Loader;

import com.mibelor.android.AddEditRecipeActivity;
import com.mibelor.android.R;
import com.mibelor.android.entities.Difficulty;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.manager.RecipeManager;
import com.vm.common.actionbar.BaseContextualActionBarMode;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.imagepicker.ImagePicker;
import com.vm.common.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainRecipeEditFragment extends ExtendedFragment
        implements RatingBar.OnRatingBarChangeListener, View.OnClickListener, ImagePicker.OnImagePickedListener
{
    private Spinner mCategorySpinner;
    private Spinner mDifficultySpinner;
    private ArrayAdapter<RecipeCategory> mRecipeCategoriesAdapter;
    private List<RecipeCategory> mRecipeCategories;
    private List<Difficulty> mRecipeDifficulties;
    private ImageView mRecipeImage;
    private String mRecipeImagePath;
    private ArrayAdapter<Difficulty> mRecipeDifficultiesAdapter;
    private BaseContextualActionBarMode mTextViewActionModeCallback;
    
    /**
     * Created in onCreate and used by onSaveInstanceState and onActivityCreated, so those rely on
     * onCreate having run first.
     */
    private ImagePicker mImagePicker;
    
    /**
     * Bundle key for mRecipeImagePath; package-private, so other classes in this package can use
     * it.
     */
    static final String IMAGE_PATH = "image_path";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ExtendedActivity activity = (ExtendedActivity) getActivity();
        this.mImagePicker = new ImagePicker(activity, this);
        // Registering lets the activity pass its activity results to the picker; onDestroy undoes
        // this.
        activity.registerOnActivityResultListener(mImagePicker);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
        ExtendedActivity activity = (ExtendedActivity) getActivity();
		activity.unregisterOnActivityResultListener(mImagePicker);
		if(mRecipeImage != null)
		{
			// Clears the bitmap held by the ImageView when the fragment is destroyed.
			mRecipeImage.setImageBitmap(null);
		}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	this.mImagePicker.saveInstanceState(outState);
    	outState.putString(IMAGE_PATH, mRecipeImagePath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	if (this.mImagePicker != null && savedInstanceState != null)
    	{
    		// Picker state is restored only when there is saved state and the picker was created
    		// in onCreate.
    		this.mImagePicker.restoreInstanceState(savedInstanceState);
    	}
    }
    
    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// A path saved in the bundle, such as an image picked before recreation, is restored first
    	// and takes priority over the recipe's stored link below.
    	if(savedInstanceState != null)
    	{
    		mRecipeImagePath = savedInstanceState.getString(IMAGE_PATH);
    	}
    	
        mTextViewActionModeCallback = new BaseContextualActionBarMode(getExtendedActivity());

        View view = inflater.inflate(R.layout.edit_recipe_detail, container, false);
        AddEditRecipeActivity activity = (AddEditRecipeActivity) getActivity();

        this.mCategorySpinner = (Spinner) view.findViewById(R.id.recipe_category_spinner);
        this.mDifficultySpinner = (Spinner) view.findViewById(R.id.difficulty_spinner);
        
        EditText recipeName = (EditText) view.findViewById(R.id.recipe_name);
        recipeName.setText(activity.getRecipe().getName());
        recipeName.setCustomSelectionActionModeCallback(mTextViewActionModeCallback);

        this.mRecipeImage = (ImageView) view.findViewById(R.id.recipe_image);
        this.mRecipeImage.setOnClickListener(this);
        
        // The recipe's image link is used only when no path came from the saved state.
        if(mRecipeImagePath == null && activity.getRecipe().getImageLink() != null)
        {
        	mRecipeImagePath = activity.getRecipe().getImageLink();
        }
        setRecipeImage();
                
        EditText servings = (EditText) view.findViewById(R.id.servings);
        servings.setText(activity.getRecipe().getServings());
        servings.setCustomSelectionActionModeCallback(mTextViewActionModeCallback);

        // Description and source are filled only when the recipe has them, leaving the layout's
        // defaults otherwise.
        if (activity.getRecipe().getPresentation() != null)
        {
            EditText presentation = (EditText) view.findViewById(R.id.presentation);
            presentation.setText(activity.getRecipe().getPresentation());
            presentation.setCustomSelectionActionModeCallback(mTextViewActionModeCallback);
        }
        
        if (activity.getRecipe().getImportUrl() != null)
        {
            EditText source = (EditText) view.findViewById(R.id.source);
            source.setText(activity.getRecipe().getImportUrl());
            source.setCustomSelectionActionModeCallback(mTextViewActionModeCallback);
        }
        
        EditText preparationTime = (EditText) view.findViewById(R.id.preparation_time);
        preparationTime.setText(activity.getRecipe().getPreparationTime());
        preparationTime.setCustomSelectionActionModeCallback(mTextViewActionModeCallback);

        EditText cookingTime = (EditText) view.findViewById(R.id.cooking_time);
        cookingTime.setText(activity.getRecipe().getCookingTime());
        cookingTime.setCustomSelectionActionModeCallback(mTextViewActionModeCallback);

        RatingBar rating = (RatingBar) view.findViewById(R.id.rating_bar);
        // A null rating leaves the bar at its layout default; the listener is attached afterwards
        // in either case.
        if (activity.getRecipe().getRating() != null)
        {
            rating.setRating(activity.getRecipe().getRating());
        }
        rating.setOnRatingBarChangeListener(this);

        // The activity may bind more recipe data to the view after these fields are set.
        activity.bindRecipeInfoToView(view);     
        
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet)
        {
            this.setTabletWidth(view);
        }
        
        return view;
    }    
    
    private void setTabletWidth(View rootView)
    {
        CardView cardView = (CardView) rootView.findViewById(R.id.card_view);
        int margin = CommonUtils.getPixelsFromDp(32);
        int screenWidth = CommonUtils.getDisplayPortraitWidth(getActivity()) - margin;
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        layoutParams.width = screenWidth;
    }

    @Override
	public Object loadInBackground()
	{
        RecipeManager manager = new RecipeManager(getActivity());
        
        ArrayList<RecipeCategory> recipeCategories = manager.getRecipeCategories();
		
        ArrayList<Difficulty> recipeDifficulties = manager.getRecipeDifficulties();
        
        // Order matters: onLoadFinished reads index 0 as categories and index 1 as difficulties.
        ArrayList<Object> returnList = new ArrayList<Object>();
        returnList.add(recipeCategories);
        returnList.add(recipeDifficulties);
        return returnList;
	}	

    @SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Object> loader, Object object) 
	{
		super.onLoadFinished(loader, object);
		
		ArrayList<Object> returnList = (ArrayList<Object>) object;
		
		List<RecipeCategory> recipeCategories = (List<RecipeCategory>) returnList.get(0);
		List<Difficulty> recipeDifficulties = (List<Difficulty>) returnList.get(1);
		
        // The loaded lists are copied into new ones, so the placeholder entries inserted below
        // change only the copies.
        this.mRecipeCategories = new ArrayList<RecipeCategory>();
        for (RecipeCategory category : recipeCategories )
        {        	
        	mRecipeCategories.add(category);
        }
        
        this.mRecipeDifficulties = new ArrayList<Difficulty>();
        for (Difficulty difficulty : recipeDifficulties )
        {        	
        	mRecipeDifficulties.add(difficulty);
        }
        
        // Each spinner gets a "select" placeholder at position 0, so an unset category or
        // difficulty can be shown.
        Difficulty difficulty = new Difficulty();
        difficulty.setName(getString(R.string.select));
        mRecipeDifficulties.add(0, difficulty);
        
        RecipeCategory category = new RecipeCategory();
        category.setName(getString(R.string.select));
        mRecipeCategories.add(0, category);
        
        initCategorySpinner();
        // Preselects the recipe's current category and difficulty; each spinner's adapter must be
        // created before its selection is set.
        CommonUtils.setSpinnerSelectedObject(mCategorySpinner,
        		((AddEditRecipeActivity) getActivity()).getRecipe().getRecipeCategory());
        
        initDifficultySpinner();
        CommonUtils.setSpinnerSelectedObject(mDifficultySpinner,
        		((AddEditRecipeActivity) getActivity()).getRecipe().getRecipeDifficulty());
	}	

    @Override
    public void onClick(View view)
    {
        // Only the recipe image has this fragment as its click listener, so any click here starts
        // picking an image with these output settings.
        mImagePicker.setOutputImageSize(800, 600);
        mImagePicker.setOutputQuality(80);
        mImagePicker.pickImage("recipe_image");
    }
    
	@Override
	public void onImagePicked(String imagePath)
	{
		mRecipeImagePath = imagePath;
		// The new path goes to the local field for display and to the activity, so the recipe
		// being saved gets the picked image too.
		setRecipeImage();
		((AddEditRecipeActivity) getActivity()).setRecipeImagePath(imagePath);
	}
	
	private void setRecipeImage()
	{
		if (mRecipeImagePath != null)
		{
		    File imageFile = new File(mRecipeImagePath);
		    
		    // A missing file or one of zero length falls through to the default meal picture.
		    if (imageFile.exists() && imageFile.length() > 0)
		    {		    
			    Uri imageUri = Uri.fromFile(imageFile);
			    // Resetting to null first makes the ImageView load the file again even when the
			    // path is unchanged, for example after the picker overwrote the same file.
			    mRecipeImage.setImageURI(null);
			    mRecipeImage.setImageURI(imageUri);
			    return;
		    }
		}		
		
		// Fallback image, decoded from the meal drawable with 399 and 299 as the requested size.
		Bitmap bitmap = CommonUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.meal, 399, 299);
		mRecipeImage.setImageBitmap(bitmap);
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
    }
    
    private void initDifficultySpinner()
    {
        // Creating adapter for spinner
        mRecipeDifficultiesAdapter = new ArrayAdapter<Difficulty>(getActivity(),
                android.R.layout.simple_spinner_item, mRecipeDifficulties);

        // Drop down layout style - list view with radio button
        mRecipeDifficultiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        mDifficultySpinner.setAdapter(mRecipeDifficultiesAdapter);
    }	

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
    {
        ((AddEditRecipeActivity) getActivity()).getRecipe().setRating((int) rating);
    }
}
