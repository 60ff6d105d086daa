/*
 * Carries update-notice data (a minimum app version, a notice number, Italian and English title
 * and message texts, an availability flag and a separate notification title and message) and
 * flattens it into an Android Parcel so it can travel between components. writeToParcel and
 * readFromParcel walk the nine fields in the same fixed order. CREATOR rebuilds an instance
 * through the Parcel constructor, which delegates to readFromParcel.
 */
package com.mibelor.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateNotificationInfo implements Parcelable {

	private int minAppVersion;
	private int updateNotificationNumber;
	private String titleITA;
	private String titleENG;
	private String messageITA;
	private String messageENG;
	private boolean updateAvailable;
	private String titleNotification;
	private String messageNotification;
	
	public String getTitleNotification() {
		return titleNotification;
	}

	public void setTitleNotification(String titleNotification) {
		this.titleNotification = titleNotification;
	}

	public String getMessageNotification() {
		return messageNotification;
	}

	public void setMessageNotification(String messageNotification) {
		this.messageNotification = messageNotification;
	}

	public boolean isUpdateAvailable() {
		return updateAvailable;
	}

	public void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
	}


	/**
	 * Android uses this factory to rebuild single instances and arrays when unparcelling.
	 * createFromParcel goes through the Parcel constructor, so it reads fields in readFromParcel's
	 * order.
	 */
	public static final Creator<UpdateNotificationInfo> CREATOR = new Creator<UpdateNotificationInfo>() {
		
		@Override
		public UpdateNotificationInfo[] newArray(int size) {
			return new UpdateNotificationInfo[size];				
		}
		
		@Override
		public UpdateNotificationInfo createFromParcel(Parcel source) {
			return new UpdateNotificationInfo(source);			
		}
		
	};



	public int getMinAppVersion() {
		return minAppVersion;
	}

	public void setMinAppVersion(int minAppVersion) {
		this.minAppVersion = minAppVersion;
	}

	public int getUpdateNotificationNumber() {
		return updateNotificationNumber;
	}

	public void setUpdateNotificationNumber(int updateNotificationNumber) {
		this.updateNotificationNumber = updateNotificationNumber;
	}

	public String getTitleITA() {
		return titleITA;
	}

	public void setTitleITA(String titleITA) {
		this.titleITA = titleITA;
	}

	public String getTitleENG() {
		return titleENG;
	}

	public void setTitleENG(String titleENG) {
		this.titleENG = titleENG;
	}

	public String getMessageITA() {
		return messageITA;
	}

	public void setMessageITA(String messageITA) {
		this.messageITA = messageITA;
	}

	public String getMessageENG() {
		return messageENG;
	}

	public void setMessageENG(String messageENG) {
		this.messageENG = messageENG;
	}

	/**
	 * Leaves every field at its Java default: both ints 0, all strings null and updateAvailable
	 * false.
	 */
	public UpdateNotificationInfo () {
		
	}
	
	public UpdateNotificationInfo(Parcel parcel) {
		readFromParcel(parcel);
	}

	
	@Override
	public int describeContents() {
		// 0 tells Android the parcel holds no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format. readFromParcel must read the same types in the same
		// sequence, so a new field has to be appended at matching positions in both methods. Null
		// strings survive the round trip because Parcel writes a null marker for them.
		dest.writeInt(minAppVersion);
		dest.writeInt(updateNotificationNumber);
		dest.writeString(titleITA);
		dest.writeString(titleENG);
		dest.writeString(messageITA);
		dest.writeString(messageENG);
		// The boolean goes out as one byte, 1 or 0; readFromParcel turns any non-zero byte back
		// into true.
		dest.writeByte((byte) (updateAvailable ? 1 : 0));
		dest.writeString(titleNotification);
		dest.writeString(messageNotification);
	}
	
	/**
	 * Overwrites every field starting at the parcel's current position. A parcel written in
	 * another order would silently shift values into the wrong fields.
	 */
	public void readFromParcel(Parcel parcel) {
		minAppVersion = parcel.readInt();
		updateNotificationNumber = parcel.readInt();
		titleITA  = parcel.readString();
		titleENG  = parcel.readString();
		messageITA  = parcel.readString();
		messageENG  = parcel.readString();
		updateAvailable = (parcel.readByte() != 0);
		titleNotification  = parcel.readString();
		messageNotification  = parcel.readString();
	}
}
