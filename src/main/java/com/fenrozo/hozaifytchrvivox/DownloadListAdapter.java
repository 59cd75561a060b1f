/*
 * Shows the downloadable tracks as checkable rows and keeps the selection in the static list owned
 * by MultiDownloadActivity. That list holds each selected track's getPosition value, not its row
 * index. Ticking a row or its checkbox adds or removes that value and rewrites the activity's
 * counter text, so the activity must create the list and the counter view before any row is drawn.
 * A row also shows a downloaded marker when a file named after the URL's last path segment exists
 * in the download folder on external storage.
 */
package com.fenrozo.hozaifytchrvivox;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.fenrozo.hozaifytchrvivox.database.Track;

import java.io.File;

public class DownloadListAdapter extends ArrayAdapter<Track>{

	private class ViewHolder {
		TextView text;
		CheckBox chBox;
		TextView txtDownloaded;
	}
	Context context;
	Filter filter;
	Track[] values;


	public DownloadListAdapter(Context context,
			int vwID, Track[] values) {
		super(context, vwID, values);
		this.context = context;
		this.values = values;		
	}
    @Override
    public Filter getFilter() {
            if(filter == null){
                    // Created once on first use; the cast throws ClassCastException if the adapter
                    // was built with any context other than a MultiDownloadActivity.
                    filter = ((MultiDownloadActivity)context).new SoundTrackFilter();
            }
            return filter;
    }
	private boolean isFileDownloaded(int position){

		boolean result = false;
		File SDCardRoot = Environment.getExternalStorageDirectory();
		// The file name is the text after the last slash, e.g. a URL ending in /audio/track7.mp3
		// makes the code look for track7.mp3 inside the download folder.
		String[] temp =	values[position].getUrl().split("/");
		String filename = temp[temp.length-1];
		File  audioFile = new File( SDCardRoot.getAbsolutePath()+"/"+MediaPlayerActivity.downloadFolder+"/"+filename);
		if(audioFile.exists()) //if audio has been  downloaded
		{
			result=true;
		}
		return result;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {  
			LayoutInflater  inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.download_item, parent, false);

			holder = new ViewHolder();
			holder.text = (TextView) rowView.findViewById(R.id.txtVwTitle);
			holder.chBox = (CheckBox) rowView.findViewById(R.id.chBoxIsSelected);
			holder.txtDownloaded = (TextView) rowView.findViewById(R.id.txtDownloaded);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}		
		// A fresh listener is set on every call because a recycled row may now show a different
		// position. Clicking the row flips its checkbox by hand and then applies the same add or
		// remove logic as the checkbox listener below.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CheckBox isSelected = (CheckBox) v.findViewById(R.id.chBoxIsSelected);	

				isSelected.setChecked(!isSelected.isChecked());				

				if(isSelected.isChecked())
				{					
					// The contains check keeps each track in the list at most once, so the number
					// shown equals the count of distinct selected tracks.
					if(!MultiDownloadActivity.listOfCheckFile.contains(values[position].getPosition())){
						MultiDownloadActivity.listOfCheckFile.add(values[position].getPosition()); 

						MultiDownloadActivity.setDownloadedText(context.getString(R.string.selectedValueToDownload).replace("{0}", String.valueOf(MultiDownloadActivity.listOfCheckFile.size())));
					}					
				}
				else
				{
					// Boxed with Integer.valueOf so remove(Object) drops the value itself; a plain
					// int would call remove(int index) instead.
					MultiDownloadActivity.listOfCheckFile.remove(Integer.valueOf(values[position].getPosition()));
					if(MultiDownloadActivity.listOfCheckFile.size()>0)
					{
						MultiDownloadActivity.setDownloadedText(context.getString(R.string.selectedValueToDownload).replace("{0}", String.valueOf(MultiDownloadActivity.listOfCheckFile.size())));
					}
					else
					{					
						MultiDownloadActivity.setDownloadedText(context.getString(R.string.noSelectedValueToDownload));
					}
				}			
			}
		});
		holder.text.setText(values[position].getTitle().replace("\n", " "));
		if(isFileDownloaded(position)){
			holder.txtDownloaded.setVisibility(View.VISIBLE);
		}
		else{
			holder.txtDownloaded.setVisibility(View.GONE);
		}

		// The checked state comes from the shared list, not from the recycled view, so scrolling
		// does not carry a tick over to another track.
		holder.chBox.setChecked(MultiDownloadActivity.listOfCheckFile.contains(values[position].getPosition()));		
		holder.chBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(((CheckBox) v).isChecked())
				{					
					if(!MultiDownloadActivity.listOfCheckFile.contains(values[position].getPosition())){
						MultiDownloadActivity.listOfCheckFile.add(values[position].getPosition());	

						MultiDownloadActivity.setDownloadedText(context.getString(R.string.selectedValueToDownload).replace("{0}", String.valueOf(MultiDownloadActivity.listOfCheckFile.size())));

					}
				}
				else
				{
					MultiDownloadActivity.listOfCheckFile.remove(Integer.valueOf(values[position].getPosition()));	
					if(MultiDownloadActivity.listOfCheckFile.size()>0)
					{
						MultiDownloadActivity.setDownloadedText(context.getString(R.string.selectedValueToDownload).replace("{0}", String.valueOf(MultiDownloadActivity.listOfCheckFile.size())));
					}
					else
					{					
						MultiDownloadActivity.setDownloadedText(context.getString(R.string.noSelectedValueToDownload));
					}
				}			
			}
		});

		return rowView;
	}	

	@Override
	public int getCount() {

		return values.length;

	}
}
