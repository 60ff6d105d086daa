/*
 * Reads a recipe back from XML text through the DOM. The string is parsed once into a Document, at
 * construction or by initXmlParser, and each field hook then looks up elements by tag name in it.
 * Name and preparation come from the first title and preparation elements anywhere in the
 * document, other scalar fields from direct children of the first recipeinfo element, and
 * ingredient groups from every group element. A parse failure on the first load leaves the
 * document null, so parse returns null. No image is read.
 */
package com.mibelor.android.importer;

import android.content.Context;

import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeIngredient;
import com.mibelor.android.entities.RecipeIngredientsGroup;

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

public class RecipeXmlParser extends RecipeParser {

    /**
     * Null until initXmlParser succeeds; every field hook reads it.
     */
    Document mRecipeXmlDocument;

    private String mRecipeXml;

    /**
     * Built without XML, so initXmlParser must be called before parse.
     */
    public RecipeXmlParser(Context context) {
        super(context);
    }

    public RecipeXmlParser(Context context, String recipeXml) {
        super(context);
        initXmlParser(recipeXml);
    }

    public void initXmlParser(String recipeXml) {
        mRecipeXml = recipeXml;

        // getBytes encodes with the platform default charset before the DOM parser reads the
        // bytes.
        ByteArrayInputStream is = new ByteArrayInputStream(mRecipeXml.getBytes());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // On failure the error is printed and the field keeps its earlier value, which is null
            // on a first load.
            mRecipeXmlDocument = builder.parse(is);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * XML that could not be read gives no recipe.
     */
    @Override
    public Recipe parse() {
        return mRecipeXmlDocument != null ? super.parse() : null;
    }

    @Override
    protected boolean parseIsFavorite() {
        NodeList favoriteNodes = mRecipeXmlDocument.getElementsByTagName("isFavorite");

        if (favoriteNodes.getLength() > 0) {
            // Any text other than "true", ignoring case, gives false.
            return Boolean.parseBoolean(favoriteNodes.item(0).getTextContent());
        } else {
            return false;
        }
    }

    @Override
    protected Integer parseRating() {
        NodeList ratingNodes = mRecipeXmlDocument.getElementsByTagName("rating");

        if (ratingNodes.getLength() > 0) {
            // Text that is not an integer throws NumberFormatException, which parse does not
            // catch.
            return Integer.parseInt(ratingNodes.item(0).getTextContent());
        } else {
            return null;
        }
    }

    @Override
    protected String parseName() {
        // getElementsByTagName searches the whole document in document order, so the first title
        // anywhere is used; an empty string when there is none.
        NodeList nameNodes = mRecipeXmlDocument.getElementsByTagName("title");

        if (nameNodes.getLength() > 0) {
            return nameNodes.item(0).getTextContent();
        } else {
            return "";
        }
    }

    /**
     * Only direct element children of the first recipeinfo are examined, and the first with a
     * matching name wins; the node-type test skips text and whitespace nodes. E.g. recipeinfo
     * holding yield 4 gives "4" for "yield" and "" for "genre".
     */
    private String getRecipeInfo(String attribute) {
        NodeList infoNodes = mRecipeXmlDocument.getElementsByTagName("recipeinfo");

        if (infoNodes.getLength() > 0) {
            NodeList infoNodeChilds = infoNodes.item(0).getChildNodes();
            for (int j = 0; j < infoNodeChilds.getLength(); j++) {
                Node infoNode = infoNodeChilds.item(j);
                String nodeName = infoNode.getNodeName();
                if(infoNode.getNodeType() == Node.ELEMENT_NODE && nodeName.equals(attribute)) {
                    return infoNode.getTextContent();
                }
            }
        }

        return "";
    }

    @Override
    protected String parseCookingTime() {
        return getRecipeInfo("cookingtime");
    }

    @Override
    protected String parsePreparationTime() {
        return getRecipeInfo("preptime");
    }

    @Override
    protected String parseDifficulty() {
        // Returns the raw code string; RecipeParser.parse resolves it through RecipeManager only
        // when user-dependent parsing is on.
        return getRecipeInfo("effortCode");
    }

    @Override
    protected String parseServings() {
        return getRecipeInfo("yield");
    }

    @Override
    protected String parseCategory() {
        return getRecipeInfo("genre");
    }

    @Override
    protected String parseDescription() {
        return getRecipeInfo("blurb");
    }

    @Override
    protected ArrayList<RecipeIngredientsGroup> parseIngredients() {
        ArrayList<RecipeIngredientsGroup> recipeIngredientsGroups = new ArrayList<>();

        // Every group element counts, and each produces one group even if it has none of the known
        // children.
        NodeList ingredientGroupNodes = mRecipeXmlDocument.getElementsByTagName("group");

        for (int i = 0; i < ingredientGroupNodes.getLength(); i++) {
            Node ingredientGroupNode = ingredientGroupNodes.item(i);
            NodeList ingredientGroupChildNodes = ingredientGroupNode.getChildNodes();

            RecipeIngredientsGroup recipeIngredientsGroup = new RecipeIngredientsGroup();
            for (int j = 0; j < ingredientGroupChildNodes.getLength(); j++) {
                Node ingredientGroupChildNode = ingredientGroupChildNodes.item(j);

                if (ingredientGroupChildNode.getNodeName().equals("groupNumber")) {
                    // A groupNumber that is not an integer throws NumberFormatException.
                    recipeIngredientsGroup.setGroupNumber(Integer.parseInt(ingredientGroupChildNode.getTextContent()));
                }

                if (ingredientGroupChildNode.getNodeName().equals("groupName")) {
                    recipeIngredientsGroup.setGroupName(ingredientGroupChildNode.getTextContent());
                }

                if (ingredientGroupChildNode.getNodeName().equals("isDefault")) {
                    recipeIngredientsGroup.setDefault(Boolean.parseBoolean(ingredientGroupChildNode.getTextContent()));
                }

                if (ingredientGroupChildNode.getNodeName().equals("ingredientlist")) {
                    recipeIngredientsGroup.setIngredientsList(getIngredientsList(ingredientGroupChildNode), false);
                }
            }
            recipeIngredientsGroups.add(recipeIngredientsGroup);
        }

        return recipeIngredientsGroups;
    }

    /**
     * Each child of the ingredient list that has children becomes one ingredient; childless nodes
     * such as whitespace text between elements are skipped. E.g. an entry with fooditem salt and
     * quantity 1 tsp sets name and quantity and leaves orderInGroup unset.
     */
    private IngredientsList getIngredientsList(Node ingredientGroupChildNode) {
        IngredientsList ingredientsList = new IngredientsList();

        NodeList ingredientNodes = ingredientGroupChildNode.getChildNodes();

        for (int k = 0; k < ingredientNodes.getLength(); k++) {
            Node ingredientNode = ingredientNodes.item(k);

            NodeList elemNodes = ingredientNode.getChildNodes();

            if (elemNodes.getLength() > 0) {
                RecipeIngredient recipeIngredient = new RecipeIngredient();

                for (int l = 0; l < elemNodes.getLength(); l++) {
                    Node elemNode = elemNodes.item(l);

                    if (elemNode.getNodeName().equals("fooditem")) {
                        recipeIngredient.setName(elemNode.getTextContent());
                    }

                    if (elemNode.getNodeName().equals("quantity")) {
                        recipeIngredient.setQuantity(elemNode.getTextContent());
                    }

                    if (elemNode.getNodeName().equals("orderInGroup")) {
                        // A non-integer orderInGroup throws NumberFormatException.
                        recipeIngredient.setOrderInGroup(Integer.parseInt(elemNode.getTextContent()));
                    }
                }

                ingredientsList.addIngredient(recipeIngredient);
            }
        }

        return ingredientsList;
    }

    @Override
    protected String parsePreparation() {
        NodeList nameNodes = mRecipeXmlDocument.getElementsByTagName("preparation");

        if (nameNodes.getLength() > 0) {
            return nameNodes.item(0).getTextContent();
        } else {
            return "";
        }
    }

    @Override
    protected String parseSource() {
        // The source comes from recipeinfo rather than from any web address.
        return getRecipeInfo("source");
    }

    @Override
    protected String parseImageAndSaveToCache() {
        // Returns null, so recipes read from XML get no image link.
        return null;
    }

}
