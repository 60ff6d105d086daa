/*
 * Feeds a recipe stored in an RcpFile to the XML recipe parser: initParser passes the file's
 * recipe to initXmlParser, and the image is written to a new temporary .jpg in the app cache,
 * returning its absolute path, or null when saving fails.
 */
package com.mibelor.android.importer;

import android.content.Context;

import com.mibelor.android.utils.RcpFile;

import java.io.File;
import java.io.IOException;

public class RcpFileParser extends RecipeXmlParser {

    private RcpFile file;

    public RcpFileParser(Context context, RcpFile file){
        super(context);
        this.file = file;
    }

    public void initParser(){
        initXmlParser(file.getRecipe());
    }

    @Override
    protected String parseImageAndSaveToCache(){
        String imagePath = null;
        File f = null;
        try {
            f = File.createTempFile("tmp", ".jpg", getContext().getCacheDir());
            if(file.saveImageToFile(f)){
                imagePath = f.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imagePath;
    }
}
