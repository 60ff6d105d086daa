/*
 * Reads a recipe from a page's JSON-LD script blocks. init scans each application/ld+json script
 * and accepts the first that is a schema.org Recipe object, or an array containing one. It stores
 * that object in mJSONRecipeObject and then calls super.init. The parse methods read that object
 * through opt* getters, so absent keys give empty text or null instead of exceptions, and text is
 * passed through escapeHtmlText to turn embedded HTML into plain text. Instructions may be a plain
 * string, a list of strings, HowToStep objects, or HowToSection objects whose steps are nested one
 * level.
 */
package com.mibelor.android.importer;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.RecipeIngredient;
import com.mibelor.android.entities.RecipeIngredientsGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsonSchemaOrgParser extends RecipeWebPageParser {

    private final String HOW_TO_SECTION = "HowToSection";
    private final String HOW_TO_STEP = "HowToStep";

    /**
     * Recipe object chosen by init; parse methods use it without a null check, so they require
     * init to have reached super.init.
     */
    private JSONObject mJSONRecipeObject;

    public JsonSchemaOrgParser(Context context){
        super(context);
    }

    @Override
    protected String parseName() {
        String name = mJSONRecipeObject.optString("name");
        name = escapeHtmlText(getContext(), name, Html.FROM_HTML_MODE_COMPACT);
        return name;
    }

    @Override
    protected String parseCookingTime() {
        // A missing cookTime gives "" from optString, which is passed to parseISO8601Duration as
        // is; unlike the HTML parser there is no plain-text fallback.
        String cookingTime = mJSONRecipeObject.optString("cookTime");
        cookingTime = parseISO8601Duration(getContext(), cookingTime);
        return cookingTime;
    }

    @Override
    protected String parsePreparationTime() {
        String preparationTime = mJSONRecipeObject.optString("prepTime");
        preparationTime = parseISO8601Duration(getContext(), preparationTime);
        return preparationTime;
    }

    @Override
    protected String parseServings() {
        // recipeYield is returned as raw text, so a numeric value such as 4 comes back as "4".
        return mJSONRecipeObject.optString("recipeYield");
    }

    @Override
    protected String parseDescription() {
        String description = mJSONRecipeObject.optString("description");
        return escapeHtmlText(getContext(), description, Html.FROM_HTML_MODE_COMPACT);
    }

    @Override
    protected String parseImageUrl() {
        // Handles three shapes of the image property: an ImageObject with url or contentUrl, a
        // list whose first entry is used, and a plain address string.
        String imageURL = "";
        JSONObject imageObj = mJSONRecipeObject.optJSONObject("image");
        if(imageObj != null){
            imageURL = imageObj.optString("url");
            if(TextUtils.isEmpty(imageURL)){
                imageURL = imageObj.optString("contentUrl");
            }
        }
        // A list of addresses gives its first one.
        if(TextUtils.isEmpty(imageURL) && mJSONRecipeObject.optJSONArray("image") != null){
            imageURL = mJSONRecipeObject.optJSONArray("image").optString(0);
        }
        if(TextUtils.isEmpty(imageURL)){
            imageURL = mJSONRecipeObject.optString("image");
        }
        return imageURL;
    }

    /**
     * No category or difficulty is taken from the JSON, so both of these methods return null.
     */
    @Override
    protected String parseCategory() {
        return null;
    }

    @Override
    protected String parseDifficulty() {
        return null;
    }

    @Override
    protected ArrayList<RecipeIngredientsGroup> parseIngredients() {
        return parseDefaultIngredientsGroup();
    }

    /**
     * All ingredients go into a single default group numbered 1.
     */
    private ArrayList<RecipeIngredientsGroup> parseDefaultIngredientsGroup() {
        ArrayList<RecipeIngredientsGroup> groups = new ArrayList<>();
        RecipeIngredientsGroup defaultGroup = new RecipeIngredientsGroup();
        defaultGroup.setDefault(true);
        defaultGroup.setGroupNumber(1);
        defaultGroup.setIngredientsList(getIngredientListFromJSON(), false);
        groups.add(defaultGroup);
        return groups;
    }

    /**
     * Each recipeIngredient string becomes one ingredient whose whole line, e.g. "200 g flour", is
     * the name; no quantity is set here. Blank or whitespace-only entries are skipped, and
     * orderInGroup is the array index, so ["a", " ", "b"] gives orders 0 and 2. A missing or
     * non-array recipeIngredient gives an empty list.
     */
    private IngredientsList getIngredientListFromJSON(){
        IngredientsList list = new IngredientsList();
        JSONArray ingrArray = mJSONRecipeObject.optJSONArray("recipeIngredient");
        if(ingrArray != null){
            for(int i = 0; i < ingrArray.length(); i++){
                String name = ingrArray.optString(i);
                if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim())){
                    RecipeIngredient ingredient = new RecipeIngredient();
                    ingredient.setOrderInGroup(i);
                    ingredient.setName(escapeHtmlText(getContext(), name.trim(), Html.FROM_HTML_MODE_COMPACT));
                    // A name already in the list is merged into the existing entry through
                    // sumQuantity rather than added twice.
                    IngredientInGroup dbIngredient = list.getIngredient(ingredient.getName());
                    if(dbIngredient == null){
                        list.addIngredient(ingredient);
                    }else{
                        dbIngredient.sumQuantity(ingredient.getQuantity());
                    }
                }
            }
        }
        return list;
    }

    @Override
    protected String parsePreparation() {
        String instruction = "";
        // Each array entry is turned into text by its shape: a HowToSection gives its steps joined
        // by single newlines, a HowToStep gives its text, and anything else gives its string form.
        // Entries are then trimmed, converted from HTML in compact mode and joined with blank
        // lines, so ["Mix.", "Bake."] gives "Mix.\n\nBake.".
        JSONArray instructionsArray = mJSONRecipeObject.optJSONArray("recipeInstructions");
        if(instructionsArray != null){
            for(int i = 0; i < instructionsArray.length(); i++){
                JSONObject elementObj = instructionsArray.optJSONObject(i);
                String text = "";
                if(elementObj != null && isHowToSection(elementObj)){
                    text = getHowToSectionText(elementObj);
                }else if(elementObj != null && isHowToStep(elementObj)){
                    text = getHowToStepText(elementObj);
                }else{
                    text = instructionsArray.optString(i);
                }

                if(!TextUtils.isEmpty(text)){
                    text = text.trim();
                    text = escapeHtmlText(getContext(), text, Html.FROM_HTML_MODE_COMPACT);
                    instruction += text;
                    // No separator is appended after the entry at the last index.
                    if(i != instructionsArray.length() - 1 && !TextUtils.isEmpty(text)) {
                        instruction += "\n\n";
                    }
                }
            }
        }else{
            // When recipeInstructions is a single string it is trimmed and converted in legacy
            // mode rather than compact; an absent key returns "".
            instruction = mJSONRecipeObject.optString("recipeInstructions");
            if(!TextUtils.isEmpty(instruction)){
                instruction = instruction.trim();
                instruction = escapeHtmlText(getContext(), instruction, Html.FROM_HTML_MODE_LEGACY);
            }
        }
        return instruction;
    }

    /**
     * Joins the section's itemListElement entries with single newlines: HowToStep objects give
     * their step text and other entries their string form. Each piece is trimmed and
     * HTML-converted here, and the caller converts the joined text again.
     */
    private String getHowToSectionText(JSONObject elementObj) {
        String sectionText = "";
        JSONArray stepsArr = elementObj.optJSONArray("itemListElement");
        if(stepsArr != null){
            for(int i = 0; i < stepsArr.length(); i++){
                JSONObject step = stepsArr.optJSONObject(i);
                String text;
                if(isHowToStep(step)){
                    text = getHowToStepText(step);
                }else{
                    text = stepsArr.optString(i);
                }

                if(!TextUtils.isEmpty(text)){
                    text = text.trim();
                    String escapedText = escapeHtmlText(getContext(), text, Html.FROM_HTML_MODE_COMPACT);
                    sectionText += escapedText;
                    if(i != stepsArr.length() - 1 && !TextUtils.isEmpty(escapedText)) {
                        sectionText += "\n";
                    }
                }
            }
        }
      return sectionText;
    }

    /**
     * Prefers the step's own text. A step with no text but a nested itemListElement is flattened
     * through getItemListElementText, and a step with neither gives "".
     */
    private String getHowToStepText(JSONObject stepObj) {
        String stepText = "";
        if(stepObj.has("text")){
            stepText = stepObj.optString("text");
        }else if(stepObj.has("itemListElement")){
            stepText = getItemListElementText(stepObj);
        }
        return stepText;
    }

    /**
     * Same joining as a section's steps, one level deeper: entries with a text key give that text
     * and others their string form, each trimmed, converted and separated by a single newline.
     */
    private String getItemListElementText(JSONObject stepObj) {
        String stepText = "";
        JSONArray stepsArr = stepObj.optJSONArray("itemListElement");
        if(stepsArr != null){
            for(int i = 0; i < stepsArr.length(); i++){
                JSONObject stepObject = stepsArr.optJSONObject(i);
                String text = "";
                if(stepObject != null && stepObject.has("text")){
                    text = stepObject.optString("text");

                } else{
                    text = stepsArr.optString(i);
                }
                if(!TextUtils.isEmpty(text)){
                    text = text.trim();
                    String escapedText = escapeHtmlText(getContext(), text, Html.FROM_HTML_MODE_COMPACT);
                    stepText += escapedText;
                    if(i != stepsArr.length() - 1 && !TextUtils.isEmpty(escapedText)) {
                        stepText += "\n";
                    }
                }
            }
        }
        return stepText;
    }

    /**
     * Only the first script block that yields a Recipe is used. A block that is not a JSON object
     * is retried as an array, and JSON that fails to parse only prints the exception before the
     * loop moves to the next block. Returns -1 when no block holds a Recipe.
     */
    @Override
    public int init(Document doc, String pageUrl) {
        if (doc != null){
            Elements jsonElements = doc.select("script[type=application/ld+json]");
            if(jsonElements != null && jsonElements.size() > 0){
                for(Element el: jsonElements){
                    if(el.html() != null){
                        String htmlJSON = el.html();
                            mJSONRecipeObject = getRecipeObjectFromJsonObject(htmlJSON);
                            if(mJSONRecipeObject == null){
                                mJSONRecipeObject = getRecipeObjectFromJsonArray(htmlJSON);
                        }
                        if(mJSONRecipeObject != null){
                            return super.init(doc, pageUrl);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Parses the text as one JSON object and keeps it only when it is a schema.org Recipe; a parse
     * error is printed and gives null.
     */
    private JSONObject getRecipeObjectFromJsonObject(String htmlJSON){
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(htmlJSON);
            if(!isValidJSONRecipeObject(jsonObj)){
                jsonObj = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Returns the first array element that is a schema.org Recipe object, skipping non-object
     * elements and other types; null comes back when none match or the text is not an array.
     */
    private JSONObject getRecipeObjectFromJsonArray(String htmlJSON){
        JSONObject jsonObj = null;
        try {
            JSONArray jsonArray = new JSONArray(htmlJSON);
            for(int i = 0; i < jsonArray.length(); i++){
                jsonObj = jsonArray.optJSONObject(i);
                if(jsonObj != null && isValidJSONRecipeObject(jsonObj)){
                    break;
                }else{
                    jsonObj = null;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    private boolean isValidJSONRecipeObject(JSONObject recipeObj){
        boolean valid = false;
        String context = recipeObj.optString("@context");
        String type = recipeObj.optString("@type");
        if(!TextUtils.isEmpty(context) && !TextUtils.isEmpty(type) && context.trim().matches("https?://schema\\.org.*") &&
                type.trim().toLowerCase().equals("recipe")){
            valid = true;
        }
        return valid;
    }

    private String getOptType(JSONObject stepObject) {
        return stepObject.optString("@type");
    }

    boolean isHowToSection(JSONObject stepObject) {
        if (stepObject == null) {
            return false;
        }
        final String TYPE = getOptType(stepObject).trim().toLowerCase();
        return TYPE.equals(HOW_TO_SECTION.toLowerCase());
    }

    /**
     * Same null-safe, case-insensitive check against HowToStep.
     */
    boolean isHowToStep(JSONObject stepObject) {
        if (stepObject == null) {
            return false;
        }
        final String TYPE = getOptType(stepObject).trim().toLowerCase();
        return TYPE.equals(HOW_TO_STEP.toLowerCase());
    }

    /**
     * True only when init stored an object, and that object is checked again against the Recipe
     * rules here.
     */
    @Override
    public boolean canParseHtmlDocument() {
        if(mJSONRecipeObject != null && isValidJSONRecipeObject(mJSONRecipeObject)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Any address is accepted; the decision is made from the page's JSON-LD in init.
     */
    @Override
    public boolean canParseUrl(String pageUrl) {
        return true;
    }
}
