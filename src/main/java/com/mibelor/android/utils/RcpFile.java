/*
 * Reads and writes a recipe archive, a zip holding manifest.xml, recipe.xml and an optional
 * image.jpg. An instance reads from either a file path or a content Uri, and getInputStream picks
 * which one. Every reader method opens a fresh stream and scans the whole archive for one entry
 * name, so calling several readers reads the archive again each time. The static create method
 * builds an archive from a Recipe and its XML, staging the files in the app cache directory.
 * isValid and getRecipeTitle both parse the manifest text from getManifest, whose format
 * createRecipeManifest defines.
 */
package com.mibelor.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Xml;

import com.mibelor.android.entities.Recipe;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.ZipManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class RcpFile {
	/**
	 * createRecipeManifest writes this into the manifest's contenttype element, and isValid
	 * accepts an archive only when that text matches it exactly.
	 */
	public static final String RCP_FILE_CONTENT_TYPE = "com.mibelor.contenttype.recipe";
	/**
	 * Chunk size in bytes used when saveImageToFile copies the image entry.
	 */
	protected final int BUFFER = 2048;
	
	/**
	 * Set only by the Uri constructor, and used only when no file path is set.
	 */
	private Uri mUri;
	private ContentResolver mContentResolver;
	
	private String mRcpFilePath;
	
	public RcpFile(Uri uri, ContentResolver contentResolver){
		mUri = uri;
		mContentResolver = contentResolver;
	}
	
	public RcpFile(String rcpFilePath){
		mRcpFilePath = rcpFilePath;
	}

	@SuppressWarnings("resource")
	private FileInputStream getInputStream() throws FileNotFoundException {
		// A non-empty path takes priority; otherwise the Uri and resolver from the other
		// constructor must have been supplied.
		if(!TextUtils.isEmpty(mRcpFilePath)){
			try {
				return new FileInputStream(mRcpFilePath);
			} catch (FileNotFoundException e) {
				throw e;
			}
		} else {
			ParcelFileDescriptor pfd;
			try {
				pfd = mContentResolver.openFileDescriptor(mUri, "r");
				// AutoCloseInputStream closes the descriptor when the stream is closed, so closing
				// the zip stream that wraps it also releases the descriptor.
				return new ParcelFileDescriptor.AutoCloseInputStream(pfd);
			} catch (FileNotFoundException e) {
				throw e;
			}
		}
	}
	
	/**
	 * Stages the manifest, the recipe XML and a copy of the recipe image in the cache directory
	 * under fixed names, zips them to absolutePath, then deletes the staged copies. The staged
	 * names are the same strings the reader methods search for.
	 */
	public static void create(Context context, String absolutePath, Recipe recipe, String recipeXml) throws IOException{
		File cacheDir = context.getCacheDir();
		String manifest = createRecipeManifest(recipe);
		String recipePath = CommonUtils.saveStringToFile(recipeXml, cacheDir.getAbsolutePath(), "recipe.xml");
		String manifestPath = CommonUtils.saveStringToFile(manifest, cacheDir.getAbsolutePath(), "manifest.xml");
		String imagePath = null;
		// The image is included only when the recipe has an image path and the copied file exists
		// afterwards.
		if(!TextUtils.isEmpty(recipe.getImageLink())){
			imagePath = context.getCacheDir()+"/image.jpg";
			CommonUtils.copyFile(new File(recipe.getImageLink()), new File(imagePath));
		}
		
		ArrayList<String> files = new ArrayList<String>();
		files.add(manifestPath);
		files.add(recipePath);
		if(!TextUtils.isEmpty(imagePath) && new File(imagePath).exists())
			files.add(imagePath);
		ZipManager zipManager = new ZipManager();
		zipManager.zip(files, absolutePath);
		
		// Deletion runs only after zipping succeeds; an IOException from any earlier step leaves
		// the method before this point.
		CommonUtils.deleteFile(manifestPath);
		CommonUtils.deleteFile(recipePath);
		if(!TextUtils.isEmpty(imagePath))
			CommonUtils.deleteFile(imagePath);
	}

	/**
	 * Returns the text of the manifest.xml entry, or null when there is no such entry or the
	 * archive cannot be read; errors are printed, not thrown. The loop reads to the end of the
	 * archive, so if the name repeats, the last entry wins.
	 */
	public String getManifest() {
		String manifest = null;
		ZipInputStream zin = null;
		try {
			FileInputStream input = getInputStream();
			zin = new ZipInputStream(input);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.getName().equals("manifest.xml")) {
					manifest = CommonUtils.readStringFromInputStream(zin);
				}
				zin.closeEntry();

			}
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			// Closing the ZipInputStream also closes the stream beneath it, which releases the
			// file or descriptor.
			try {
				if (zin != null)
					zin.close();
			} catch (IOException e) {
				System.out.println(e);
			}
		}

		return manifest;
	}

	/**
	 * Runs the same scan as getManifest, but for recipe.xml; returns null when the entry is absent
	 * or on any error.
	 */
	public String getRecipe() {
		String recipe = null;
		try {
			FileInputStream input = getInputStream();
			ZipInputStream zin = new ZipInputStream(input);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.getName().equals("recipe.xml")) {
					recipe = CommonUtils.readStringFromInputStream(zin);
				}
				zin.closeEntry();

			}
			zin.close();
		} catch (Exception e) {
			System.out.println(e);
		}

		return recipe;
	}
	
	/**
	 * Copies the image.jpg entry into imageFile and returns true once the copy is written; returns
	 * false when the entry is absent or reading fails.
	 */
	public boolean saveImageToFile(File imageFile){
		boolean imageFound = false;
		try {
			FileInputStream input = getInputStream();
			ZipInputStream zin = new ZipInputStream(input);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.getName().equals("image.jpg")) {
					int count;

					FileOutputStream fos = new FileOutputStream(imageFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos);

					byte data[] = new byte[BUFFER];

					try {
						// read returns -1 at the end of the current entry, which ends the copy.
						while ((count = zin.read(data, 0, BUFFER)) >= 0) {
							dest.write(data, 0, count);
						}

						zin.closeEntry();
					} finally {
						dest.close();
					}
					// Only a completely written image counts as found.
					imageFound = true;
				}
			}
			zin.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return imageFound;
	}
	
	/**
	 * Decodes image.jpg directly from the zip stream; returns null when the entry is absent or
	 * cannot be read or decoded.
	 */
	public Drawable getImageDrawable(){
		Drawable imageDr = null;
		try {
			FileInputStream input = getInputStream();
			ZipInputStream zin = new ZipInputStream(input);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.getName().equals("image.jpg")) {
					imageDr = Drawable.createFromStream( zin , "src" );
					zin.closeEntry();
				}
			}
			zin.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return imageDr;
	}
	
	/**
	 * Returns true only when the manifest parses as XML and its first contenttype element holds
	 * exactly RCP_FILE_CONTENT_TYPE. A missing or empty manifest, a parse error or any other value
	 * gives false.
	 */
	public boolean isValid(){
		boolean valid = false;
		try {
			String manifest = getManifest();
			if(TextUtils.isEmpty(manifest))
				return false;
			
    		ByteArrayInputStream stream = new ByteArrayInputStream(manifest.getBytes());
    		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    		Document doc = dBuilder.parse(stream);
    		NodeList contentTypeNode = doc.getElementsByTagName("contenttype");
    		if(contentTypeNode.getLength()>0){
    			String contentType = contentTypeNode.item(0).getTextContent();
    			if(contentType!=null && contentType.equals(RCP_FILE_CONTENT_TYPE)){
    				valid = true;
    			}
    		}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return valid;
	}

	/**
	 * Returns the text of the first title element in the manifest. Returns null when the manifest
	 * is missing, cannot be parsed or has no title, which is the case for recipes created with no
	 * name.
	 */
	public String getRecipeTitle(){
		try {
			String manifest = getManifest();
			if(TextUtils.isEmpty(manifest))
				return null;

			ByteArrayInputStream stream = new ByteArrayInputStream(manifest.getBytes());
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(stream);
			NodeList titleNode = doc.getElementsByTagName("title");
			if(titleNode.getLength()>0){
				return titleNode.item(0).getTextContent();
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds a manifest element that holds contenttype and, only when the recipe has a name,
	 * title. For example, a recipe named Soup gives a title element whose text is Soup.
	 */
	private static String createRecipeManifest(Recipe recipe) throws IllegalArgumentException, IllegalStateException, IOException{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// The header declares UTF-8 encoding and standalone="yes".
		serializer.startDocument("UTF-8", true);
		{
			serializer.startTag("", "manifest");
			{
				serializer.startTag("", "contenttype");
				serializer.text(RCP_FILE_CONTENT_TYPE);
				serializer.endTag("", "contenttype");

				if(recipe.getName()!=null){
					serializer.startTag("", "title");
					serializer.text(recipe.getName());
					serializer.endTag("", "title");
				}
			}
			serializer.endTag("", "manifest");
		}
		serializer.endDocument();
		return writer.toString();
	}
}
