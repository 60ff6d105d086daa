/*
 * Turns a shopping-list XML string into a ShoppingList. initXmlParser, which the two-argument
 * constructor calls, builds a DOM document. parse then reads the list name and every group with
 * its ingredients from that document. A parsing error is printed and leaves the document
 * unassigned, so parse returns null; with the one-argument constructor, initXmlParser must run
 * before parse. All results go into the one ShoppingList held by the instance, so a repeated parse
 * overwrites the name and groups of the object that getShoppingList returns.
 */
package com.mibelor.android.importer;

import android.content.Context;

import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.entities.ShoppingListIngredientsGroup;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ShoppingListXmlParser {

	/**
	 * Created with the instance, so getShoppingList returns an empty list until parse has run.
	 */
	private ShoppingList mShoppingList = new ShoppingList();
	protected Context mContext;
	private String mShoppingListXml;
	
	Document mShoppingListXmlDocument;
	
	public ShoppingListXmlParser(Context context, String shoppingListXml) {
		this.mContext = context;
		initXmlParser(shoppingListXml);
				
	}
	
	public ShoppingListXmlParser(Context context) {
		this.mContext = context;
	}
	
	
	public void initXmlParser(String shoppingListXml){
		
		this.mShoppingListXml = shoppingListXml;
	
		ByteArrayInputStream inputStream = new ByteArrayInputStream(mShoppingListXml.getBytes());
		
		DocumentBuilderFactory builderFactory = null; 
		try {
			builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// Only reached when parsing succeeds; if any of the caught exceptions is thrown, the
			// field keeps its previous value.
			mShoppingListXmlDocument = builder.parse(inputStream);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}		
	}
	
	public ShoppingList parse(){
		// XML that could not be read gives no list.
		if (mShoppingListXmlDocument == null)
			return null;
		
		String name = parseName();
		mShoppingList.setName(name);
		
		ArrayList<ShoppingListIngredientsGroup> groups = parseIngredients();
		mShoppingList.setIngredientsGroups(groups);
		
		return mShoppingList;
	}
	
	/**
	 * Returns the same object that parse fills in, not a copy.
	 */
	public ShoppingList getShoppingList (){
		return mShoppingList;
	}
	
	protected String parseName() {
		
			// the document is null when the XML could not be parsed
			if (mShoppingListXmlDocument == null) return "";
			// getElementsByTagName searches the whole tree in document order, so the first name
			// element anywhere in the document wins, not only a direct child of the root.
			NodeList nameNodes = mShoppingListXmlDocument.getElementsByTagName("name");
			if (nameNodes.getLength() > 0) return nameNodes.item(0).getTextContent();
			else return "";
	
	}
	
	protected ArrayList<ShoppingListIngredientsGroup> parseIngredients() {
	
		ArrayList<ShoppingListIngredientsGroup> groups = new ArrayList<ShoppingListIngredientsGroup>();
	
		if (this.mShoppingListXmlDocument != null) {

			// Every element named group, at any depth, becomes one group, in document order.
			NodeList ingredientsGroupNodes = mShoppingListXmlDocument.getElementsByTagName("group");
			
			for(int i = 0; i < ingredientsGroupNodes.getLength(); i++) {
				Node groupNode = ingredientsGroupNodes.item(i);
				
				NodeList groupChildNodes = groupNode.getChildNodes();
				
				ShoppingListIngredientsGroup group = new ShoppingListIngredientsGroup();
				
				// Children are matched by node name. Text and whitespace nodes match none of the
				// names and are ignored, and a repeated child overwrites the earlier value.
				for(int j = 0; j < groupChildNodes.getLength(); j++) {
					
					Node child = groupChildNodes.item(j);
				
					if(child.getNodeName().equals("groupNumber")){
						String groupNumberStr = child.getTextContent();
						// The text must be a bare integer; surrounding whitespace or any other
						// text throws NumberFormatException out of parse.
						int groupNumber = Integer.parseInt(groupNumberStr);
						group.setGroupNumber(groupNumber);
					}
					
					if(child.getNodeName().equals("groupName")){
						String groupName = child.getTextContent();
						group.setGroupName(groupName);
					}
					
					if(child.getNodeName().equals("isDefault")){
						String isDefaultStr = child.getTextContent();
						// parseBoolean gives true only for "true" in any letter case; anything
						// else, including empty text, gives false.
						boolean isDefaultBool = Boolean.parseBoolean(isDefaultStr);
						group.setDefault(isDefaultBool);
					}
					
					if(child.getNodeName().equals("ingredientlist")){
						IngredientsList ingredientList = getIngredientsList(child);
						group.setIngredientsList(ingredientList, false);
						
					}
					
				}
				
				groups.add(group);
				
			}
		}
	
		return groups;
	}

	/**
	 * Builds one ingredient for each child of the ingredientlist node that has child nodes of its
	 * own, reading the ingredient's fields from those grandchildren by name.
	 */
	private IngredientsList getIngredientsList(Node ingredientListNode) {
		IngredientsList ingredientsList = new IngredientsList();
		
		NodeList ingredientsNodeList = ingredientListNode.getChildNodes();
		
		for (int i=0; i<ingredientsNodeList.getLength(); i++){
			
			
			NodeList ingredientNode = ingredientsNodeList.item(i).getChildNodes();
			
			// Text nodes, such as the whitespace between elements, have no children and are
			// skipped here; so is an element with no children.
			if (ingredientNode.getLength()<=0) continue;
			
			ShoppingListIngredient ingredient = new ShoppingListIngredient();
			
			for (int j=0; j<ingredientNode.getLength(); j++){
				
				Node child = ingredientNode.item(j);
				
			
				if ( child.getNodeName().equals("fooditem")){ //el nombre del ingrediente
					ingredient.setName(child.getTextContent());
				}
				if ( child.getNodeName().equals("quantity")){
					ingredient.setQuantity(child.getTextContent());
				}
				if ( child.getNodeName().equals("orderInGroup")){
					// Follows the same integer rule as groupNumber: non-numeric text throws out of
					// parse.
					ingredient.setOrderInGroup(Integer.parseInt(child.getTextContent()));
				}
				if ( child.getNodeName().equals("bought")){
					ingredient.setBought(Boolean.parseBoolean(child.getTextContent()));
				}
						
			}
			
			// Added even when none of the known child names matched, which leaves an ingredient
			// with default values.
			ingredientsList.addIngredient(ingredient);
			
		}
		
		return ingredientsList;

	}
}
