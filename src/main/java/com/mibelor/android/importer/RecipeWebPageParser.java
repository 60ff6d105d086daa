/*
 * Base for parsers that read a recipe from a jsoup HTML document. It fetches pages, remembers the
 * page and its address, and supplies static helpers that take the first match, or join all
 * matches, of a CSS query and turn element HTML into plain text. Subclasses decide with
 * canParseUrl which addresses they accept and with canParseHtmlDocument whether a loaded page
 * holds a recipe; one init overload must run before parse so the document and address are set. The
 * image hook stores a cropped copy in the app cache, and ISO 8601 durations become localized text.
 */
package com.mibelor.android.importer;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.mibelor.android.R;
import com.pixplicity.htmlcompat.HtmlCompat;
import com.vm.common.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class RecipeWebPageParser extends RecipeParser {

    /**
     * Null until init succeeds; getDocumentElements relies on it being set.
     */
    private Document mDocument;

    /**
     * Address given to init, returned as the recipe source.
     */
    private String mUrl;

    public RecipeWebPageParser(Context context) {
        super(context);
    }

    public Document getDocument() {
        return mDocument;
    }

    public abstract boolean canParseUrl(String url);
    public abstract boolean canParseHtmlDocument();

    /**
     * Returns null when either request throws IOException; the error is printed, not rethrown.
     */
    public static Document getCanonicalDocumentFromUrl(String url) {
        Document doc = null;
        try {
            doc = Jsoup.connect(url)
                    .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
                    .get();

            // load the canonical url instead if the page declares a different one; a relative
            // link is resolved against the page's address
            String canonicalUrl = getFirstInnerElementAttribute(doc.getAllElements(), "link[rel=canonical]", "abs:href");
            // Empty means the page declares no canonical link, and an equal address skips a second
            // request; e.g. a page fetched with an extra query string whose canonical link is the
            // bare address is loaded twice, the second time without the query.
            if (!TextUtils.isEmpty(canonicalUrl) && !canonicalUrl.equals(url)) {
                doc = Jsoup.connect(canonicalUrl)
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0")
                        .get();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Fetches url itself without following canonical links; on IOException it returns -1 and
     * leaves the previous document and url in place, otherwise 0.
     */
    public int init(String url) {
        try {
            mDocument = Jsoup.connect(url).get();
            mUrl = url;
        } catch (IOException e) {
            return -1;
        }

        return 0;
    }

    /**
     * Takes an already fetched document as is, without checking it, so it may be null.
     */
    public int init(Document document, String url) {
        mDocument = document;
        mUrl = url;

        return 0;
    }

    protected abstract String parseImageUrl();

    @Override
    protected String parseImageAndSaveToCache() {
        String imageUrl = parseImageUrl();

        // Each call reuses this one fixed name, so the cache holds only the latest web image.
        final String TEMP_RECIPE_IMAGE_FILENAME = "tmp_web_recipe_image.jpg";
        String filepath = getContext().getCacheDir() + File.separator + TEMP_RECIPE_IMAGE_FILENAME;
        File savedFile = new File(filepath);
        try {
            // createNewFile returning false for an existing file is ignored, so the old file is
            // reused; only an IOException aborts with null.
            savedFile.createNewFile();
        } catch (IOException e) {
            return null;
        }
        // Passing false as ownerOnly makes the file readable by everyone, not just the owner.
        savedFile.setReadable(true, false);

        // save cropped image to file
        try {
            // The path is returned only after saving succeeds; an IOException gives null.
            CommonUtils.saveCroppedImage(imageUrl, savedFile, 800, 600, 80);
            return filepath;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected String parseSource() {
        return mUrl;
    }

    /**
     * Never null: no match gives an empty string, otherwise the whitespace-normalised text of the
     * first match.
     */
    protected static String getFirstDocumentElementText(Document document, String cssQuery) {
        Elements nameElements = document.select(cssQuery);
        return (nameElements != null && nameElements.first() != null)
                ? CommonUtils.isNull(nameElements.first().text(), "") : "";
    }

    /**
     * The first match's inner HTML goes through Html.fromHtml, so tags and entities become plain
     * text before trimming.
     */
    protected static String getFirstDocumentElementTextFromHtml(Document document, String cssQuery) {
        Elements nameElements = document.select(cssQuery);

        if (nameElements != null && nameElements.first() != null) {
            String nameHtml = CommonUtils.isNull(nameElements.first().html(), "");
            Spanned nameSpan = Html.fromHtml(nameHtml);

            if (nameSpan != null && nameSpan.toString() != null) {
                return nameSpan.toString().trim();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * A null document, no match, or a first match lacking the attribute all give an empty string.
     */
    protected static String getFirstDocumentElementAttribute(Document document, String cssQuery, String atributeName) {
        Elements nameElements = null;
        if (document != null) {
            nameElements = document.select(cssQuery);
            return ((nameElements != null && nameElements.first() != null) && nameElements.first().hasAttr(atributeName))
                    ? CommonUtils.isNull(nameElements.first().attr(atributeName), "") : "";
        } else {
            return "";
        }

    }

    protected static String getDocumentElementsTextFromHtml(Context context, Document document, String cssQuery, String separator, int flags) {
        // A document is an element, so its matches are joined as any element's are.
        return getInnerElementsTextFromHtml(context, document, cssQuery, separator, flags);
    }

    protected static String getFirstInnerElementText(Elements elements, String cssQuery) {
        if (elements != null) {
            Elements innerElements = elements.select(cssQuery);
            return (innerElements != null && innerElements.first() != null)
                    ? CommonUtils.isNull(innerElements.first().text(), "") : "";
        } else {
            return "";
        }
    }

    /**
     * Exceptions thrown by select or the conversion are printed and give an empty string.
     */
    protected static String getFirstInnerElementTextFromHtml(Context context, Elements elements, String cssQuery, int flags) {
        if (elements != null) {
            try {
                Elements innerElements = elements.select(cssQuery);

                if (innerElements != null && innerElements.first() != null) {
                    return getElementTextFromHtml(context, innerElements.first(), flags);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Same as the Elements overload, but searches only below the one element; null gives an empty
     * string.
     */
    protected static String getFirstInnerElementText(Element element, String cssQuery) {
        if (element != null) {
            Elements innerElements = element.select(cssQuery);
            return (innerElements != null && innerElements.first() != null)
                    ? CommonUtils.isNull(innerElements.first().text(), "") : "";
        }

        return "";
    }

    protected static String getFirstInnerElementTextFromHtml(Context context, Element element, String cssQuery, int flags) {
        if (element != null) {
            try {
                Elements innerElements = element.select(cssQuery);

                if (innerElements != null && innerElements.first() != null) {
                    return getElementTextFromHtml(context, innerElements.first(), flags);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * A null element, no match, or a missing attribute all give an empty string.
     */
    protected static String getFirstInnerElementAttribute(Element element, String cssQuery, String attributeName) {
        if (element != null) {

            Elements nameElements = element.select(cssQuery);
            return (nameElements != null && nameElements.first() != null && nameElements.first().hasAttr(attributeName))
                    ? CommonUtils.isNull(nameElements.first().attr(attributeName), "") : "";
        } else {
            return "";
        }
    }

    protected static String getFirstInnerElementAttribute(Elements elements, String cssQuery, String attributeName) {
        if (elements != null) {
            Elements nameElements = elements.select(cssQuery);
            return (nameElements != null && nameElements.first() != null && nameElements.first().hasAttr(attributeName))
                    ? CommonUtils.isNull(nameElements.first().attr(attributeName), "") : "";
        }
        return "";
    }

    /**
     * No null check: init must have set the document first.
     */
    protected Elements getDocumentElements(String cssQuery) {
        return mDocument.select(cssQuery);
    }

    /**
     * Null in gives null out, so callers must check the result.
     */
    protected static Elements getInnerElements(Elements elements, String cssQuery) {
        if (elements != null) {
            return elements.select(cssQuery);
        } else {
            return null;
        }
    }

    protected static Elements getInnerElements(Element element, String cssQuery) {
        if (element != null) {
            return element.select(cssQuery);
        } else {
            return null;
        }
    }

    /**
     * E.g. matches whose texts are "a", "" and " b " with separator ", " give "a, b": empty texts
     * are skipped and each kept text is trimmed. A null element throws inside the try and also
     * yields "".
     */
    protected static String getInnerElementsTextFromHtml(Context context, Element element, String cssQuery, String separator, int flags) {
        String result = "";

        try {
            Elements elements = element.select(cssQuery);

            if (elements != null && elements.size() > 0) {
                for (Element innerelement : elements) {
                    String ingredientText = getElementTextFromHtml(context, innerelement, flags);
                    if (!TextUtils.isEmpty(ingredientText)) {
                        // add separator between ingredients text, before each text but
                        // the first, so none is left after the last one
                        if (!TextUtils.isEmpty(result)) {
                            result += separator;
                        }
                        result += ingredientText.trim();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected static String getElementTextFromHtml(Context context, Element element, int flags) {
        // take clone of element because we do not want to modify whole web page
        Element clonedElement = element.clone();

        // Images, scripts and styles are removed so their markup and code never reach the text.
        clonedElement.select("img").remove();
        clonedElement.select("script").remove();
        clonedElement.select("style").remove();

        if (clonedElement.html() != null) {
            String html = clonedElement.html();
            Spanned textSpanned = null;

            // Html.fromHtml with a flags argument exists only from API 24 (N); older devices use
            // HtmlCompat with the same flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textSpanned = Html.fromHtml(html, flags);
            } else {
                textSpanned = HtmlCompat.fromHtml(context, html, flags);
            }

            // Text that is only whitespace trims down to an empty string.
            if (textSpanned != null && !TextUtils.isEmpty(textSpanned.toString())) {
                return textSpanned.toString().trim();
            }
        }

        return "";
    }

    /**
     * Like getInnerElementsTextFromHtml but uses jsoup's normalised text() with no exception
     * handling, so a null element throws to the caller.
     */
    protected static String getInnerElementsText(Element element, String cssQuery, String separator) {
        String result = "";

        Elements elements = element.select(cssQuery);
        if (elements != null && elements.size() > 0) {
            for (Element innerelement : elements) {
                if (innerelement.text() != null) {
                    String ingredientText = CommonUtils.isNull(innerelement.text(), "");

                    if (!TextUtils.isEmpty(ingredientText)) {
                        // add separator between ingredients text, before each text but
                        // the first, so none is left after the last one
                        if (!TextUtils.isEmpty(result)) {
                            result += separator;
                        }
                        result += ingredientText.trim();
                    }
                }
            }
        }

        return result;
    }


    /**
     * Reads the content attribute of the first meta tag whose property attribute equals
     * propertyName; empty string when no tag matches.
     */
    protected static String getMetaPropertyContent(Document document, String propertyName) {
        Elements ogTitleElements = document.select("meta[property=" + propertyName + "]");
        return (ogTitleElements != null && ogTitleElements.first() != null)
                ? CommonUtils.isNull(ogTitleElements.first().attr("content"), "") : "";
    }

    /**
     * Each line break becomes a br tag so it survives the HTML conversion; CRLF is replaced first
     * so no stray carriage return is left before a break.
     */
    protected static String escapeHtmlText(Context context, String rawText, int flags) {
        Spanned textSpanned = null;

        try {
            String html = rawText.replace("\r\n", "<br />").replace("\n", "<br />");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textSpanned = Html.fromHtml(html, flags);
            } else {
                textSpanned = HtmlCompat.fromHtml(context, html, flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to the raw input when the conversion throws or gives empty text; a null
        // rawText throws inside the try and is returned as null.
        if (textSpanned != null && !TextUtils.isEmpty(textSpanned.toString())) {
            return textSpanned.toString().trim();
        } else {
            return rawText;
        }
    }

    /**
     * Only hours, minutes and seconds are printed, zero fields are dropped, and a value of 1 takes
     * the singular string; e.g. PT1H30M gives "1 " plus the hour string, a space, then "30 " plus
     * the minutes string. Empty or unparsable input gives "".
     */
    protected static String parseISO8601Duration(Context context, String durationISO8601) {
        String durationText = "";

        if (!TextUtils.isEmpty(durationISO8601)) {
            try {
                Period period = Period.parse(durationISO8601);
                PeriodFormatterBuilder builder = new PeriodFormatterBuilder()
                        .printZeroNever()
                        .appendHours().appendSuffix(" " + context.getString(R.string.hour), " " + context.getString(R.string.hours))
                        .appendSeparator(" ")
                        .appendMinutes().appendSuffix(" " + context.getString(R.string.minute), " " + context.getString(R.string.minutes))
                        .appendSeparator(" ")
                        .appendSeconds().appendSuffix(" " + context.getString(R.string.second), " " + context.getString(R.string.seconds));

                PeriodFormatter formatter = builder.toFormatter();
                durationText = period.toString(formatter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return durationText;
    }
}
