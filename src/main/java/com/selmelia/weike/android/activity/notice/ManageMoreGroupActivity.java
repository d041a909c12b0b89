/*
 * Lets the user build a list of recipient groups, held as Clazz objects, and hand it back to the
 * caller. Tapping addGroup opens AddGroupAdresseeActivity for a result. onActivityResult wraps the
 * returned group name in a new Clazz, appends it to moreGroupList and binds a new
 * MoreGroupAdapter. A long press on a row builds a popup with edit and delete actions through
 * initDialog, and deleteAll clears the whole list after a confirmation. The adapter reads the same
 * list object the activity changes, so each change is followed by notifyDataSetChanged or a new
 * adapter, and the done button returns moreGroupList under "moreGroupList" with RESULT_OK.
 */
package com.selmelia.weike.android.activity.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Clazz;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.AreaPackageConfig;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 管理多个收信人页面
 */
public class ManageMoreGroupActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView title;
	//返回
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	//完成
	@InjectView(R.id.rightBtn2)
	private Button rightBtn;
	@InjectView(R.id.addGroup)
	private LinearLayout addGroup;
	@InjectView(R.id.moreAdresseeLayout)
	private LinearLayout moreAdresseeLayout;
	//多个收信人列表
	@InjectView(R.id.moreAdresseeListView)
	private ListViewForScrollView moreAdresseeListView;
	//清空所有收信人
	@InjectView(R.id.deleteAll)
	private TextView deleteAll;
	
	//多个收信人是班级
	private List<Clazz> moreGroupList = new ArrayList<Clazz>();
	/**
	 * Stays null until a list is first bound, which is why the clear-all handler checks it before
	 * notifying.
	 */
	private MoreGroupAdapter moreGroupAdapter;
	/**
	 * Last group name received from AddGroupAdresseeActivity; only used to build the Clazz
	 * appended in onActivityResult.
	 */
	private String groupName;
	
	/**
	 * Request code for the add-group screen; onActivityResult takes a result only when both this
	 * code and RESULT_OK match.
	 */
	public final static int REQUEST_MORE_GROUP = 8080;
	
	/**
	 * Action popup for the row last long-pressed; initDialog rebuilds it on every long press, and
	 * both the edit and delete actions dismiss it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_more_group);
		moreAdresseeListView.setFocusable(false);
		initView();
	}

	private void initView() {
		title.setText("管理收信人");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("完成");
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The cast holds because the field starts as an ArrayList and is only replaced by
				// an ArrayList, and putExtra needs a Serializable list type.
				intent.putExtra("moreGroupList", (ArrayList<Clazz>) moreGroupList);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		addGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ManageMoreGroupActivity.this, AddGroupAdresseeActivity.class);
				// Marks the launch as coming from this multi-group screen; the returned Intent
				// must carry a "groupName" extra, which onActivityResult reads.
				intent.putExtra("isMoreManage", true);
				startActivityForResult(intent, REQUEST_MORE_GROUP);
			}
		});
		
		deleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDialogUtils.show(ManageMoreGroupActivity.this, "确定删除所有分组吗？", null,
						"确定", new CommonDialogUtils.OkOnclickListner() {
							@Override
							public void onClick(View v, DialogInterface dialog, int which) {
								// The list is cleared in place rather than replaced, so the
								// adapter, which holds the same object, sees it empty once
								// notified.
								moreGroupList.clear();
								if (moreGroupAdapter != null) {
									moreGroupAdapter.notifyDataSetChanged();
								}
								dialog.dismiss();
							}}, "取消", new CommonDialogUtils.CancelOnclickListner() {
								@Override
								public void onClick(View v, DialogInterface dialog, int which) {
									dialog.dismiss();
								}}, "", null);
			}
		});
	}
	
	/**初始化dialog*/
	private void initDialog(final int position,final Clazz clazz){
		// Labels, colours and handlers are built in the same order, so index 0 is edit (grey) and
		// index 1 is delete (red) in all three.
		String [] itemNames ={"编辑分组","删除分组"};
		List<PopupWindowUtils.OnPopupItemClick> onPopupItemClicks =new ArrayList<PopupWindowUtils.OnPopupItemClick>();
		onPopupItemClicks.add(new PopupWindowUtils.OnPopupItemClick() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(ManageMoreGroupActivity.this,AddGroupAdresseeActivity.class);
				intent.putExtra("isEditGroup", true);
				intent.putExtra("positionName", clazz.getName());
				startActivity(intent);
				dialog.dismiss();
			}
		});
		onPopupItemClicks.add(new PopupWindowUtils.OnPopupItemClick() {
			
			@Override
			public void onClick() {
				CommonDialogUtils.show(ManageMoreGroupActivity.this, "确定删除该组吗？", null,
						"确定", new CommonDialogUtils.OkOnclickListner() {
							@Override
							public void onClick(View v, DialogInterface dialog, int which) {
								// position is the row index captured when this row's view was
								// made; because getView builds a fresh view and listener on every
								// refresh, it matches the current list.
								moreGroupList.remove(position);
								moreGroupAdapter.notifyDataSetChanged();
								// The first dismiss closes the confirmation dialog passed in as a
								// parameter, which shadows the field; the qualified field then
								// closes the action popup behind it.
								dialog.dismiss();
								ManageMoreGroupActivity.this.dialog.dismiss();
							}}, "取消", new CommonDialogUtils.CancelOnclickListner() {
								@Override
								public void onClick(View v, DialogInterface dialog, int which) {
									dialog.dismiss();
								}}, "", null);
			}
		});
		String[] colorFlags = new String[] { "#333333", "#ff0000" };
		dialog = PopupWindowUtils.show(this, itemNames, colorFlags, onPopupItemClicks, "", null, true);
	}
	
	/**
	 * Shows each Clazz as a row with its name; it keeps a reference to the activity's list rather
	 * than a copy, so changes made there appear after notifyDataSetChanged.
	 */
	private class MoreGroupAdapter extends BaseAdapter{
		private List<Clazz> clazzList;
		public MoreGroupAdapter(List<Clazz> clazzList) {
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
			// A new row is inflated on every call and convertView is not used, so each row's
			// listeners capture its current position and Clazz.
			view = LayoutInflater.from(ManageMoreGroupActivity.this).inflate(R.layout.listview_group_item, null);
			TextView name = (TextView)view.findViewById(R.id.group_choose_name);
			ImageView intoNext = (ImageView)view.findViewById(R.id.intoNext);
			final Clazz clazz = clazzList.get(position);
			name.setText(clazz.getName());
			LogUtils.debug("TAG", "clazz.getName()==" + clazz.getName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Returning true consumes the long press, so no click is delivered on release; the
			// popup is rebuilt for this row before being shown.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					initDialog(position,clazz);
					dialog.show();
					return true;
				}
			});
			return view;
		}
		
	}
	
	/**获取多个收信人组列表*/
	private void getMoreGroup(){
		BaseHttpTask commonGrouopTask = new BaseHttpTask(ManageMoreGroupActivity.this, false);
		commonGrouopTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results result) {
				moreGroupList = (ArrayList<Clazz>)result.getObject();
				if(moreGroupList != null){
					moreGroupAdapter = new MoreGroupAdapter(moreGroupList);
					moreAdresseeListView.setAdapter(moreGroupAdapter);
				}
			}
		});
		
		commonGrouopTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject json) throws JSONException {
				return null;
			}
		});
		Params commonParams = new Params(getLoginedUser().getTicket());
		String baseUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/getVerInfo.htm";
		Params urlParams = new Params(baseUrl);
		HashMap<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("text", AreaPackageConfig.getUpdateString());
		paramsMap.put("mapType", getLoginedUser().getMapType() + "");
		Params httpParams = new Params(paramsMap);
		commonGrouopTask.execute(commonParams, urlParams, httpParams);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results for other request codes leave the list unchanged.
		if (resultCode == Activity.RESULT_OK && REQUEST_MORE_GROUP == requestCode) {
			groupName = data.getStringExtra("groupName");
			Clazz clazz = new Clazz();
			clazz.setName(groupName);
			// The new group goes after any existing ones: with two groups, adding "A" gives three
			// rows with "A" last, and the layout becomes visible with a fresh adapter.
			moreGroupList.add(clazz);
			if(moreGroupList.size()>0){
				moreAdresseeLayout.setVisibility(View.VISIBLE);
				moreGroupAdapter = new MoreGroupAdapter(moreGroupList);
				moreAdresseeListView.setAdapter(moreGroupAdapter);
			}else{
				moreAdresseeLayout.setVisibility(View.GONE);
			}
			LogUtils.debug("TAG", "listSize===" + moreGroupList.size());
		}
	}

}
