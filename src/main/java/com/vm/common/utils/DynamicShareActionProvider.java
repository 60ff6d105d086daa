package com.vm.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ActionProvider;

import com.vm.common.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@code DynamicShareActionProvider} is a wrapper which andles the
 * usual initialization for ActionProvider with sub menu showing apps for sharing
 *
 * This version allows to have apps filtered by app.package.name.<br/>
 *
 */
public class DynamicShareActionProvider extends ActionProvider {

	/**
	 * In exclude mode, apps whose package matches the filter are hidden. In include mode, the
	 * default, only matching apps are shown.
	 */
	public static final int FILTER_EXCLUDE_MODE = 0;

	public static final int FILTER_INCLUDE_MODE = 1;

	private PackageManager mPm;
	/**
	 * Set before setShareDataType; while it is not set, no app matches the filter.
	 */
	private List<String> mShareActionFilter;
	// Holds both ResolveInfo and ShareActionInfo entries
	private List<Object> mShareActionInfoList = new ArrayList<Object>();
	private Intent mShareIntent;
	private int mFilterMode;
	private OnShareClickListener mShareClickListener;
	private Context mContext;

	/**
	 * Default constructor.
	 *
	 * @param context Context
	 */
	public DynamicShareActionProvider( Context context ) {
		super( context );

		mFilterMode = FILTER_INCLUDE_MODE;
		mShareClickListener = null;
		mContext = context;
	}

	/**
	 * Sets the menu item with the list of share apps which support the provided mime type
	 *
	 * @param mediaType String with the mime type of data in which the menu will be filtered
	 */
	public void setShareDataType( String mediaType ) {
		if ( mPm == null ) {
			mPm = mContext.getPackageManager();
		}

		mShareIntent = new Intent( Intent.ACTION_SEND );
		mShareIntent.setType( mediaType );

		// The apps resolved for an earlier type are replaced; additional actions stay.
		for ( Iterator<Object> it = mShareActionInfoList.iterator(); it.hasNext(); ) {
			if ( it.next() instanceof ResolveInfo ) {
				it.remove();
			}
		}
		List<ResolveInfo> list = mPm.queryIntentActivities( mShareIntent,  0 );

		for ( ResolveInfo resolveInfo : list ) {
			// check filter settings
			if ( ( mFilterMode == FILTER_EXCLUDE_MODE ) && ( !isStringInFilter( resolveInfo.activityInfo.packageName ) ) ) {
				mShareActionInfoList.add( resolveInfo );
			}

			if ( ( mFilterMode == FILTER_INCLUDE_MODE ) && ( isStringInFilter( resolveInfo.activityInfo.packageName ) ) ) {
				mShareActionInfoList.add( resolveInfo );
			}
		}
	}

	private boolean isStringInFilter( String value )
	{
		if ( value != null && mShareActionFilter != null )
		{
			for ( int i = 0; i < mShareActionFilter.size(); i++ )
			{
				// Substring match: the filter "mail" accepts any package name containing "mail".
				if ( value.indexOf( mShareActionFilter.get( i ) ) != -1 )
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Sets the filter to be applied on the providers.
	 *
	 * @param filter
	 */
	public void setShareActionFilter( List<String> filter ) {
		mShareActionFilter = filter;
	}

	/**
	 * Sets the mode to apply filtering.
	 *
	 * @param mode FILTER_EXCLUDE_MODE, FILTER_INCLUDE_MODE
	 */
	public void setFilterMode( int mode ) {
		mFilterMode = mode;
	}

	/**
	 * Appended after whatever is already in the list, so their positions follow the resolved apps.
	 */
	public void setAdditionalShareActions( List<ShareActionInfo> shareActions ) {
		for ( ShareActionInfo shareAction : shareActions ) {
			mShareActionInfoList.add( shareAction );
		}
	}

	/**
	 * Sets a listener which will be notified every time a sharing app is clicked
	 *
	 * @param listener OnShareActionClick
	 */
	public void setOnShareClickListener( OnShareClickListener listener ) {
		if ( listener == null ) {
			throw new NullPointerException( "listener must not be null!" );
		}

		mShareClickListener = listener;
	}

	@Override
	public View onCreateActionView(){
		return null;
	}

	@Override
	public boolean hasSubMenu(){
		return true;
	}

	@Override
	public void onPrepareSubMenu( SubMenu subMenu ) {
		subMenu.clear();

		// mPm is set only by setShareDataType, so extra actions alone show nothing until a data
		// type is set.
		if ( ( mPm != null ) && ( mShareActionInfoList != null ) && ( mShareActionInfoList.size() > 0 )  ) {
			for ( int i=0; i < mShareActionInfoList.size(); i++ ) {
				if ( mShareActionInfoList.get( i ) instanceof ResolveInfo )
				{
					addResolveInfoToSubMenu( (ResolveInfo) mShareActionInfoList.get( i ), i, subMenu );
				}
				else if ( mShareActionInfoList.get( i ) instanceof ShareActionInfo )
				{
					addShareActionInfoToSubMenu( (ShareActionInfo) mShareActionInfoList.get( i ), i, subMenu );
				}
			}
		} else {
			String message = "";

			if ( ( mShareIntent != null ) && ( mShareIntent.getType() != null ) && ( !mShareIntent.getType().equals( "" ) ) ) {
				// The list is known to be non-empty here only when mPm is null, so this branch
				// shows the generic error.
				if( ( mShareActionInfoList == null ) || ( mShareActionInfoList.size() <= 0 ) ) {
					message = String.format( mContext.getString( R.string.no_app_to_share ), mShareIntent.getType() );
				} else {
					message = mContext.getString( R.string.error_occurred );
				}
			} else {
				message = mContext.getString( R.string.no_share_type );
			}

			// Show a toast to indicate the situation
			Toast.makeText( mContext, message, Toast.LENGTH_LONG ).show();
		}

	}

	private void addResolveInfoToSubMenu( ResolveInfo resolveInfo, int position, SubMenu subMenu ) {
		OnMenuItemClickUpdateIntentListener listener = new OnMenuItemClickUpdateIntentListener();
		listener.setPosition( position );

		// The label and icon are loaded on every submenu preparation.
		subMenu.add( resolveInfo.loadLabel( mPm ) )
		.setIcon( resolveInfo.loadIcon( mPm ) )
		.setOnMenuItemClickListener( listener );
	}

	@SuppressWarnings("deprecation")
	private void addShareActionInfoToSubMenu( ShareActionInfo aShareAction, int position, SubMenu subMenu )
	{
		OnMenuItemClickUpdateIntentListener listener = new OnMenuItemClickUpdateIntentListener();
		listener.setPosition( position );

		subMenu.add( aShareAction.getLabel() )
		.setIcon( mContext.getResources().getDrawable( aShareAction.getIconResource() ) )
		.setOnMenuItemClickListener( listener );
	}

	/*
	 * SubMenu item click listener which calls to the clic-on app listeners
	 */
	public class OnMenuItemClickUpdateIntentListener implements MenuItem.OnMenuItemClickListener {
		private int position;

		@Override
		public boolean onMenuItemClick( MenuItem item ) {
			// Without a listener the click does nothing; returning false lets the menu handle it
			// normally.
			if ( mShareClickListener == null ) {
				return false;
			}

			// Positions index the shared list, so the list must not change between building the
			// submenu and the click.
			if ( mShareActionInfoList.get( position ) instanceof ResolveInfo )
			{
				onShareActionClick( ( (ResolveInfo) mShareActionInfoList.get( position ) ).activityInfo );
			}
			else if ( mShareActionInfoList.get( position ) instanceof ShareActionInfo)
			{
				onAdditionalShareActionClick( (ShareActionInfo) mShareActionInfoList.get( position ) );
			}

			return false;
		}

		private boolean onShareActionClick( ActivityInfo activityInfo ) {
			ComponentName name=new ComponentName( activityInfo.applicationInfo.packageName,
					activityInfo.name );

			// NEW_TASK is set because the shared intent may be started from a non-activity
			// context.
			mShareIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
			// Mutates the one shared intent, so each click overwrites the component chosen by the
			// last one.
			mShareIntent.setComponent( name );

			return mShareClickListener.onShareActionClick( mShareIntent );
		}

		private boolean onAdditionalShareActionClick( ShareActionInfo shareAction )
		{
			return mShareClickListener.onAdditionalShareActionClick( shareAction );
		}

		protected void setPosition( int position ) {
			this.position = position;
		}
	}

	/**
	 * {@code OnShareClickListener} listener which notifies the
	 * to the caller when share action is performed.
	 */
	public interface OnShareClickListener {
		/**
		 * <p>Called when item for sharing is clicked.</p>
		 * <p>Callee gets responsibility for starting activity for sharing action</p>
		 * @param shareIntent
		 * @return
		 */
		boolean onShareActionClick( Intent shareIntent );

		/**
		 * Called when custom share action is clicked.
		 * @param shareAction
		 * @return
		 */
		boolean onAdditionalShareActionClick( ShareActionInfo shareAction );
	}
}
