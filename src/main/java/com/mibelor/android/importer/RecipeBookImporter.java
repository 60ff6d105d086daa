/*
 * Routes recipe imports from a web address, recipe XML, an rcp file or an access token with
 * profile id, and shopping-list XML, to the matching parser, and returns the parsed entity. For
 * web addresses it keeps web-page parsers built once in the constructor. A URL is fetched once,
 * following its declared canonical link, and that document is offered in list order to each parser
 * that accepts the address, until one says it can parse the page. The other sources build a fresh
 * parser on each call.
 */
package com.mibelor.android.importer;

import android.content.Context;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.utils.RcpFile;

import java.util.ArrayList;

import org.jsoup.nodes.Document;

public class RecipeBookImporter {

    /**
     * Context handed to every parser this class constructs.
     */
    private Context mContext;

    /**
     * Web-page parsers in the order they are tried; filled once by the constructor and only read
     * afterwards.
     */
    private ArrayList<RecipeWebPageParser> mWebPageParsers;

    public RecipeBookImporter(Context context) {
        mContext = context;
        initRecipeWebPageParsers();
    }

    private void initRecipeWebPageParsers() {
        mWebPageParsers = new ArrayList<>();

        // Insertion order is the order parseRecipeFromUrl tries parsers, so HtmlSchemaParser wins
        // when both accept a page.
        HtmlSchemaParser htmlParser = new HtmlSchemaParser(mContext);
        mWebPageParsers.add(htmlParser);

        JsonSchemaOrgParser jsonParser = new JsonSchemaOrgParser(mContext);
        mWebPageParsers.add(jsonParser);
    }

    public Recipe parseRecipeFromUrl(String url) {
        ArrayList<RecipeWebPageParser> urlParsers = getUrlParsers(url);

        // The network fetch is skipped entirely when no parser claims the address.
        if (urlParsers.size() > 0) {
            // The page is downloaded once and shared by every candidate parser; it may be the
            // canonical page rather than url itself, and it is null if fetching failed.
            Document document = RecipeWebPageParser.getCanonicalDocumentFromUrl(url);

            for (RecipeWebPageParser parser : urlParsers) {
                // The base class's document overload of init returns 0, so this test only rejects
                // parsers whose subclass returns something else.
                int initParserResult = parser.init(document, url);
                if (initParserResult == 0) {
                    if (parser.canParseHtmlDocument()) {
                        // The first parser that recognises the page produces the result; later
                        // candidates are not tried.
                        return parser.parse();
                    }
                }
            }
        }

        // Null when url is null, no parser claims it, or none of the candidates can parse the
        // fetched document.
        return null;
    }

    /**
     * A null url yields an empty list, never null.
     */
    private ArrayList<RecipeWebPageParser> getUrlParsers(String url) {
        ArrayList<RecipeWebPageParser> parsers = new ArrayList<>();

        if (url != null) {
            for (RecipeWebPageParser parser : mWebPageParsers) {
                if (parser.canParseUrl(url)) {
                    parsers.add(parser);
                }
            }
        }

        return parsers;
    }

    /**
     * Same test as getUrlParsers but stops at the first match and fetches nothing.
     */
    public boolean hasRecipeParserForUrl(String url) {
        if (url != null) {
            for (RecipeWebPageParser parser : mWebPageParsers) {
                if (parser.canParseUrl(url)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Category, difficulty, favorite flag and rating are left unset by this overload.
     */
    public Recipe parseRecipeFromXml(String recipeXml) {
        return parseRecipeFromXml(recipeXml, false);
    }

    public Recipe parseRecipeFromXml(String recipeXml, boolean parseUserDependentProperties) {
        RecipeXmlParser recipeXmlParser = new RecipeXmlParser(mContext, recipeXml);
        recipeXmlParser.parseUserDependentProperties(parseUserDependentProperties);
        return recipeXmlParser.parse();
    }

    public Recipe parseRecipeFromFacebook(String accessToken, String profileId) {
        FacebookParser parser = new FacebookParser(mContext, accessToken, profileId);
        return parser.parse();
    }

    public Recipe parseRecipeFromRcpFile(RcpFile rcpFile) {
        RcpFileParser rcpFileParser = new RcpFileParser(mContext, rcpFile);
        // initParser runs before parse so the parser has its source ready.
        rcpFileParser.initParser();
        return rcpFileParser.parse();
    }

    public ShoppingList parseShoppingListFromXml(String shoppingListXml) {
        ShoppingListXmlParser shoppingListXmlParser = new ShoppingListXmlParser(mContext, shoppingListXml);
        return shoppingListXmlParser.parse();
    }
}
