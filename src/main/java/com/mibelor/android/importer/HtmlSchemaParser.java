/*
 * Finds a recipe embedded in an HTML page as schema.org or data-vocabulary.org markup, in either
 * microdata (itemscope/itemprop) or RDFa (typeof/property) form, and turns it into the fields the
 * base parser asks for. init must run first: it picks one root element, stores it in
 * mRecipeElement, and only then hands over to super.init. Every parse method then searches inside
 * that element. Most fields try a list of attribute selectors and fall back to an attribute or to
 * visible text when the first choice is empty. Ingredients and instructions fall back to the whole
 * document when the root holds none, and the image falls back to the og:image meta tag.
 */
package com.mibelor.android.importer;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.RecipeIngredient;
import com.mibelor.android.entities.RecipeIngredientsGroup;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlSchemaParser extends RecipeWebPageParser {
    
    /**
     * Root element of the recipe markup chosen by init; it stays null until init finds one, and
     * the parse methods all read from it, so they depend on a successful init.
     */
    private Element mRecipeElement;

    public HtmlSchemaParser(Context context){
        super(context);
    }

    @Override
    protected String parseName() {
        // The comma list is one jsoup selector matching any of the microdata, schema.org RDFa and
        // data-vocabulary RDFa spellings of the name property.
        return getFirstInnerElementTextFromHtml(getContext(), mRecipeElement, "[itemprop=name], [property=name], [property=v:name]", Html.FROM_HTML_MODE_COMPACT);
    }

    @Override
    protected String parseCookingTime() {
        // The machine-readable value is tried first, as the content attribute and then a datetime
        // attribute; the datetime attribute is only checked on the microdata spelling.
        String cookingTime = getFirstInnerElementAttribute(mRecipeElement, "[itemprop=cookTime], [property=cookTime], [property=v:cookTime]", "content");
        if(TextUtils.isEmpty(cookingTime)){
            cookingTime = getFirstInnerElementAttribute(mRecipeElement, "[itemprop=cookTime]", "datetime");
        }
        // Whatever attribute value was found, such as content="PT45M", goes through
        // parseISO8601Duration; when that yields empty text, including when no attribute existed,
        // the element's visible text is returned as written instead.
        cookingTime = parseISO8601Duration(getContext(), cookingTime);
        if(TextUtils.isEmpty(cookingTime)){
            cookingTime = getFirstInnerElementText(mRecipeElement, "[itemprop=cookTime], [property=cookTime], [property=v:cookTime]");
        }
        return cookingTime;
    }

    @Override
    protected String parsePreparationTime() {
        // Same order as parseCookingTime: content attribute, then the microdata datetime
        // attribute, then visible text when the duration conversion yields nothing.
        String prepTime = getFirstInnerElementAttribute(mRecipeElement, "[itemprop=prepTime], [property=prepTime], [property=v:prepTime]", "content");
        if(TextUtils.isEmpty(prepTime)){
            prepTime = getFirstInnerElementAttribute(mRecipeElement, "[itemprop=prepTime]", "datetime");
        }
        prepTime = parseISO8601Duration(getContext(), prepTime);
        if(TextUtils.isEmpty(prepTime)){
            prepTime = getFirstInnerElementText(mRecipeElement, "[itemprop=prepTime], [property=prepTime], [property=v:prepTime]");
        }
        return prepTime;
    }

    @Override
    protected String parseServings() {
        // Unlike the time fields, visible text wins here and the content attribute is only the
        // fallback, so a yield element showing "4 people" with content="4" gives "4 people".
        String servings = getFirstInnerElementText(mRecipeElement, "[itemprop=recipeYield], [property=recipeYield], [itemprop=yield], [property=v:yield]");
        if(TextUtils.isEmpty(servings)){
            servings = getFirstInnerElementAttribute(mRecipeElement, "[itemprop=recipeYield], [property=recipeYield], [itemprop=yield], [property=v:yield]", "content");
        }
        return servings;
    }

    @Override
    protected String parseDescription() {
        // The description is read from the element's HTML in compact mode; an element with no
        // text, such as a meta tag, falls back to its content attribute.
        String description = getFirstInnerElementTextFromHtml(getContext(), mRecipeElement, "[itemprop=description], [property=description], [itemprop=summary], [property=v:summary]", Html.FROM_HTML_MODE_COMPACT);
        if(TextUtils.isEmpty(description)) {
            description = getFirstInnerElementAttribute(mRecipeElement, "[itemprop=description], [property=description], [itemprop=summary], [property=v:summary]", "content");
        }
        return description;
    }

    @Override
    protected String parseImageUrl() {
        // Only the src attribute of the image element is considered; an empty value or one that
        // fails isUrlAvailable is replaced by the page's og:image meta content, which is returned
        // without any reachability check.
        String imageUrl = getFirstInnerElementAttribute(mRecipeElement, "[itemprop=image], [property=image], [itemprop=photo], [rel=v:photo]", "src");
        if(TextUtils.isEmpty(imageUrl) || !isUrlAvailable(imageUrl)){
            imageUrl = getMetaPropertyContent(getDocument(), "og:image");
        }
        return imageUrl;
    }

    /**
     * Probes the address with a GET connection that waits up to 3.5 s to connect and 30 s per
     * read; a connect() that returns counts as available, and any exception leaves the result
     * false. A relative src such as "/img/a.jpg" makes new URL throw MalformedURLException, so it
     * counts as unavailable; on Android a call from the main thread also ends in an exception and
     * false.
     */
    private boolean isUrlAvailable(String url) {
        boolean isAvailable = false;
        HttpURLConnection urlConnection;
        try {
            URL myFileUrl = new URL(url);
            urlConnection = (HttpURLConnection) myFileUrl.openConnection();
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(3500);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            isAvailable = true;
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    @Override
    protected String parseCategory() {
        // Neither markup format is mapped to a category or a difficulty, so both of these methods
        // return null.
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
     * All ingredients go into one group flagged as default with group number 1, since the markup
     * gives no sub-group structure to map.
     */
    private ArrayList<RecipeIngredientsGroup> parseDefaultIngredientsGroup() {
        ArrayList<RecipeIngredientsGroup> groups = new ArrayList<>();
        RecipeIngredientsGroup defaultGroup = new RecipeIngredientsGroup();
        defaultGroup.setDefault(true);
        defaultGroup.setGroupNumber(1);
        final Elements ingredientsElements = findIngredientsElements();
        defaultGroup.setIngredientsList(getIngredientListFromElements(ingredientsElements), false);
        groups.add(defaultGroup);
        return groups;
    }

    /**
     * Each selector is tried alone and in order, and the first that matches anything wins, so a
     * page using both recipeIngredient and ingredients yields only the recipeIngredient elements.
     * When the root element has no match, the whole document is searched with the same order.
     */
    private Elements findIngredientsElements() {
        Elements ingredientsElements = selectInnerElements(mRecipeElement, new String[]{"[itemprop=recipeIngredient]", "[itemprop=ingredients]", "[property=recipeIngredient]",
                "[property=ingredients]", "[itemprop=ingredient]", "[rel=v:ingredient]"});
        if(ingredientsElements == null || ingredientsElements.size() == 0){
            ingredientsElements = selectDocumentElements(getDocument(), new String[]{"[itemprop=recipeIngredient]", "[itemprop=ingredients]", "[property=recipeIngredient]",
                    "[property=ingredients]", "[itemprop=ingredient]", "[rel=v:ingredient]"});
        }
        return ingredientsElements;
    }

    /**
     * Builds the list in page order from the ingredient elements. An element whose name comes out
     * empty is skipped, and a null element list gives an empty list.
     */
    private IngredientsList getIngredientListFromElements(Elements elements){
        IngredientsList list = new IngredientsList();
        if(elements != null){
            int orderInGroup = 0;
            for(Element el: elements){
                String name = getIngredientName(el);
                String quantity = getIngredientQty(el);
                if(!TextUtils.isEmpty(name)){
                    RecipeIngredient ingredient = new RecipeIngredient();
                    ingredient.setOrderInGroup(orderInGroup);
                    ingredient.setName(name);
                    ingredient.setQuantity(quantity);
                    // Lookup is by name, so a second "salt" line is not added again; its quantity
                    // is summed into the entry already in the list.
                    IngredientInGroup dbIngredient = list.getIngredient(ingredient.getName());
                    if(dbIngredient == null){
                        list.addIngredient(ingredient);
                    }else{
                        dbIngredient.sumQuantity(ingredient.getQuantity());
                    }
                }
                // Incremented outside the name check, so skipped elements still use up a position:
                // elements A, (empty), B get orders 0 and 2.
                orderInGroup++;
            }
        }
        return list;
    }

    /**
     * Data-vocabulary ingredients carry the name in a nested name element. Other forms use the
     * element's own text, read from HTML in compact mode, with its content attribute as the
     * fallback when that text is empty.
     */
    protected String getIngredientName(Element element) {
        String ingredientName = "";
        if(isDataVocabularyIngredient(element)){
            ingredientName = getFirstInnerElementText(element, "[itemprop=name], [property=v:name]");
        }else {
            // With at most two child elements, as in <li><span itemprop=ingredients>flour</span>
            // 200 g</li>, the li's content is read so words outside the tagged span are kept; a li
            // with three or more children is left alone and only the tagged element is read.
            Element ingredientElement = element;
            // a small <li> wrapper holds the whole ingredient line
            if(ingredientElement.parent() != null && ingredientElement.parent().tagName().toLowerCase().equals("li") && ingredientElement.parent().children().size() <= 2) {
                ingredientElement = ingredientElement.parent();
            }

            ingredientName = getElementTextFromHtml(getContext(), ingredientElement, Html.FROM_HTML_MODE_COMPACT);
            if(TextUtils.isEmpty(ingredientName) && ingredientElement.hasAttr("content") && ingredientElement.attr("content") != null){
                ingredientName = ingredientElement.attr("content").trim();
            }
        }
        return ingredientName;
    }

    /**
     * Only data-vocabulary ingredients have a separate amount element; for every other form the
     * quantity is the empty string and any amount stays inside the name text.
     */
    protected String getIngredientQty(Element element) {
        String ingredientQty = "";
        if(isDataVocabularyIngredient(element)){
            ingredientQty = getFirstInnerElementText(element, "[itemprop=amount], [property=v:amount]");
        }
        return ingredientQty;
    }

    /**
     * Recognises the two data-vocabulary ingredient forms. One is an RDFa element with
     * rel="v:ingredient" that contains, or is itself, a typeof="v:RecipeIngredient" element. The
     * other is a microdata itemscope whose itemtype is the http data-vocabulary RecipeIngredient
     * type, compared case-insensitively.
     */
    protected boolean isDataVocabularyIngredient(Element element){
        if(element.hasAttr("rel") && element.attr("rel").toLowerCase().equals("v:ingredient") &&
                element.select("[typeof=v:RecipeIngredient]").size() > 0){
            return true;

        }else if(element.hasAttr("itemscope") && element.hasAttr("itemtype") && element.attr("itemtype").toLowerCase().equals("http://data-vocabulary.org/recipeingredient")){
            return true;
        }
        return false;
    }

    @Override
    protected String parsePreparation() {
        // Steps are joined by blank lines and read in the legacy mode, unlike the compact mode used
        // for name and description.
        String description = getInnerElementsTextFromHtml(getContext(), mRecipeElement, new String[]{"[itemprop=recipeInstructions]", "[property=recipeInstructions]",
                "[itemprop=instructions]", "[property=v:instructions]"}, "\n\n", Html.FROM_HTML_MODE_LEGACY);
        // Falls back to the whole document when the recipe element holds no instructions; both
        // helpers return "" rather than null, which keeps the trim below from failing.
        if(TextUtils.isEmpty(description)){
            description = getDocumentElementsTextFromHtml(getContext(), getDocument(), new String[]{"[itemprop=recipeInstructions]", "[property=recipeInstructions]",
                    "[itemprop=instructions]", "[property=v:instructions]"}, "\n\n", Html.FROM_HTML_MODE_LEGACY);
        }
        return description.trim();
    }

    /**
     * Returns the matches of the first selector that finds anything, without merging results
     * across selectors, or null when none match.
     */
    private static Elements selectInnerElements(Element parentElement, String[] selectors){
        Elements elements = null;
        for(String selector: selectors){
            elements = parentElement.select(selector);
            if(elements != null && elements.size() > 0){
                return elements;
            }
        }
        return null;
    }

    /**
     * Document-wide counterpart of selectInnerElements, with the same first-match-wins order and
     * null result.
     */
    private static Elements selectDocumentElements(Document document, String[] selectors) {
        Elements elements = null;
        for(String selector: selectors){
            elements = document.select(selector);
            if(elements != null && elements.size() > 0){
                return elements;
            }
        }
        return null;
    }

    /**
     * Calls the single-selector overload for each selector in order and returns the first
     * non-empty text, so selectors are alternatives and are never joined. breakTag and flags are
     * passed through unchanged, and "" comes back when every selector yields nothing.
     */
    private static String getInnerElementsTextFromHtml(Context context, Element parentElement, String[] selectors, String breakTag, int flags){
        String text = "";
        for(String selector: selectors){
            text = getInnerElementsTextFromHtml(context, parentElement, selector, breakTag, flags);
            if(!TextUtils.isEmpty(text)){
                return text;
            }
        }
        return "";
    }

    /**
     * Same first-non-empty search as the element version, run against the whole document.
     */
    private static String getDocumentElementsTextFromHtml(Context context, Document document, String[] selectors, String breakTag, int flags){
        String text = "";
        for(String selector: selectors){
            text = getDocumentElementsTextFromHtml(context, document, selector, breakTag, flags);
            if(!TextUtils.isEmpty(text)){
                return text;
            }
        }
        return "";
    }

    /**
     * Tries four formats in a fixed order: schema.org microdata, schema.org RDFa, data-vocabulary
     * microdata, then data-vocabulary RDFa. It keeps the first root found, so a page carrying both
     * schema.org and data-vocabulary markup is read as schema.org. Returns -1 without calling
     * super.init when no root is found, otherwise whatever super.init returns.
     */
    @Override
    public int init(Document document, String pageUrl) {
        mRecipeElement = getMicrodataSchemaOrgRecipeElement(document);
        if(mRecipeElement == null){
            mRecipeElement = getRDFaSchemaOrgRecipeElement(document);
        }
        if(mRecipeElement == null){
            mRecipeElement = getMicrodataDataVocabularyRecipeElement(document);
        }
        if(mRecipeElement == null){
            mRecipeElement = getRDFaDataVocabularyRecipeElement(document);
        }

        if(mRecipeElement != null){
            return super.init(document, pageUrl);
        }else{
            return -1;
        }
    }

    /**
     * Returns the first itemscope element in document order whose itemtype is the schema.org
     * Recipe type, with http or https and an optional trailing slash, compared case-insensitively.
     * It returns null for a null document or no match.
     */
    private Element getMicrodataSchemaOrgRecipeElement(Document document){
        Element microData = null;
        if(document != null) {
            Elements microDataItems = document.select("[itemscope]");
            if(microDataItems != null && microDataItems.size() > 0){
                String itemType = "";
                for(Element element: microDataItems){
                    itemType = "";
                    if(element.hasAttr("itemtype")){
                        itemType = element.attr("itemtype");
                    }
                    if(itemType.toLowerCase().equals("http://schema.org/recipe") ||
                            itemType.toLowerCase().equals("http://schema.org/recipe/") ||
                            itemType.toLowerCase().equals("https://schema.org/recipe") ||
                            itemType.toLowerCase().equals("https://schema.org/recipe/")){
                        microData = element;
                        break;
                    }
                }
            }
        }
        return microData;
    }

    /**
     * Looks for typeof=Recipe elements whose vocab attribute names schema.org, again allowing http
     * or https and an optional trailing slash.
     */
    private Element getRDFaSchemaOrgRecipeElement(Document document){
        Element microData = null;
        if(document != null) {
            Elements microDataItems = document.select("[typeof=Recipe]");
            if(microDataItems != null && microDataItems.size() > 0){
                String vocab = "";
                for(Element element: microDataItems){
                    if(element.hasAttr("vocab")){
                        vocab = element.attr("vocab");
                    }
                    if(vocab.toLowerCase().equals("http://schema.org") ||
                            vocab.toLowerCase().equals("http://schema.org/") ||
                            vocab.toLowerCase().equals("https://schema.org") ||
                            vocab.toLowerCase().equals("https://schema.org/")){
                        microData = element;
                        break;
                    }
                }
            }
        }
        return microData;
    }

    /**
     * Same search as the schema.org microdata lookup, but for the data-vocabulary.org Recipe item
     * type.
     */
    private Element getMicrodataDataVocabularyRecipeElement(Document document){
        Element microData = null;
        if(document != null) {
            Elements microDataItems = document.select("[itemscope]");
            if(microDataItems != null && microDataItems.size() > 0){
                String itemType = "";
                for(Element element: microDataItems){
                    if(element.hasAttr("itemtype")){
                        itemType = element.attr("itemtype");
                    }
                    if(itemType.toLowerCase().equals("http://data-vocabulary.org/recipe") ||
                            itemType.toLowerCase().equals("http://data-vocabulary.org/recipe/") ||
                            itemType.toLowerCase().equals("https://data-vocabulary.org/recipe") ||
                            itemType.toLowerCase().equals("https://data-vocabulary.org/recipe/")){
                        microData = element;
                        break;
                    }
                }
            }
        }
        return microData;
    }

    /**
     * Finds a typeof=v:Recipe element whose xmlns:v prefix declaration is the data-vocabulary RDF
     * namespace, http or https, ending in '#'.
     */
    private Element getRDFaDataVocabularyRecipeElement(Document document){
        Element microData = null;
        if(document != null) {
            Elements microDataItems = document.select("[typeof=v:Recipe]");
            if(microDataItems != null && microDataItems.size() > 0){
                String vocabulary = "";
                for(Element element: microDataItems){
                    if(element.hasAttr("xmlns:v")){
                        vocabulary = element.attr("xmlns:v");
                    }
                    if(vocabulary.toLowerCase().equals("http://rdf.data-vocabulary.org/#") ||
                            vocabulary.toLowerCase().equals("https://rdf.data-vocabulary.org/#")){
                        microData = element;
                        break;
                    }
                }
            }
        }
        return microData;
    }

    /**
     * True only once init has found a root element; it is false before init and after an init that
     * found nothing.
     */
    @Override
    public boolean canParseHtmlDocument() {
        if(mRecipeElement != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Accepts any address; whether the page is usable is decided from its markup in init.
     */
    @Override
    public boolean canParseUrl(String pageUrl) {
        return true;
    }

}
