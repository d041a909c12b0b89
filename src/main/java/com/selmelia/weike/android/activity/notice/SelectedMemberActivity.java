/*
 * Shows the groups and members already chosen, each in its own list, lets the user delete entries
 * and returns what remains. initview reads both lists from the launching Intent extras "groupList"
 * and "memberList", binds each to its adapter and shows the combined count in the title. Each
 * adapter removes from the same list object the activity holds, so deletions carry into the lists
 * that the confirm button returns under the same extra names with RESULT_OK. The back button
 * finishes without setting a result.
 */
package com.selmelia.weike.android.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已有的收信人列表的页面
 */
public class SelectedMemberActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView title;
	//返回
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	//确定
	@InjectView(R.id.rightBtn2)
	private Button rightBtn;
	//所选择的组列表
	@InjectView(R.id.groupListView)
	private ListViewForScrollView groupListView;
	//所选择的人列表
	@InjectView(R.id.memberListView)
	private ListViewForScrollView memberListview;
	
	private GroupAdapter groupAdapter;
	private MermberAdapter mermberAdapter;
	/**
	 * Both lists must be supplied by the caller: refreshTitle and the adapters call size() on
	 * them, so a missing extra fails as soon as the screen starts.
	 */
	private ArrayList<Clazz> groupList;
	private ArrayList<Clazz> memberList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_member);
		groupListView.setFocusable(false);
		memberListview.setFocusable(false);
		initview();
	}

	@SuppressWarnings("unchecked")
	private void initview() {
		// The caller must put ArrayLists of Clazz under these keys, since the extras are cast back
		// to ArrayList<Clazz>.
		groupList = (ArrayList<Clazz>) getIntent().getSerializableExtra("groupList");
		memberList = (ArrayList<Clazz>) getIntent().getSerializableExtra("memberList");
		groupAdapter = new GroupAdapter(groupList);
		groupListView.setAdapter(groupAdapter);
		mermberAdapter = new MermberAdapter(memberList);
		memberListview.setAdapter(mermberAdapter);
		refreshTitle();
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("确定");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("groupList", groupList);
				intent.putExtra("memberList", memberList);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}

	private void refreshTitle() {
		// Counts groups and members together: 2 groups and 3 members show 已选择人数：5; each delete
		// handler calls this again so the title follows the lists.
		title.setText("已选择人数：" + (groupList.size() + memberList.size()));
	}
	
	/**所选择的组列表*/
	private class GroupAdapter extends BaseAdapter{
		private List<Clazz> clazzList;
		public GroupAdapter(List<Clazz> clazzList) {
			this.clazzList = clazzList;
		}

		@Override
		public int getCount() {
			return clazzList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			view = LayoutInflater.from(SelectedMemberActivity.this).inflate(R.layout.listview_group_item, null);
			TextView name = (TextView)view.findViewById(R.id.group_choose_name);
			ImageView intoNext = (ImageView)view.findViewById(R.id.intoNext);
			ImageView deleteBtn = (ImageView)view.findViewById(R.id.deleteBtn);
			// Group rows share the group item layout but hide the forward arrow and show a delete
			// button instead.
			intoNext.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
			Clazz clazz = clazzList.get(position);
			name.setText(clazz.getName());
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by the position captured when this row was inflated;
					// notifyDataSetChanged then rebuilds every row with fresh positions, so later
					// taps index the shortened list.
					clazzList.remove(position);
					notifyDataSetChanged();
					refreshTitle();
				}
			});
			return view;
		}
		
	}
	/**所选择的人列表*/
	private class MermberAdapter extends BaseAdapter{
		private List<Clazz> clazzList;
		public MermberAdapter(List<Clazz> clazzList) {
			this.clazzList = clazzList;
		}

		@Override
		public int getCount() {
			return clazzList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			// Member rows use their own layout, which adds an icon beside the name and delete
			// button.
			view = LayoutInflater.from(SelectedMemberActivity.this).inflate(R.layout.listview_member_item, null);
			TextView name = (TextView)view.findViewById(R.id.group_choose_name);
			ImageView deleteBtn = (ImageView)view.findViewById(R.id.deleteBtn);
			ImageView memberIcon = (ImageView)view.findViewById(R.id.memberIcon);
			Clazz clazz = clazzList.get(position);
			name.setText(clazz.getName());
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same removal as in GroupAdapter but on memberList, so the returned
					// memberList and the title count both drop by one.
					clazzList.remove(position);
					notifyDataSetChanged();
					refreshTitle();
				}
			});
			return view;
		}
		
	}

}
