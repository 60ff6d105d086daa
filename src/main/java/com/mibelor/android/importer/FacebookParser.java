package com.mibelor.android.importer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads a recipe shared through a Facebook app link: the recipe XML that the link carries, and
 * its picture as Base64 JPEG text, which is saved to a file in the cache.
 */
public class FacebookParser extends RecipeXmlParser {

    private String mRecipeImage;

    public FacebookParser(Context context, String recipeXml, String recipeImage) {
        super(context, recipeXml);
        mRecipeImage = recipeImage;
    }

    @Override
    protected String parseImageAndSaveToCache() {
        // With no picture text there is no image, and the path is null.
        if (TextUtils.isEmpty(mRecipeImage)) {
            return null;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException. It is caught below together with
            // file errors, and both give null.
            byte[] image = Base64.decode(mRecipeImage, Base64.DEFAULT);
            // Each call creates a new uniquely named file in the cache directory.
            File f = File.createTempFile("tmp", ".jpg", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(image);
            } finally {
                // The stream is closed even when the write fails.
                out.close();
            }
            return f.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
