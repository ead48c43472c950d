/*
 * Binds groups to ListView rows that show the name, the member count and a fixed image, and offers
 * a case-insensitive name filter. The filter scans backupGroupsData, which starts as the very list
 * object passed in. publishResults replaces groupsData with a new list of matches instead of
 * editing the caller's list. refresh only re-notifies the list, posting to the UI thread.
 */
package com.talteno.whatshide.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteno.whatshide.R;
import com.talteno.whatshide.entities.Group;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupListAdapter extends BaseAdapter implements Filterable{
	
	private Activity activity;
	private ArrayList<Group> groupsData,backupGroupsData;
	private ListView groupListView;
	private static LayoutInflater inflater;
	String[] sections;
	Vibrator vibrator;
	HashMap<String, Integer> mapIndex;
	
	public GroupListAdapter(Activity activity,ArrayList<Group> groupsData,ListView groupListView) {
		this.activity=activity;
		this.groupListView=groupListView;
		this.groupsData=groupsData;
		// Stores a reference, not a copy, so the filter searches whatever the caller's list holds
		// at filter time.
		backupGroupsData=groupsData;
		vibrator=(Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return groupsData.size();
	}

	@Override
	public Object getItem(int position) {
		return groupsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=convertView;
		ViewHolder holder;
		
		if(convertView == null){
			holder=new ViewHolder();
			rowView = inflater.inflate(R.layout.group_item_layout, null);
		
			holder.name=rowView.findViewById(R.id.groupName);
			holder.memberCount=rowView.findViewById(R.id.memberCount);
			holder.picture=rowView.findViewById(R.id.groupImage);
			rowView.setTag(holder);
		}
		
		else
			holder=(ViewHolder)convertView.getTag();
		Group group=groupsData.get(position);
	
		holder.name.setText(group.getName());
		// The count comes from getMembersCount, so 4 gives "4 Members".
		holder.memberCount.setText(group.getMembersCount() + " Members");
		// The same drawable is decoded again on every bind.
		holder.picture.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.people));
		return rowView;
	}
	
	class ViewHolder{
		TextView name,memberCount;
		ImageView picture;
	}
	
	


	public void refresh()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				notifyDataSetChanged();
			}
		});
	}


	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint, FilterResults results)
			{
				// From here on, getCount and getView read the matches list, so changes to the
				// caller's list show only after the next filter pass.
				groupsData=(ArrayList<Group>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results=new FilterResults();
				ArrayList<Group> matches=new ArrayList<Group>();
				Group card;
				// An empty query matches every group, since every name contains the empty string.
				CharSequence query=constraint.toString().toLowerCase();
				for(int x=0;x<backupGroupsData.size();x++)
				{
					card=backupGroupsData.get(x);
					if(card.getName().toLowerCase().contains(query.toString().toLowerCase()))
						matches.add(card);
				}
				results.count=matches.size();
				results.values=matches;
				return results;
			}
		};
	}
	
}
