/*
 * Gives the backup, restore and update notifications distinct ids, so posting one never replaces
 * another.
 */
package com.mibelor.android.utils;

public final class NotificationContract {

	public static final int ONGOING_BACKUP_NOTIFICATION = 1;
	public static final int BACKUP_CREATED_NOTIFICATION = 2;
	public static final int ONGOING_RESTORE_NOTIFICATION = 3;
	public static final int RESTORE_COMPLETED_NOTIFICATION = 4;
	public static final int UPDATE_NOTIFICATION = 5;
}
