package com.mibelor.android.utils;

import android.content.Context;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.importer.RecipeBookImporter;
import com.vm.common.utils.CommonUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Sequential reader over a backup zip. Each readEntry call consumes exactly one entry in archive
 * order.
 */
public class BackupInputStream {
	
	ZipInputStream zin;
	private Context mContext;
	
	public BackupInputStream(String absPath, Context context) throws FileNotFoundException {
		InputStream fis;
		try {
			fis = new FileInputStream(absPath);
			zin = new ZipInputStream(fis);
			mContext = context;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}		
	}

	/**
	 * Closes the archive and the file under it.
	 */
	public void close() throws IOException {
		zin.close();
	}
	
	/**
	 * Returns null at the end of the archive, and throws when an entry cannot be read. An entry
	 * with an unrecognised name still returns a BackupEntry with no data, name or type set, so
	 * callers must not treat that as the end. Types run 0 to 4, from manifest to shopping list.
	 */
	public BackupEntry readEntry() throws IOException {
		BackupEntry result = null;
		
		try {
			ZipEntry zipEntry = zin.getNextEntry();
			if (zipEntry != null) {
				result = new BackupEntry(); 
				if (zipEntry.getName().equals("manifest.xml")) {					
					result.setData(CommonUtils.readStringFromInputStream(zin));
					result.setName(zipEntry.getName());
					result.setType(0);
				} else if (zipEntry.getName().equals("pantry.xml")) {
					result.setData(CommonUtils.readStringFromInputStream(zin));
					result.setName(zipEntry.getName());
					result.setType(1);
				} else if (zipEntry.getName().equals("recipeCategories.xml")) {
					result.setData(CommonUtils.readStringFromInputStream(zin));
					result.setName(zipEntry.getName());
					result.setType(2);
				} else if (zipEntry.getName().startsWith("recipes/")) {
					// The recipe reader shares zin, so it must read only the current entry's data
					// and leave the stream open for closeEntry.
					RcpFileInputStream rcpStream = new RcpFileInputStream(zin,mContext);
					Recipe recipe = rcpStream.readRecipe(true);
					result.setData(recipe);	
					result.setName(zipEntry.getName());
					result.setType(3);
				} else if (zipEntry.getName().startsWith("shoppingLists/")) {
					String shoppingListXml = CommonUtils.readStringFromInputStream(zin);
					RecipeBookImporter importer = new RecipeBookImporter(mContext);
					ShoppingList shoppingList = importer.parseShoppingListFromXml(shoppingListXml);
					result.setData(shoppingList);	
					result.setName(zipEntry.getName());
					result.setType(4);
				}
				zin.closeEntry();
			} 
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		return result;
	}

}
