/*
 * Models an Ingredient placed in a group with a free-text quantity, a group number and a position
 * within that group. The three extra fields are parcelled after the base Ingredient fields.
 * Repeated entries combine their quantities as text rather than as numbers, and static comparators
 * sort by position (both directions) or by category name.
 */
package com.mibelor.android.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vm.common.utils.CommonUtils;

import java.util.Comparator;

public class IngredientInGroup extends Ingredient {
	
	private String quantity;
	private int groupNumber;
	private int orderInGroup;
	
	public IngredientInGroup() {
		
	}
	
	/**
	 * Copies only category and name; quantity stays null and orderInGroup stays 0 until set.
	 */
	public IngredientInGroup(Ingredient ingredient, int groupNumber) {
		this.setCategory(ingredient.getCategory());
		this.setName(ingredient.getName());
		this.setGroupNumber(groupNumber);
	}
	
	/**
	 * Drops the group data and returns a new plain Ingredient with the same category and name.
	 */
	public Ingredient getIngredient(){
		Ingredient ingredient = new Ingredient();
		ingredient.setCategory(this.getCategory());
		ingredient.setName(this.getName());
		return ingredient;
	}
	
	public String getQuantity() {
		return quantity;
	}
	
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	
	public int getGroupNumber() {
		return groupNumber;
	}
	
	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}
	
	public int getOrderInGroup() {
		return orderInGroup;
	}

	public void setOrderInGroup(int orderInGroup) {
		this.orderInGroup = orderInGroup;
	}

	/**
	 * Quantities stay text: a non-empty quant is appended after " + " to the current quantity
	 * rather than added numerically, so "2" and "1 kg" become "2 + 1 kg"; an empty or null quant
	 * changes nothing.
	 */
	public void sumQuantity(String quant){
		if(!TextUtils.isEmpty(quant)){
			String existing = CommonUtils.isNull(this.quantity, "");
			this.quantity = existing + " + " + quant;
		}
	}

	/** Parcelling part */
	
	public IngredientInGroup(Parcel in){
	    // Goes through readFromParcel, which reads the base Ingredient fields before this class's
	    // own.
	    readFromParcel(in);
	}
		
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first, then quantity, groupNumber and orderInGroup, in exactly the order
		// readFromParcel reads them back.
		super.writeToParcel(dest, flags);
		dest.writeString(quantity);
		dest.writeInt(groupNumber);
		dest.writeInt(orderInGroup);
	}
	
	@Override
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		quantity = source.readString();
		groupNumber = source.readInt();
		orderInGroup = source.readInt();
	}
	

	/**
	 * Parcelable requires this CREATOR; it rebuilds each item through the Parcel constructor.
	 */
	public static final Parcelable.Creator<IngredientInGroup> CREATOR
    	= new Parcelable.Creator<IngredientInGroup>() {
		
		public IngredientInGroup createFromParcel(Parcel in) {
			return new IngredientInGroup(in);
		}
	
		@Override
		public IngredientInGroup[] newArray(int size) {
			return new IngredientInGroup[size];
		}
	};	
	
	@Override
    public int describeContents(){
        return 0;
    }


		///////////////////////////////////////////////////////////////////////
	// Comparators ////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////

	/**
     * Comparator to sort by order
     */
    public static Comparator<IngredientInGroup> ComparatorOrderInGroupAsc = new Comparator<IngredientInGroup>() {

        @Override
        public int compare(IngredientInGroup lhs, IngredientInGroup rhs) {
            
        	//ascending order
        	return lhs.getOrderInGroup() - rhs.getOrderInGroup();
            
        }

    };
    
    /**
     * Comparator to sort by order
     */
    public static Comparator<IngredientInGroup> ComparatorOrderInGroupDesc = new Comparator<IngredientInGroup>() {

        @Override
        public int compare(IngredientInGroup lhs, IngredientInGroup rhs) {
            
        	//descending order
        	return rhs.getOrderInGroup() - lhs.getOrderInGroup();
            
        }

    };
    
    /**
     * Comparator to sort by category name
     */
    public static Comparator<IngredientInGroup> ComparatorCategoryNameAsc = new Comparator<IngredientInGroup>() {

        @Override
        public int compare(IngredientInGroup lhs, IngredientInGroup rhs) {
            
        	// Items whose category is null or has a null id sort after those with a category id;
        	// when both have ids, they are compared by category name; otherwise they count as
        	// equal.
        	IngredientCategory lcat = lhs.getCategory();
        	IngredientCategory rcat = rhs.getCategory();
        	
        	if(lcat != null && rcat != null && lcat.getId() != null && rcat.getId() != null) {
        		return lcat.getName().compareTo(rcat.getName());
        	}
        	else if((lcat != null && lcat.getId() != null) && (rcat == null || rcat.getId() == null)){
	        	//null moves to the end
	        	return -1;
	        } 
	        else if((lcat == null || lcat.getId() == null) && (rcat != null && rcat.getId() != null)){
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
