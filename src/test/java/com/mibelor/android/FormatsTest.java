/*
 * Checks the app's file and transfer formats through round trips: recipes and shopping lists to
 * XML and back, and recipes into .rcp files with an image. It also reads hand-built backup
 * archives entry by entry, imports recipe pages from a local HTTP server, and parses a compressed
 * shared payload that carries an image. Each test starts from a fresh English seed with the
 * database open and writes its files into the app's external files folder, held in dir.
 */
package com.mibelor.android;

import static org.junit.Assert.*;

import android.app.Application;
import android.net.Uri;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.exporter.RecipeBookExporter;
import com.mibelor.android.importer.RecipeBookImporter;
import com.mibelor.android.utils.BackupEntry;
import com.mibelor.android.utils.BackupFile;
import com.mibelor.android.utils.BackupInputStream;
import com.mibelor.android.utils.RcpFile;
import com.sun.net.httpserver.HttpServer;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.ZipManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshDatabase();
        TestSupport.seed("en");
        RecipeBookDatabaseManager.getInstance().openDatabase();
        dir = app.getExternalFilesDir(null);
    }

    @After
    public void tearDown() {
        RecipeBookDatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Compares the scalar fields with the source recipe, then checks the group layout of the
     * sample recipe: two groups, the second named Sauce and holding Basil, and Flour at 500 g in
     * the first.
     */
    private static void assertSameRecipe(Recipe expected, Recipe actual) {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getRecipeCategory(), actual.getRecipeCategory());
        assertEquals(expected.getRecipeDifficulty(), actual.getRecipeDifficulty());
        assertEquals(expected.getPreparationTime(), actual.getPreparationTime());
        assertEquals(expected.getCookingTime(), actual.getCookingTime());
        assertEquals(expected.getServings(), actual.getServings());
        assertEquals(2, actual.getIngredientsGroupsCount());
        assertEquals("Sauce", actual.getRecipeIngredientsGroup(2).getGroupName());
        assertEquals("500 g", actual.getRecipeIngredientsGroup(1).getIngredientsList().getIngredient("Flour").getQuantity());
        assertNotNull(actual.getRecipeIngredientsGroup(2).getIngredientsList().getIngredient("Basil"));
    }

    @Test
    public void recipeXmlIsParsedBack() {
        Recipe recipe = TestSupport.sampleRecipe("Lasagne");
        Recipe back = new RecipeBookImporter(app).parseRecipeFromXml(recipe.toXml(), true);
        assertSameRecipe(recipe, back);
        assertEquals(recipe.getRecipeTxt(), back.getRecipeTxt());
    }

    private File image() throws Exception {
        File image = new File(dir, "picture.jpg");
        try (OutputStream out = new FileOutputStream(image)) {
            // Seven bytes are written, so the copy made in the rcp test must be 7 bytes long.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        return image;
    }

    @Test
    public void rcpFileHoldsTitleRecipeAndImage() throws Exception {
        Recipe recipe = TestSupport.sampleRecipe("Lasagne");
        recipe.setImageLink(image().getAbsolutePath());
        // Returns the path of the written file, which RcpFile then opens.
        String path = RecipeBookExporter.saveRecipeToRcpFile(recipe, app, dir.getAbsolutePath(), "lasagne");

        RcpFile rcp = new RcpFile(path);
        assertTrue(rcp.isValid());
        assertEquals("Lasagne", rcp.getRecipeTitle());
        assertSameRecipe(recipe, new RecipeBookImporter(app).parseRecipeFromXml(rcp.getRecipe(), true));
        File copy = new File(dir, "copy.jpg");
        // The image copied out of the .rcp file must keep all seven bytes.
        assertTrue(rcp.saveImageToFile(copy));
        assertEquals(7, copy.length());
        assertNotNull(new RecipeBookImporter(app).parseRecipeFromRcpFile(rcp).getImageLink());

        File notRecipe = new File(dir, "notes.rcp");
        // A plain text file with the .rcp extension is rejected, so validity does not come from
        // the name alone.
        CommonUtils.saveStringToFile("just text", dir.getAbsolutePath(), "notes.rcp");
        assertFalse(new RcpFile(notRecipe.getAbsolutePath()).isValid());
    }

    @Test
    public void exportsIntoAFolderThatIsNotThereGiveNoPath() {
        String missing = new File(dir, "missing").getAbsolutePath();
        // Each exporter returns null for a folder that does not exist.
        assertNull(RecipeBookExporter.saveRecipeToRcpFile(TestSupport.sampleRecipe("Soup"), app, missing, "soup"));
        assertNull(RecipeBookExporter.savePantryToXmlFile(app, missing, "pantry"));
        assertNull(RecipeBookExporter.saveRecipeCategoriesToXmlFile(app, missing, "categories"));
    }

    private static ShoppingList sampleList() {
        ShoppingList list = new ShoppingList();
        list.setName("Weekend");
        list.getShoppinglistIngredientsGroup(1).setGroupName("Market");
        ShoppingListIngredient tomato = new ShoppingListIngredient();
        tomato.setName("Tomato");
        tomato.setQuantity("6");
        // The tomato is marked bought so that the XML round trip can check that flag.
        tomato.setBought(true);
        list.getShoppinglistIngredientsGroup(1).addIngredient(tomato);
        return list;
    }

    @Test
    public void shoppingListXmlIsParsedBack() {
        ShoppingList back = new RecipeBookImporter(app).parseShoppingListFromXml(sampleList().toXml());
        assertEquals("Weekend", back.getName());
        assertEquals("Market", back.getShoppinglistIngredientsGroup(1).getGroupName());
        ShoppingListIngredient tomato = (ShoppingListIngredient) back.getShoppinglistIngredientsGroup(1).getIngredientsList().getIngredient("Tomato");
        assertEquals("6", tomato.getQuantity());
        assertTrue(tomato.isBought());
    }

    private String backup(String manifest) throws Exception {
        // Builds the archive by hand in a fixed entry order: manifest, two recipes, one shopping
        // list, pantry, then categories; readEntry is expected to return the entries in that
        // order.
        ZipManager zip = new ZipManager();
        String path = new File(dir, "test.bck").getAbsolutePath();
        ZipOutputStream out = zip.createZipOutputStream(new FileOutputStream(path));
        zip.addStringZipEntryToZip(manifest, "manifest.xml", out);
        for (String name : new String[] {"Lasagne", "Apple pie"}) {
            // Each recipe is first written to an .rcp file in dir, then added under recipes/.
            String rcp = RecipeBookExporter.saveRecipeToRcpFile(TestSupport.sampleRecipe(name), app, dir.getAbsolutePath(), name);
            zip.addZipEntryToZip(rcp, "recipes/" + name + ".rcp", out);
        }
        zip.addStringZipEntryToZip(sampleList().toXml(), "shoppingLists/shoppingList_1.xml", out);
        // The exporters write into dir and return the file path, which is added to the archive
        // under a fixed entry name.
        zip.addZipEntryToZip(RecipeBookExporter.savePantryToXmlFile(app, dir.getAbsolutePath(), "pantry.xml"), "pantry.xml", out);
        zip.addZipEntryToZip(RecipeBookExporter.saveRecipeCategoriesToXmlFile(app, dir.getAbsolutePath(), "cat.xml"), "recipeCategories.xml", out);
        // Closing the stream finishes the archive before it is read.
        out.close();
        return path;
    }

    @Test
    public void backupFileIsReadEntryByEntryAndValidated() throws Exception {
        String path = backup("<manifest><contenttype>" + BackupFile.BCK_FILE_CONTENT_TYPE
                + "</contenttype><recipesCount>2</recipesCount><shoppingListsCount>1</shoppingListsCount></manifest>");
        BackupInputStream in = new BackupInputStream(path, app);
        ArrayList<Integer> types = new ArrayList<>();
        ArrayList<String> recipes = new ArrayList<>();
        BackupEntry entry;
        // readEntry returns null once every entry has been read.
        while ((entry = in.readEntry()) != null) {
            types.add(entry.getType());
            // Type 3 is a recipe and type 4 a shopping list; types 1 and 2 carry strings, the
            // pantry containing Tomato and the categories containing Starters, and type 0 comes
            // first.
            if (entry.getType() == 3) recipes.add(((Recipe) entry.getData()).getName());
            if (entry.getType() == 4) assertEquals("Weekend", ((ShoppingList) entry.getData()).getName());
            if (entry.getType() == 1) assertTrue(((String) entry.getData()).contains("Tomato"));
            if (entry.getType() == 2) assertTrue(((String) entry.getData()).contains("Starters"));
        }
        assertEquals("[0, 3, 3, 4, 1, 2]", types.toString());
        assertEquals("[Lasagne, Apple pie]", recipes.toString());

        // BackupFile validates the manifest and reports the recipe count it declares.
        BackupFile file = new BackupFile(path);
        assertTrue(file.isValid());
        assertEquals(2, file.getManifestInfo().getRecipeCount());
    }

    @Test
    public void backupWithAManifestWithoutCountsIsInvalid() throws Exception {
        // A manifest with the right content type but no counts is invalid, and so is one with
        // every count but another content type.
        String path = backup("<manifest><contenttype>" + BackupFile.BCK_FILE_CONTENT_TYPE + "</contenttype></manifest>");
        assertFalse(new BackupFile(path).isValid());
        String other = backup("<manifest><contenttype>other</contenttype><recipesCount>2</recipesCount><shoppingListsCount>1</shoppingListsCount></manifest>");
        assertFalse(new BackupFile(other).isValid());
    }

    /**
     * A page that marks a recipe up as microdata: a name, a yield of 4, a cook time, two
     * ingredients and instructions.
     */
    private static final String MICRODATA = "<html><body><div itemscope itemtype=\"http://schema.org/Recipe\">"
            + "<h1 itemprop=\"name\">Pancakes</h1><span itemprop=\"recipeYield\">4</span>"
            + "<meta itemprop=\"cookTime\" content=\"PT10M\">"
            + "<ul><li itemprop=\"recipeIngredient\">200 g flour</li><li itemprop=\"recipeIngredient\">2 eggs</li></ul>"
            + "<div itemprop=\"recipeInstructions\">Mix and fry.</div></div></body></html>";

    /**
     * A page that embeds the recipe as JSON-LD with three ingredients and an image entry that each
     * test fills in.
     */
    private static final String JSON_LD = "<html><head><script type=\"application/ld+json\">"
            + "{\"@context\": \"https://schema.org\", \"@type\": \"Recipe\", \"name\": \"Risotto\", \"recipeYield\": \"2\","
            + "\"prepTime\": \"PT15M\", \"recipeIngredient\": [\"300 g rice\", \"1 onion\", \"butter\"],"
            + "\"image\": [\"IMAGE\"], \"recipeInstructions\": \"Toast the rice, add broth.\"}</script></head><body></body></html>";

    @Test
    public void webPagesAreImportedFromALocalServer() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File photo = new File(dir, "risotto.png");
        // A bundled drawable is copied into a file so that the image address points at real data.
        try (InputStream in = app.getResources().openRawResource(R.drawable.meal); FileOutputStream out = new FileOutputStream(photo)) {
            CommonUtils.copyStream(in, out);
        }
        TestSupport.serve(server, "/micro", MICRODATA);
        TestSupport.serve(server, "/json", JSON_LD.replace("IMAGE", Uri.fromFile(photo).toString()));
        // A page whose canonical address is given relative to it.
        TestSupport.serve(server, "/risotto", "<html><head><link rel=\"canonical\" href=\"/json\"></head><body></body></html>");
        // A page with no recipe data, for which the importer returns null.
        TestSupport.serve(server, "/none", "<html><body><p>No recipe here</p></body></html>");
        server.start();
        try {
            RecipeBookImporter importer = new RecipeBookImporter(app);
            Recipe pancakes = importer.parseRecipeFromUrl(base + "/micro");
            assertEquals("Pancakes", pancakes.getName());
            assertEquals("4", pancakes.getServings());
            assertEquals(2, pancakes.getRecipeIngredientsGroup(1).getIngredientsCount());
            // The import URL stored on the recipe is the address that was requested.
            assertEquals(base + "/micro", pancakes.getImportUrl());

            Recipe risotto = importer.parseRecipeFromUrl(base + "/risotto");
            assertEquals("Risotto", risotto.getName());
            // The image is saved to a non-empty local file.
            assertTrue(new File(risotto.getImageLink()).length() > 0);
            assertEquals(3, risotto.getRecipeIngredientsGroup(1).getIngredientsCount());
            assertTrue(risotto.getRecipeTxt().contains("Toast the rice"));

            assertNull(importer.parseRecipeFromUrl(base + "/none"));
        } finally {
            // Stopping in finally, with no delay, frees the port even when an assertion fails.
            server.stop(0);
        }
    }


    @Test
    public void facebookAppLinkPayloadIsParsed() {
        Recipe recipe = TestSupport.sampleRecipe("Shared pie");
        // The recipe XML goes through compression and back before parsing, so the parser receives
        // plain XML together with the image as Base64.
        String payload = CommonUtils.compressString(recipe.toXml());
        String image = android.util.Base64.encodeToString(new byte[] {1, 2, 3}, android.util.Base64.DEFAULT);
        Recipe back = new RecipeBookImporter(app).parseRecipeFromFacebook(CommonUtils.decompressString(payload), image);
        assertEquals("Shared pie", back.getName());
        assertEquals(2, back.getIngredientsGroupsCount());
        // The three decoded bytes are written into the recipe's image file.
        assertEquals(3, new File(back.getImageLink()).length());
    }
}
