/*
 * Opens a backup zip archive once and reads its fixed-name XML entries as whole strings.
 * getManifestInfo parses manifest.xml to check the content type and read the recipe and shopping
 * list counts, and isValid reduces that result to a boolean. All readers share the zipFile field,
 * which stays null when opening fails; every reader then returns null and isValid returns false.
 * close releases the archive, so reads belong before it.
 */
package com.mibelor.android.utils;

import android.text.TextUtils;

import com.vm.common.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BackupFile {

	/**
	 * The manifest's first contenttype element must equal this text exactly, case included, for
	 * getManifestInfo to accept the archive.
	 */
	public static final String BCK_FILE_CONTENT_TYPE = "com.mibelor.contenttype.backup";
	
	/**
	 * Kept as given, even when the archive could not be opened.
	 */
	private String absolutePath;
	
	/**
	 * Null when the constructor failed to open the archive; every reader checks it before use.
	 */
	private ZipFile zipFile;
	
	public BackupFile(String absolutePath) {
		this.absolutePath = absolutePath;
		File file = new File(absolutePath);
		try {
			// A file that is not a zip raises ZipException, and a missing or unreadable file
			// raises IOException. Both are caught, so the constructor never throws and zipFile
			// simply stays null.
			zipFile = new ZipFile(file);
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Releases the archive opened by the constructor.
	 */
	public void close() {
		// Skips archives that never opened.
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getAbsolutePath() {
		return absolutePath;
	}

	/**
	 * Returns the whole text of manifest.xml at the archive root, or null when the archive is not
	 * open, the entry is absent or reading fails. The entry name is matched exactly.
	 */
	public String getManifestXml() {
		String result = null;
		if (zipFile != null) {             
			ZipEntry entry = zipFile.getEntry("manifest.xml");
			if (entry != null) {   
				try {
					result= CommonUtils.readStringFromInputStream(zipFile.getInputStream(entry));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}		
		
		return result;
	}
	
	/**
	 * Same lookup as getManifestXml, for pantry.xml.
	 */
	public String getPantryXml() {	
		String result = null;
		if (zipFile != null) {             
			ZipEntry entry = zipFile.getEntry("pantry.xml");
			if (entry != null) {   
				try {
					result = CommonUtils.readStringFromInputStream(zipFile.getInputStream(entry));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}		
		
		return result;
	}

	/**
	 * Same lookup as getManifestXml, for recipeCategories.xml.
	 */
	public String getRecipeCategoriesXml() {	
		String result = null;
		if (zipFile != null) {             
			ZipEntry entry = zipFile.getEntry("recipeCategories.xml");
			if (entry != null) {   
				try {
					result = CommonUtils.readStringFromInputStream(zipFile.getInputStream(entry));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}		
		
		return result;
	}

	/**
	 * Returns null unless the manifest parses and its first contenttype element equals
	 * BCK_FILE_CONTENT_TYPE and both counts are numbers.
	 */
	public BackupManifestInfo getManifestInfo() {
		BackupManifestInfo result = null;
		String manifestXml = getManifestXml();
		// A missing or empty manifest gives null without parsing.
		if (!TextUtils.isEmpty(manifestXml)) {
			Document doc = getXmlDocument(manifestXml);
			// A failed parse gives a null doc, and the empty string then fails the check below, so
			// doc is never used while null.
			String cntType = doc != null ? readInfoFromManifest(doc, "contenttype") : "";
			if (!TextUtils.isEmpty(cntType) && cntType.equals(BCK_FILE_CONTENT_TYPE)) {
				//read recipe count
				Integer count = readIntInfoFromManifest(doc, "recipesCount");
				//read lists count
				Integer lCount = readIntInfoFromManifest(doc, "shoppingListsCount");
				// Both counts must parse, or the whole manifest is rejected; for example,
				// recipesCount "12" with shoppingListsCount "" gives null.
				if (count != null && lCount != null) {
					result = new BackupManifestInfo();
					result.setRecipeCount(count);
					result.setShoppingListCount(lCount);
				}
			}
				
		}
		
		return result;
	}
	
	/**
	 * Each call reads and parses the manifest again.
	 */
	public boolean isValid() {
		boolean result = false;
		if (getManifestInfo() != null)
			result = true;
				
		return result;
	}
	
	/**
	 * Returns the text of the first element with this tag anywhere in the document, including text
	 * inside its child elements, or "" when there is none.
	 */
	private String readInfoFromManifest(Document doc, String tag) {		
		String result = "";
	
		NodeList nList = doc.getElementsByTagName(tag);
		if (nList.getLength() > 0) {
			result = nList.item(0).getTextContent();
		}
		
		return result;		
	}
	
	private Integer readIntInfoFromManifest(Document doc, String tag) {		
		Integer result = null;
	
		String txt = readInfoFromManifest(doc, tag);
		// isDigitsOnly rejects signs, spaces and decimal points, so "-3", " 5" and "2.0" give null
		// while "007" gives 7.
		if (!TextUtils.isEmpty(txt) && TextUtils.isDigitsOnly(txt)) {
			int count = Integer.parseInt(txt);
			result = count;
		}
		
		return result;		
	}

	private Document getXmlDocument(String manifestXml) {
		Document doc = null;
		InputStream is = new ByteArrayInputStream(manifestXml.getBytes());
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Entity references stay as nodes instead of being replaced by their text.
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			// External entities and DTDs resolve to nothing, so parsing never reads other files or
			// the network.
			dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			doc = dBuilder.parse(is);				
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return doc;
	}
	
	
	
}
