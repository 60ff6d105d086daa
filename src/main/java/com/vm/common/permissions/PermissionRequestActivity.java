/*
 * Asks the user for one runtime permission named in the launching intent, showing a title, an
 * optional image and a reason text taken from its extras. Continue either opens the system
 * permission dialog or, once a request was refused or a rationale is due, this app's settings
 * page; Quit returns RESULT_CANCELED. The grant is checked on the dialog's answer, on return from
 * settings and on every resume, and the first check that finds it granted finishes with RESULT_OK.
 * The reason text is refreshed after each of these so it matches what Continue will do next.
 */
package com.vm.common.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.squareup.picasso.Picasso;
import com.vm.common.R;
import com.vm.common.activities.ExtendedActivity;

/**
 * This activity allows to request permission on demand
 */
public class PermissionRequestActivity extends ExtendedActivity
{
	public static final String EXTRA_PERMISSION_TITLE = "PermissionRequestActivity.EXTRA_PERMISSION_TITLE";
	public static final String EXTRA_PERMISSION_REASON = "PermissionRequestActivity.EXTRA_PERMISSION_REASON";
	/**
	 * The permission name; the rationale check, the request and checkSelfPermission all use it.
	 */
	public static final String EXTRA_PERMISSION = "PermissionRequestActivity.EXTRA_PERMISSION";
	public static final String EXTRA_PERMISSION_SETTINGS_REASON = "PermissionRequestActivity.EXTRA_PERMISSION_SETTINGS_REASON";
	public static final String EXTRA_PERMISSION_IMAGE = "PermissionRequestActivity.EXTRA_PERMISSION_IMAGE";

	/**
	 * Matched in onRequestPermissionsResult.
	 */
	public static final int PERMISSIONS_REQUEST = 1;

	/**
	 * Matched in onActivityResult.
	 */
	public static final int REQUEST_PERMISSION_SETTING = 2;

	private TextView mContinueButton;
	private TextView mQuitButton;

	private String mPermissionToRequest;
	// Set once a request is refused: a refusal without a rationale means the system asks no more.
	private boolean mRequestRefused = false;
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.permission_activity_layout );

		mContinueButton = (TextView)findViewById( R.id.continue_permission );
		mContinueButton.setOnClickListener( this );

		mQuitButton = (TextView)findViewById( R.id.quit );
		mQuitButton.setOnClickListener( this );

		Intent intent = getIntent();

		((TextView)findViewById( R.id.title )).setText( intent.getStringExtra( EXTRA_PERMISSION_TITLE ) );

		ImageView permissionImage = (ImageView)findViewById( R.id.image );
		// Defaults to 0 when no image extra is given, and then no image is loaded.
		int imageResId = intent.getIntExtra( EXTRA_PERMISSION_IMAGE, 0 );

		if ( imageResId != 0 )
			Picasso.with( this ).load( imageResId ).into( permissionImage );

		// Must be read before setRequestReason, which passes it to the rationale check.
		mPermissionToRequest = intent.getStringExtra( EXTRA_PERMISSION );

		setRequestReason();

		getToolbar().setVisibility( View.GONE );

		getSupportActionBar().setTitle( R.string.app_name );
	}

	@Override
	public void onClick( View view )
	{
		super.onClick( view );

		if ( view.getId() == R.id.quit )
		{
			setResult( Activity.RESULT_CANCELED );
			finish();
		}

		if ( view.getId() == R.id.continue_permission )
		{
			// When the rationale flag is false and no request was refused yet the system dialog is
			// shown; otherwise the user goes to the app settings screen instead.
			boolean showRequestPermissionRationale = mRequestRefused || ActivityCompat.shouldShowRequestPermissionRationale( this, mPermissionToRequest );

			if ( !showRequestPermissionRationale )
			{
				// The answer arrives in onRequestPermissionsResult with PERMISSIONS_REQUEST.
				ActivityCompat.requestPermissions( this, new String[]{ mPermissionToRequest }, PERMISSIONS_REQUEST );
			}
			else
			{
				Intent intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
				// A package URI built from this app's package name opens its own details page in
				// settings.
				Uri uri = Uri.fromParts( "package", getPackageName(), null );
				intent.setData( uri );
				startActivityForResult( intent, REQUEST_PERMISSION_SETTING );
			}
		}
	}

	private void setRequestReason()
	{
		Intent intent = getIntent();

		// Uses the same condition as onClick, so the text shown is EXTRA_PERMISSION_REASON when
		// Continue will open the system dialog and EXTRA_PERMISSION_SETTINGS_REASON when it will
		// open settings.
		boolean showRequestPermissionRationale = mRequestRefused || ActivityCompat.shouldShowRequestPermissionRationale( this, mPermissionToRequest );

		if ( !showRequestPermissionRationale )
		{
			((TextView)findViewById( R.id.request_reason )).setText( intent.getStringExtra( EXTRA_PERMISSION_REASON ) );

		}
		else
		{
			((TextView)findViewById( R.id.request_reason )).setText( intent.getStringExtra( EXTRA_PERMISSION_SETTINGS_REASON ) );
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
	{

		switch (requestCode)
		{
			case PERMISSIONS_REQUEST:
			{
				// Only the first entry is checked because a single permission is requested; an
				// empty array counts as a refusal.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setResult( Activity.RESULT_OK );
					finish();
				}
				else
				{
					// From here on, Continue always opens settings for this instance.
					mRequestRefused = true;
					setRequestReason();
				}

				break;
			}

		}

	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if ( requestCode == REQUEST_PERMISSION_SETTING )
		{
			// resultCode is ignored; the grant is read directly, since the settings screen reports
			// nothing about it.
			if ( checkPermissions() )
			{
				setResult( Activity.RESULT_OK );
				finish();
			}
			else
			{
				setRequestReason();
			}
		}
	}

	/**
	 * Permission check.
	 */

	private boolean checkPermissions()
	{
		return ActivityCompat.checkSelfPermission( this, mPermissionToRequest ) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on the first start too, so an already granted permission finishes the activity
		// before the user acts.
		if ( checkPermissions() )
		{
			setResult( Activity.RESULT_OK );
			finish();
		}
		else
		{
			setRequestReason();
		}
	}
}
