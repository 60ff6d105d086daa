/*
 * Credits screen that reads the raw XML resource "credits" and shows it as a sectioned list.
 * loadCreditsSections builds one section per creditsGroup element, using its Name attribute as the
 * header and each nested credit element's DrawableResource and Description attributes as an item.
 * initList then hands those sections to the adapter, so the load must happen first.
 */
package com.mibelor.android;

import android.os.Bundle;

import com.mibelor.android.adapters.CreditsAdapter;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.utils.CommonUtils;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CreditsActivity extends ExtendedActivity {

	private ArrayList<ExtendedListItemSet<CreditItem>> mCreditsSections;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_activity_layout);
		// Must run before initList, because the adapter is built from mCreditsSections.
		loadCreditsSections();
		initList();
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.credits));
	}

	private void initList() {
		CreditsAdapter creditsAdapter = new CreditsAdapter(this,
				mCreditsSections);
		creditsAdapter.setPinSections(false);
		creditsAdapter.setShowSections(true);
		ExtendedListView creditsListView = (ExtendedListView) findViewById(R.id.credits_list);
		creditsListView.setAdapter(creditsAdapter);
	}

	public void loadCreditsSections() {

		// Created before parsing starts, so a parse failure still leaves a list (possibly empty)
		// for the adapter.
		mCreditsSections = new ArrayList<ExtendedListItemSet<CreditItem>>();
		ExtendedListItemSet<CreditItem> section;

		DocumentBuilder db;
		try {
			String xmlString = CommonUtils.getRawText(this.getResources(), "credits", this.getPackageName());
			// The text is converted to bytes with the platform default charset.
			InputStream credistInfoInputStream = new ByteArrayInputStream(
					xmlString.getBytes());

			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document dom = db.parse(credistInfoInputStream);
			// getElementsByTagName matches at any depth, so nested creditsGroup elements would
			// also become sections.
			NodeList rootNodes = dom.getElementsByTagName("creditsGroup");
			for (int i = 0; i < rootNodes.getLength(); i++) {
				section = getCreditSection(
						((Element) rootNodes.item(i)).getAttribute("Name"),
						((Element) rootNodes.item(i))
								.getElementsByTagName("credit"));
				mCreditsSections.add(section);
			}

		} catch (SAXException e) {
			// Errors are only printed. The screen then shows whatever sections were added before
			// the failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

	}

	private ExtendedListItemSet<CreditItem> getCreditSection(String headerText,
			NodeList creditsNodes) {
		// The section header is a plain object set directly on the item set.
		ArrayListItemSet<CreditItem> set = new ArrayListItemSet<CreditItem>();
		set.HeaderObject = headerText;

		for (int i = 0; i < creditsNodes.getLength(); i++) {
			CreditItem creditItem = new CreditItem();

			Element creditElement = (Element) creditsNodes.item(i);
			// A missing attribute yields an empty value, which is stored as it is.
			String drawableResourceString = CommonUtils.isNull(creditElement
					.getAttribute("DrawableResource"), "");
			String descriptionString = CommonUtils.isNull(
					creditElement.getAttribute("Description"), "");
			creditItem.setDrawableResource(drawableResourceString);
			creditItem.setDescription(descriptionString);

			set.add(creditItem);
		}

		return set;

	}

}
