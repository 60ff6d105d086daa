/*
 * RecyclerView adapter that draws DocumentItem rows and routes row clicks to the hosting activity.
 * Each bound row gets the activity as click listener and its position as tag, so the activity
 * looks up the clicked item by that index in its own list. New rows are applied either at once
 * through setDataSet or, through setDataSetDelayed, after about 300 ms spent waiting on a
 * background thread.
 */
package com.vm.common.documentchooser;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vm.common.R;
import com.vm.common.activities.ExtendedActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  /**
   * Holds one row's views, found once when the row is inflated so binding does not search for them
   * again.
   */
  public static class RowViewHolder extends RecyclerView.ViewHolder
  {
    public TextView mDate;
    public ImageView mIcon;
    public TextView mTitle;
    public TextView mSize;
    public LinearLayout mRowLayout;
    public LinearLayout mLine2;

    public RowViewHolder(View itemView)
    {
      super(itemView);
      mIcon = (ImageView) itemView.findViewById(R.id.icon_mime);
      mTitle = (TextView) itemView.findViewById(R.id.title);
      mDate = (TextView) itemView.findViewById(R.id.date);
      mSize = (TextView) itemView.findViewById(R.id.size);
      mRowLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
      mLine2 = (LinearLayout) itemView.findViewById(R.id.line2);
    }
  }

  private ArrayList<DocumentItem> mFiles;
  private ExtendedActivity mExtendedActivity;

  public void setDataSet(ArrayList<DocumentItem> files)
  {
    mFiles = files;
    notifyDataSetChanged();
  }

  /**
   * Each call starts its own task; the list is swapped only when that task finishes.
   */
  public void setDataSetDelayed(ArrayList<DocumentItem> files)
  {
    new DelayedNotifyDataSetChanged(this, files).execute();
  }

  public DocumentsAdapter(ArrayList<DocumentItem> files, ExtendedActivity extendedActivity)
  {
    super();
    mFiles = files;
    mExtendedActivity = extendedActivity;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doc_list, parent,
                                                                 false);
    return new RowViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    RowViewHolder rowHolder = (RowViewHolder) holder;

    DocumentItem item = mFiles.get(position);

    rowHolder.mRowLayout.setOnClickListener(mExtendedActivity);
    // The activity reads this tag as the index of the clicked item.
    rowHolder.mRowLayout.setTag(position);

    rowHolder.mTitle.setText(item.getName());
    rowHolder.mDate.setText(item.getDate());
    rowHolder.mSize.setText(item.getData());
    rowHolder.mIcon.setImageResource(item.getIconResourceId());

    // Only rows with neither date nor size text, such as the back row, hide the second line.
    if (TextUtils.isEmpty(item.getDate()) && TextUtils.isEmpty(item.getData()))
    {
      rowHolder.mLine2.setVisibility(View.GONE);
    }
    else
    {
      rowHolder.mLine2.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public int getItemCount()
  {
    // A null list counts as empty.
    return (mFiles != null ? mFiles.size() : 0);
  }

  private static class DelayedNotifyDataSetChanged extends
    AsyncTask<Void, Void, Void>
  {

    /**
     * Held weakly so a pending task does not keep the adapter alive; if it has been collected, the
     * update is dropped.
     */
    private WeakReference<DocumentsAdapter> ref;
    private ArrayList<DocumentItem> files;

    public DelayedNotifyDataSetChanged(DocumentsAdapter adapter,
                                       ArrayList<DocumentItem> files)
    {
      this.ref = new WeakReference<DocumentsAdapter>(adapter);
      this.files = files;
    }

    @Override
    protected void onPreExecute()
    {
      // do absolutely nothing
    }

    @Override
    protected Void doInBackground(Void... params)
    {
      try
      {
        // The wait runs off the main thread; an interrupt cuts it short and the update is posted
        // at once.
        Thread.sleep(300);
      } catch (InterruptedException e)
      {
        Thread.interrupted();
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
      // do absolutely nothing
    }

    @Override
    protected void onPostExecute(Void result)
    {
      // Runs on the main thread, where swapping the list and notifying the RecyclerView is
      // allowed.
      DocumentsAdapter adapter = ref.get();
      if (adapter == null)
      {
        return;
      }
      adapter.mFiles = files;
      adapter.notifyDataSetChanged();
    }

  }

}
