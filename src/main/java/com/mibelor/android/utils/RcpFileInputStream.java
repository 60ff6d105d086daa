/*
 * Reads a Recipe from a recipe archive given as any InputStream, making one forward pass over its
 * zip entries. The importer parses recipe.xml. Each image.jpg entry is copied to a new temporary
 * file in the cache directory. The image path is attached to the recipe only after the pass, so
 * the two entries may come in either order.
 */
package com.mibelor.android.utils;

import android.content.Context;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.importer.RecipeBookImporter;
import com.vm.common.utils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class RcpFileInputStream {
	private ZipInputStream zin;
	private Context mContext;

	public RcpFileInputStream(InputStream inputStream, Context context) {
		zin = new ZipInputStream(inputStream);
		mContext = context;
	}
	
	public Recipe readRecipe(){
		return readRecipe(false);
	}

	/**
	 * Returns null when recipe.xml is absent. An IOException part-way through returns the recipe
	 * parsed so far, without an image link. The stream is consumed, so a second call finds no
	 * entries and returns null.
	 */
	public Recipe readRecipe(boolean loadFullData) {
		Recipe recipe = null;
		File imageFile = null;
		boolean imageFound = false;
		try {
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.getName().equals("recipe.xml")) {
					String xmlRecipe = CommonUtils.readStringFromInputStream(zin);
					RecipeBookImporter recipeImporter = new RecipeBookImporter(mContext);
					recipe = recipeImporter.parseRecipeFromXml(xmlRecipe, loadFullData);
				}
				if (ze.getName().equals("image.jpg")) {
					int count;

					imageFound = true;
					
					imageFile = File.createTempFile("tmp", ".jpg", mContext.getCacheDir());
					
					FileOutputStream fos = new FileOutputStream(imageFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos);

					byte data[] = new byte[2048];

					try {
						while ((count = zin.read(data, 0, 2048)) >= 0) {
							dest.write(data, 0, count);
						}
					} finally {
						dest.close();
					}
				}
				zin.closeEntry();
			}

			if (imageFound && recipe != null){
				recipe.setImageLink(imageFile.getAbsolutePath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return recipe;
	}
}
