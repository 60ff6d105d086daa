/*
 * A dialog for editing the name and optional quantity of one IngredientInGroup. On first creation
 * the fields are filled only from setIngredient, so it has to be called before the dialog is
 * shown. While the user edits, text watchers and the two radio buttons keep the working name,
 * quantity and selected radio in fields, and these are saved and restored across recreation.
 * Typing at least three non-blank characters asks RecipeManager for up to ten matching ingredient
 * names as suggestions. onPressButtonPositive copies the working values back into the same
 * IngredientInGroup object.
 */
package com.mibelor.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mibelor.android.R;
import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.manager.RecipeManager;
import com.vm.common.fragments.ExtendedDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class EditIngredientFragment extends ExtendedDialogFragment implements View.OnClickListener {
   private final String INGREDIENT = "ingredient";
   private final String QUANTITY = "quantity";
   private final String NAME = "name";
   private final String CURRENT_RADIO_BUTTON = "current_radio";
   /**
    * Minimum trimmed name length before suggestions are fetched; shorter input gets an empty
    * suggestion list.
    */
   private final int MIN_LENGHT_FOR_AUTOCOMPLETE = 3;

   private RadioButton mNoQuantityRadio;
   private RadioButton mSetQuantityRadio;
   private AutoCompleteTextView mNameAutoCompleteText;
   private EditText mQuantityEditText;
   /**
    * View id of the selected radio button, or 0 before one has been chosen, in which case
    * intRadioButtons turns it into the set-quantity choice.
    */
   private int mCurrentRadioButton;

   /**
    * Working copies changed while editing, written into mIngredient only in onPressButtonPositive,
    * so closing the dialog any other way leaves the ingredient untouched.
    */
   private String mQuantity;
   private String mName;
   private IngredientInGroup mIngredient;

   public IngredientInGroup getIngredient() {
      return mIngredient;
   }

   /**
    * Copies the initial values so the text fields can be filled when the view is built.
    */
   public void setIngredient(IngredientInGroup ingredient) {
      mIngredient = ingredient;
      this.mQuantity = ingredient.getQuantity();
      this.mName = ingredient.getName();
   }


   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putParcelable(INGREDIENT, mIngredient);
      outState.putString(QUANTITY, mQuantity);
      outState.putString(NAME, mName);
      outState.putInt(CURRENT_RADIO_BUTTON, mCurrentRadioButton);
   }

   @Override
   public View onCreateDialogView(LayoutInflater layoutInflater, Bundle savedInstanceState) {

      // On recreation the saved working values replace those from setIngredient, so edits made
      // before a rotation survive.
      if (savedInstanceState != null) {
         mIngredient = savedInstanceState.getParcelable(INGREDIENT);
         mQuantity = savedInstanceState.getString(QUANTITY);
         mName = savedInstanceState.getString(NAME);
         mCurrentRadioButton = savedInstanceState.getInt(CURRENT_RADIO_BUTTON);
      }

      View dialogView = layoutInflater.inflate(R.layout.edit_recipe_ingredient, null, false);

      initNameText(dialogView, mName);
      initQuantityText(dialogView, mQuantity);

      intRadioButtons(dialogView, mQuantity);

      // The quantity field is disabled only when there is no quantity and "none" is the selected
      // radio, and initQuantityText must already have run since this touches mQuantityEditText.
      // Example: a fresh dialog with an empty quantity has just had set-quantity chosen by
      // intRadioButtons, so the field is enabled; after picking "none" and rotating, the quantity
      // is null and the radio is radio_none, so it is disabled.
      if (TextUtils.isEmpty(mQuantity) && mCurrentRadioButton != R.id.set_quantity_radio)
         setEditQuantityEnabled(false);
      else
         setEditQuantityEnabled(true);

      return dialogView;
   }

   private void setEditQuantityEnabled(boolean enabled) {
      if (enabled) {
         mQuantityEditText.setEnabled(true);
         // Re-enabling refills the field from mQuantity, so after "none" cleared it to null the
         // field comes back empty.
         mQuantityEditText.setText(mQuantity);
      } else {
         mQuantityEditText.setEnabled(false);
      }
   }

   public void intRadioButtons(View dialogView, String quantity) {
      mSetQuantityRadio = (RadioButton) dialogView.findViewById(R.id.set_quantity_radio);
      mSetQuantityRadio.setOnClickListener(this);
      // The colon is appended to the layout's label each time the view is built.
      mSetQuantityRadio.setText(mSetQuantityRadio.getText() + ":");

      mNoQuantityRadio = (RadioButton) dialogView.findViewById(R.id.radio_none);
      mNoQuantityRadio.setOnClickListener(this);

      // With no saved choice, set-quantity becomes the checked and recorded option.
      if (mCurrentRadioButton == 0) {
         mSetQuantityRadio.setChecked(true);
         mCurrentRadioButton = R.id.set_quantity_radio;
      }
   }

   public void initNameText(View dialogView, String name) {

      mNameAutoCompleteText = (AutoCompleteTextView) dialogView.findViewById(R.id.ingredient_name_editbox);
      mNameAutoCompleteText.setText(name);
      // An ingredient without a name, or a name cleared before the dialog was recreated, has no
      // suggestions.
      updateAutoCompleteNameList(name != null ? name : "");
      mNameAutoCompleteText.addTextChangedListener(new TextWatcher() {

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void afterTextChanged(Editable s) {
            // An exception from the dialog lookup or the button access is printed and ignored
            // rather than thrown out of the text callback.
            try {
               AlertDialog alertDialog = (AlertDialog) getDialog();
               // The trimmed check rejects names made only of spaces: such a name clears mName and
               // disables the positive button, so it cannot be confirmed.
               if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(s.toString().trim())) {
                  mName = s.toString();
                  alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                  updateAutoCompleteNameList(mName);
               } else {
                  mName = null;
                  alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                  updateAutoCompleteNameList("");
               }

            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      });
   }

   private void updateAutoCompleteNameList(String name) {
      List<String> ingredientsMatchingNameStringList = new ArrayList<String>();
      // Example: "  eg " trims to "eg" (2 characters) so no query runs, while "egg " trims to
      // "egg" and fetches up to 10 names matching "egg".
      if (name.trim().length() >= MIN_LENGHT_FOR_AUTOCOMPLETE) {
         RecipeManager recipeManager = new RecipeManager(getContext());
         List<Ingredient> ingredientsMatchingNameList = recipeManager.getFilteredIngredientsByName(name.trim(), 10);

         for (Ingredient ingredient : ingredientsMatchingNameList)
            ingredientsMatchingNameStringList.add(ingredient.getName());
      }

      // A new adapter on each call replaces the previous suggestions, and an empty list removes
      // them.
      ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, ingredientsMatchingNameStringList);
      mNameAutoCompleteText.setAdapter(adapter);
      adapter.notifyDataSetChanged();

   }

   public void initQuantityText(View dialogView, String quantity) {
      mQuantityEditText = (EditText) dialogView.findViewById(R.id.ingredient_quantity_editbox);
      mQuantityEditText.addTextChangedListener(new TextWatcher() {

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void afterTextChanged(Editable s) {
            // A cleared field stores null rather than an empty string, so an empty quantity is
            // saved as null.
            if (!TextUtils.isEmpty(s.toString())) {
               mQuantity = s.toString();

            } else {
               mQuantity = null;
            }
         }
      });
   }


   @Override
   public void onClick(View v) {
      // Only the two radio buttons use this listener, so the cast holds.
      boolean ok = ((RadioButton) v).isChecked();

      // Check which radio button was clicked
      switch (v.getId()) {
         case R.id.set_quantity_radio:
            if (ok) {
               setEditQuantityEnabled(true);
               mCurrentRadioButton = R.id.set_quantity_radio;
            }
            break;
         case R.id.radio_none:
            if (ok) {
               setEditQuantityEnabled(false);
               // Choosing "none" discards the typed quantity, so the positive button saves null
               // even though the old text may still show in the disabled field.
               mQuantity = null;
               mCurrentRadioButton = R.id.radio_none;
            }
            break;
      }
   }

   @Override
   public Object onPressButtonPositive(DialogInterface dialog, ExtendedDialogFragment.PressButtonEventArgs pressEventArgs) {
      // Changes in place the IngredientInGroup that setIngredient received or that was restored
      // from the bundle, and returns no result value.
      mIngredient.setQuantity(mQuantity);
      mIngredient.setName(mName);
      return null;
   }

   @Override
   public void dismiss() {
      // Hides the soft keyboard using the quantity field's window token before closing, which
      // needs the fragment to still have its activity.
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mQuantityEditText.getWindowToken(), 0);
      super.dismiss();
   }

}
