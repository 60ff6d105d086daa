/*
 * Lets the user search images by keyword, shows the hits in a grid, and downloads the tapped one
 * to a path given by the caller, finishing with RESULT_OK on success. onSearchTap resets paging
 * for a new query and calls doAsync, which fetches one page of eight results into the adapter; the
 * endless scroll listener calls doAsync for later pages. A tap starts a named AsyncTaskWithDialog
 * that writes the image and then reports the outcome. Results and page survive recreation, and a
 * running download task is reattached.
 */
package com.vm.common.imagepicker;

import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.vm.common.R;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.utils.AsyncTaskWithDialog;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * User types the keywords and search the web for recipe images in google.
 * User can perform multiple searches until is happy with the result.
 * User chooses one of the retrieved images as recipe image.
 * 
 */

public class ImageSearchActivity extends ExtendedActivity implements AsyncTaskWithDialog.AsyncTaskListener {
	
	private EditText searchTerms;
	private GridView gvResults;
	private ArrayList<ImageResult> imageResults;
	private ImageResultsAdapter imageResultsAdapter;
	private EndlessScrollListener mScrollListener;
	private ProgressBar mProgressBar;
	/**
	 * Zero-based page index; the request offset is page * 8, and page 0 replaces the grid instead
	 * of appending to it.
	 */
	private int page;
	private String query;
	private String mTmpChosenImagePath = "";
	
	public final static String PAGE = "page";
	public final static String IMAGE_RESULTS = "image_results";
	
	public final static String TMP_IMAGE_PATH = "tmp_chosen_image_path";

	public final static String DOWNLOAD_IMAGE_TASK = "download_image_task";
	/** Setting holding the address of the image search service, to which the query is appended. */
	public final static String IMAGE_SEARCH_URL = "image_search_url";
	/**
	 * Used when the setting is absent; buildUrlString appends the encoded query straight after it,
	 * so the address must end with the query parameter.
	 */
	public final static String DEFAULT_IMAGE_SEARCH_URL = "https://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.page=0;
		imageResults = new ArrayList<ImageResult>();
		// The restored list replaces the empty one before the adapter is built, so earlier results
		// reappear.
		if (savedInstanceState != null) {
			imageResults = savedInstanceState.getParcelableArrayList(IMAGE_RESULTS);
			page = savedInstanceState.getInt(PAGE);
		}
		
		setContentView(R.layout.activity_image_search);
		setupViews();

		Bundle intentExtras = getIntent().getExtras();

		// The caller must supply TMP_IMAGE_PATH; the download writes to that path.
		mTmpChosenImagePath = intentExtras.getString(TMP_IMAGE_PATH);
		
		imageResultsAdapter = new ImageResultsAdapter(this, imageResults);
		gvResults.setAdapter(imageResultsAdapter);
		
		initEndlessScrollListener();

		//follow activity lifecycle
		AsyncTaskWithDialog downloadTask = AsyncTaskWithDialog.findAsyncTaskWithDialogByName(this, DOWNLOAD_IMAGE_TASK);

		if(downloadTask != null) {

			downloadTask.setAsyncTaskListener(this);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList(IMAGE_RESULTS, imageResults);
		outState.putInt(PAGE, page);
	}
	
	private void initEndlessScrollListener() {
		
		// The current page is passed in so paging continues from it; onLoadMore stores the new
		// page before fetching, so its results are appended.
		mScrollListener = new EndlessScrollListener(5, this.page) {
			
			@Override
			public void onLoadMore(int newPage, int totalItemsCount) {
				page = newPage;
				doAsync(page);
			}	
		};
		
		gvResults.setOnScrollListener(mScrollListener);		
	}

	private void setupViews() {
		searchTerms = (EditText) findViewById(R.id.et_query);
		gvResults = (GridView) findViewById(R.id.gv_results);
		gvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				searchTerms.clearFocus();
				parent.requestFocus();

				// The position indexes the same list the adapter shows.
				ImageResult imageResult = imageResults.get(position);
				String linkUrl = imageResult.fullUrl;

				startDownloadImageTask(linkUrl);
			}

		});

		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
	}

	private void startDownloadImageTask(String linkUrl) {

		AsyncTaskWithDialog downloadTask = new AsyncTaskWithDialog(this, this);

		downloadTask.setTaskName(DOWNLOAD_IMAGE_TASK);
		downloadTask.setTitle(getString(R.string.waiting_progress));
		downloadTask.setProgressMessage(getString(R.string.downloading_image));
		downloadTask.setCancelable(true);
		downloadTask.execute(linkUrl);
	}

	@Override
	public Object execTaskAsync(AsyncTaskWithDialog task, Object[] objectParams) {

		Integer result = 0;

		String linkUrl = (String) objectParams[0];

		File imagePath = new File(mTmpChosenImagePath);

		try {
			imagePath.createNewFile();
		} catch (IOException e1) {

			return -1;
		}

		imagePath.setReadable(true, false);

		try {

			CommonUtils.saveImage(linkUrl,imagePath);

		} catch (IOException e) {
			result = -1;
		}

		return result;
	}

	@Override
	public void onTaskCanceled(AsyncTaskWithDialog task) {


	}

	@Override
	public void execTaskAsyncCompleted(AsyncTaskWithDialog task, Object response) {


		// 0 closes with RESULT_OK and ImagePicker then crops from the same path; -1 keeps the
		// activity open with a toast so the user can pick another image.
		Integer result = (Integer) response;

		if(result.intValue() == 0) {

			setResult(RESULT_OK);
			finish();
		}
		else {

			String message = getString(R.string.error_during_download);
			Toast.makeText(getApplicationContext(), message,	Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	public void onPreExecuteTask(AsyncTaskWithDialog task) {


	}

    public void onSearchTap(View view) {
    	
        // A differing query resets page to 0 so the results replace the grid; a new scroll
        // listener is installed each time so its paging starts over from the current page.
        if(query != searchTerms.getText().toString() ) {
        	this.page = 0;
        	query = searchTerms.getText().toString();
        }
        
        initEndlessScrollListener();
        
        try {
			doAsync(page);
			
		} catch (Exception ex) {

			LogHelper.exceptionCrashlyticsLog(ex);
		}      
    }
    
    public void doAsync(final Integer page) {

		// Both response callbacks hide the bar again.
		mProgressBar.setVisibility(View.VISIBLE);

		AsyncHttpClient client = new AsyncHttpClient();

    	client.get(buildUrlString(page), 
    		 new JsonHttpResponseHandler() {
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					mProgressBar.setVisibility(View.GONE);
    			
    				JSONArray imageJsonResults = null;
    			    
    				try {
    			    	imageJsonResults = response.getJSONObject("responseData").getJSONArray("results");
    			    	// Page 0 means a fresh search, so old results are cleared before new ones
    			    	// are added.
    			    	if(ImageSearchActivity.this.page==0)
    			    		imageResults.clear();
    			    	
    			    	imageResultsAdapter.addAll(ImageResult.fromJSONArray(imageJsonResults));
    			    	
    			    	// A JSON error logs the trace and leaves the grid unchanged, with the
    			    	// connection error shown to the user.
    			    	return;
    			    
    				}
    				catch (JSONException e) {    			         
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
    				}
    			}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					mProgressBar.setVisibility(View.GONE);

					String message = ImageSearchActivity.this.getString(R.string.connection_error);

					Toast.makeText(getApplicationContext(), message,	Toast.LENGTH_SHORT).show();
				}
    		});
	}
    
    /**
     * Encodes the trimmed text, or "" when it is unavailable. Example: " red cake " with page 2
     * gives the configured base followed by red%20cake&rsz=8&start=16.
     */
    private String buildUrlString(Integer page) {
    	
    	//Encode the trimmed search terms
		String filteredQuery = Uri.encode(searchTerms != null && searchTerms.getText() != null && searchTerms.getText().toString() != null
				? searchTerms.getText().toString().trim():"");

		//Build url string; the service's address is a setting
		String urlString = PreferenceManager.getDefaultSharedPreferences(this).getString(IMAGE_SEARCH_URL, DEFAULT_IMAGE_SEARCH_URL);
		urlString += filteredQuery;

		// Eight results per request; start is the offset of the page's first result.
		urlString += "&rsz=8"; //images per page

		if (page != null)
			urlString += "&start=" + (page * 8);

    	return urlString;
    }

}
