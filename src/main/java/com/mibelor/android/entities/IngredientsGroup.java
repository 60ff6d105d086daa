/*
 * Models a named, numbered group of ingredients backed by an IngredientsList, with parcel support
 * and a comparator on group name. Add, remove and contains calls go straight to the list, where
 * ingredients are matched by normalized name. Two groups are equal when their group numbers match,
 * whatever their names or contents.
 */
package com.mibelor.android.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class IngredientsGroup implements Parcelable {

	/** Properties */
	
	private String groupName;
	private int groupNumber;
	private boolean isDefault;
	/**
	 * Starts as an empty list; it is replaced by setIngredientsList or when read from a parcel.
	 */
	protected IngredientsList ingredientsList;
	
	public IngredientsGroup(){
		ingredientsList = new IngredientsList();
	}

	public int getIngredientsCount(){
		return ingredientsList.size();
	}
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	public void setIngredientsList(IngredientsList ingredientsList){
		this.ingredientsList = ingredientsList;
	}
	
	public IngredientsList getIngredientsList() {
		return ingredientsList;
	}
	
	/**
	 * Always asks the list to give the new ingredient the next order number after the highest one
	 * present.
	 */
	public void addIngredient(IngredientInGroup ingredient) {
		ingredientsList.addIngredient(ingredient, true);
	}
	
	public void removeIngredient(IngredientInGroup ingredient, boolean updateOrder) {
		ingredientsList.removeIngredient(ingredient, updateOrder);
	}
	
	public boolean containsIngredient(IngredientInGroup ingredient) {
		return ingredientsList.containsIngredient(ingredient);
	}
	
	@Override
	public boolean equals(Object o) {           
	    
		// Equality ignores name, default flag and ingredients: groups 2 "Fruit" and 2 "Dairy" are
		// equal.
		if (!(o instanceof IngredientsGroup)) {
	        return false;
	    }
	    
	    IngredientsGroup other = (IngredientsGroup) o;

	    if(other.getGroupNumber () == this.getGroupNumber()) {
	    	return true;
	    }
	    else {
	    	return false;
	    }
	}
	
	/** Parcelling part */
	
		public IngredientsGroup(Parcel in){
			readFromParcel(in);
		}
			
		public void writeToParcel(Parcel out, int flags) {
	        out.writeString(groupName);
	        out.writeInt(groupNumber);
	        // The boolean is written as one byte, 1 or 0; readFromParcel treats any nonzero byte
	        // as true.
	        out.writeByte((byte) (isDefault ? 1 : 0));
	        out.writeParcelable(ingredientsList, flags);
		}
		
		public void readFromParcel(Parcel in) {
			groupName = in.readString();
			groupNumber = in.readInt();
			isDefault = in.readByte() != 0;
			// The IngredientsList class loader is passed so the nested list can be rebuilt.
			ingredientsList = in.readParcelable(IngredientsList.class.getClassLoader());
		}
		
		@Override
        public int describeContents(){
            return 0;
        }
		
		public static final Parcelable.Creator<IngredientsGroup> CREATOR
	        = new Parcelable.Creator<IngredientsGroup>() {
			
			public IngredientsGroup createFromParcel(Parcel in) {
				return new IngredientsGroup(in);
			}
		
			@Override
			public IngredientsGroup[] newArray(int size) {
				return new IngredientsGroup[size];
			}
		};	
		
		//Comparators

	    /**
	     * Comparator to sort by group name
	     */
	    public static Comparator<IngredientsGroup> ComparatorGroupNameAsc = new Comparator<IngredientsGroup>() {

	        @Override
	        public int compare(IngredientsGroup lhs, IngredientsGroup rhs) {
	            
	        	// Groups with names sort alphabetically; a group with a null name sorts after one
	        	// with a name.
	        	if(lhs != null && rhs != null && lhs.getGroupName() != null && rhs.getGroupName() != null) {
		        	return lhs.getGroupName().compareTo(rhs.getGroupName());
		        }
		        else if((lhs != null && lhs.getGroupName() != null) && (rhs == null || rhs.getGroupName() == null)){
		        	//null moves to the end
		        	return -1;
		        } 
		        else if(lhs != null && lhs.getGroupName() == null && rhs.getGroupName() != null){
		        	//null moves to the end
		        	return 1;
		        } 
		        else
		        {
		            return 0;
		        }
	        }
	        
	    };
	   

}
