package com.vm.common.imagepicker;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One image found by the image search: the full image that gets downloaded and the thumbnail
 * shown in the grid.
 */
public class ImageResult implements Parcelable {

	public String fullUrl;
	public String thumbUrl;

	public ImageResult(JSONObject json) throws JSONException {
		fullUrl = json.getString("url");
		thumbUrl = json.getString("tbUrl");
	}

	/**
	 * Reads each object of the search's results array; objects without both addresses are left out.
	 */
	public static ArrayList<ImageResult> fromJSONArray(JSONArray array) {
		ArrayList<ImageResult> results = new ArrayList<ImageResult>();
		for (int i = 0; i < array.length(); i++) {
			try {
				results.add(new ImageResult(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return results;
	}

	protected ImageResult(Parcel in) {
		fullUrl = in.readString();
		thumbUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fullUrl);
		dest.writeString(thumbUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ImageResult> CREATOR = new Parcelable.Creator<ImageResult>() {
		public ImageResult createFromParcel(Parcel in) {
			return new ImageResult(in);
		}

		public ImageResult[] newArray(int size) {
			return new ImageResult[size];
		}
	};
}
