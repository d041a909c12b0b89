/*
 * Shows the groups the logged-in user has added. It loads them first from the local database, then
 * replaces them from the server when the server's version differs from the one stored under
 * "group.added.version". The full set is kept in list, while the adapter may show a filtered copy
 * from the search box, and removals update both. Missing portraits are requested by broadcasting
 * the group with its index in list, and the receiver registered in init redraws that row. When
 * started with a message id, tapping a group forwards that message after confirmation, and
 * long-press removal is not offered.
 */
package com.selmelia.weike.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.dto.MsgGroupAddedDto;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.DelDialogUtils;
import com.selmelia.weike.android.util.JsonEntityUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.weike.android.view.DelEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zdsoft.weixinserver.enums.ToType;

/**
 * 已添加的群聊列表
 */
public class GroupAddedActivity extends SocketServiceActivity {

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.group_added_list)
	private ListView listView;

	@InjectView(R.id.no_data_show)
	private RelativeLayout nodata;

	@InjectView(R.id.noticeImage)
	private ImageView noticeImage;

	@InjectView(R.id.noticeContent)
	private TextView noticeContent;

	@InjectView(R.id.searchLayout)
	private LinearLayout searchLayout;

	@InjectView(R.id.clearSearch)
	private TextView clearSearch;

	@InjectView(R.id.keySearch)
	private DelEditText keySearch;

	/**
	 * Covers the list while the search box has focus and holds only blank text; tapping it acts
	 * like the clear button.
	 */
	@InjectView(R.id.shadeLayer)
	private ImageView shadeLayer;

	/**
	 * Holds the group count label; focus changes on the search box hide it, and clearing the
	 * search or showNoData shows it again.
	 */
	@InjectView(R.id.layout_group)
	private LinearLayout layoutGroup;
	/**
	 * 头部titleBar
	 */
	@InjectView(R.id.frameHead)
	private RelativeLayout frameHead;

	@InjectView(R.id.tv_group_number)
	private TextView groupnumber;

	/**
	 * The full set for the user, replaced from the database in init and from the server when the
	 * version changes; the adapter may point at a filtered copy instead.
	 */
	private List<MsgGroupAdded> list = new ArrayList<MsgGroupAdded>();

	private GroupAddedAdapter adapter;

	/**
	 * Registered in init and unregistered in onDestroy.
	 */
	private BroadcastReceiver groupPortraitReceiver;

	/**
	 * When non-empty the screen is in forward mode: a row tap sends this message to the group, and
	 * rows get no long-press removal.
	 */
	private String msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_added);
		// Read before init so that every row the adapter builds already sees the mode.
		msgId = getIntent().getStringExtra(ForwordActivity.PARAM_MSGID);
		noticeContent.setText("暂无群聊");
		init();
	}

	private void init() {

		title.setText("群聊");
		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The cached rows are shown at once, so the screen is usable before the network reply
		// arrives.
		list = DBManager.getMsgGroupAddedDaoAdapter().getMsgGroupAddedList(getLoginedUser().getUserId());
		adapter = new GroupAddedAdapter(list);
		listView.setAdapter(adapter);
		showNoData();
		initSearch();
		groupPortraitReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Falls back to -1 when the extra is missing, which the range check below leaves
				// untouched.
				int position = intent.getIntExtra("position", -1);
				// The broadcast position indexes the whole list; while a search shows a filtered
				// copy, it is turned into that group's index in the copy (-1 when not shown).
				if (position >= 0 && position < list.size()) {
					position = adapter.addeds.indexOf(list.get(position));
				}
				// The adapter position indexes the rows shown, but getChildAt takes an index
				// among the rows on screen, so the first visible position is subtracted. For
				// example, position 7 with first visible 5 gives child 2. A negative result means
				// the row is scrolled off above; a row below the screen gives a null child, which
				// updateView ignores.
				int childIndex = position - listView.getFirstVisiblePosition();
				if (childIndex >= 0) {
					View view = listView.getChildAt(childIndex);
					adapter.updateView(view, position);
				}
			}
		};
		// Only broadcasts with this action reach the receiver.
		registerReceiver(groupPortraitReceiver, new IntentFilter("action.group.portrait.update"));

		// The stored version is sent to the server and later compared with the reply's; it is
		// final because the callbacks below read it.
		final long ver = getNoticeDB().getLongValue("group.added.version");
		BaseHttpTask httpTask = new BaseHttpTask(GroupAddedActivity.this, false);
		httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject data) throws JSONException {
				// Turns the parsed reply into the DTO that the success callback casts back from
				// the result.
				return JsonEntityUtils.getMsgGroupAddedDto(data, getLoginedUser().getUserId());
			}
		});
		httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				MsgGroupAddedDto dto = (MsgGroupAddedDto) result.getObject();
				// Only a changed version replaces the cache. For example, stored 3 and reply 5
				// cause a full reload, while equal versions keep the database list as it is.
				if (ver != dto.getVersion()) {
					getNoticeDB().setLongValue("group.added.version", dto.getVersion());
					// All of the user's rows are deleted before the new ones are added, so groups
					// absent from the reply do not remain.
					DBManager.getMsgGroupAddedDaoAdapter().deleteMultiForUser(getLoginedUser().getUserId());
					list = dto.getGroupAddeds();
					DBManager.getMsgGroupAddedDaoAdapter().addMsgGroupAddedList(list);
					for (MsgGroupAdded mg : list) {
						// Each group's avatar url is also written to the group table.
						DBManager.getMsgGroupDaoAdapter().setUpdateGroupAvatar(mg.getAvatarUrl(), mg.getGroupId());
					}
					showNoData();
					// The adapter is pointed at the new list object, so any search filter in
					// effect is dropped from the rows shown.
					adapter.notifyDataSetChanged(list);
				}
				// Runs whether or not the version changed, so missing portraits are requested even
				// when the cache is kept.
				if (!Validators.isEmpty(list)) {
					// Posted so the loop runs on the handler's thread after this callback returns.
					handler.post(new Runnable() {

						public void run() {
							for (MsgGroupAdded msgGroupAdded : list) {
								String localPath = Constants.GROUP_PORTRAIT_PATH + msgGroupAdded.getGroupId();
								File file = new File(localPath);
								// Only groups with no portrait file on disk are requested; the
								// file path ends with the group id.
								if (!file.exists()) {
									Intent intent = new Intent("msg.client.service.broadcast");
									MsgGroup m = new MsgGroup();
									m.setId(msgGroupAdded.getGroupId());
									intent.putExtra("msgGroup", m);
									// The index into list is what the receiver later maps to the
									// row actually shown.
									intent.putExtra("position", list.indexOf(msgGroupAdded));
									intent.putExtra("broadcast.type", 1);
									sendBroadcast(intent);
								}
							}
						}
					});
				}
			}
		});
		// On failure the cached list stays in place, and missing portraits are still requested in
		// the same way.
		httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results result) {
				if (!Validators.isEmpty(list)) {
					handler.post(new Runnable() {

						public void run() {
							for (MsgGroupAdded msgGroupAdded : list) {
								String localPath = Constants.GROUP_PORTRAIT_PATH + msgGroupAdded.getGroupId();
								File file = new File(localPath);
								if (!file.exists()) {
									Intent intent = new Intent("msg.client.service.broadcast");
									MsgGroup m = new MsgGroup();
									m.setId(msgGroupAdded.getGroupId());
									intent.putExtra("msgGroup", m);
									intent.putExtra("position", list.indexOf(msgGroupAdded));
									intent.putExtra("broadcast.type", 1);
									sendBroadcast(intent);
								}
							}
						}
					});
				}
			}
		});
		// The ticket, url and form values are passed to the task in this order.
		Params ticket = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/getHasAddedGroup.htm";
		Params urlParams = new Params(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getLoginedUser().getUserId());
		map.put("version", ver + "");
		Params mapParams = new Params(map);
		httpTask.execute(ticket, urlParams, mapParams);
	}

	private void initSearch() {
		// Hides the keyboard, empties the box and drops focus. Emptying fires onTextChanged, which
		// refills the adapter with every group whose name is non-empty.
		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				keySearch.setText("");
				keySearch.clearFocus();
				shadeLayer.setVisibility(View.GONE);
				layoutGroup.setVisibility(View.VISIBLE);
			}
		});

		layoutGroup.setVisibility(View.VISIBLE);
		keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The count row is hidden both when the box gains focus and when it loses it.
				layoutGroup.setVisibility(View.GONE);
				if (hasFocus) {
					if (Validators.isEmpty(keySearch.getText().toString().trim())) {
						shadeLayer.setVisibility(View.VISIBLE);
					} else {
						shadeLayer.setVisibility(View.GONE);
					}
					frameHead.setVisibility(View.GONE);
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					// Losing focus resets the notice padding, which an empty search result sets to
					// 86.
					nodata.setPadding(0, 0, 0, 0);
					noticeImage.setBackgroundResource(R.drawable.not_available_group_chat);
					shadeLayer.setVisibility(View.GONE);
					frameHead.setVisibility(View.VISIBLE);
					clearSearch.setVisibility(View.GONE);
				}
			}
		});

		shadeLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the shade acts like the clear button.
				if (keySearch.isFocusable()) {
					clearSearch.performClick();
				}
			}
		});

		keySearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence words, int start, int before, int count) {
				// The shade shows only while the query is blank, so typing reveals the results
				// beneath it.
				if (Validators.isEmpty(keySearch.getText().toString().trim())) {
					shadeLayer.setVisibility(View.VISIBLE);
				} else {
					shadeLayer.setVisibility(View.GONE);
				}
				ArrayList<MsgGroupAdded> searchList = new ArrayList<MsgGroupAdded>();
				if (!Validators.isEmpty(list)) {
					for (MsgGroupAdded added : list) {
						String value = added.getGroupName();
						// Matching is a case-sensitive substring test on the trimmed query, and
						// groups with empty names never match. A blank query matches every other
						// group.
						if (!Validators.isEmpty(value) && value.contains(words.toString().trim())) {
							searchList.add(added);
						}
					}
				}
				// With hits, the adapter switches to the filtered copy. With none, only the list
				// view is hidden, and the adapter keeps its previous rows.
				if (searchList.size() > 0) {
					nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged(searchList);
				} else {
					// While searching, the notice is pushed down by 86 pixels; the focus-loss path
					// sets the padding back to zero.
					nodata.setPadding(0, 86, 0, 0);
					noticeImage.setBackgroundResource(R.drawable.not_available_group_chat);
					nodata.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void showNoData() {
		// Decided by the full list, not the adapter's rows, so a search with no hits does not hide
		// the search box.
		if (Validators.isEmpty(list)) {
			searchLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noticeImage.setBackgroundResource(R.drawable.not_available_group_chat);
			nodata.setVisibility(View.VISIBLE);
		} else {
			searchLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
			int groupsize = list.size();
			layoutGroup.setVisibility(View.VISIBLE);
			// The count shows the full list size, for example "5个群聊" for five groups.
			groupnumber.setText(groupsize + "个群聊");
		}
	}

	/**
	 * Rows come from addeds, which is either list itself or a filtered copy. getItem and getItemId
	 * return placeholders, so each row's click handlers capture their group directly.
	 */
	private class GroupAddedAdapter extends BaseAdapter {

		private List<MsgGroupAdded> addeds;

		public GroupAddedAdapter(List<MsgGroupAdded> addeds) {
			this.addeds = addeds;
		}

		@Override
		public int getCount() {
			return addeds.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (view == null) {
				view = LayoutInflater.from(GroupAddedActivity.this).inflate(R.layout.listview_item_other, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) view.findViewById(R.id.logoIcon);
				viewHolder.name = (TextView) view.findViewById(R.id.nameTitle);
				viewHolder.line = view.findViewById(R.id.custom_divider);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// The divider is hidden on the last row only. It is set on every call because a
			// recycled view may come from any position.
			if (getCount() - 1 == position) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			final MsgGroupAdded msgGroupAdded = addeds.get(position);
			// The default color is set first, so a recycled row never keeps another group's image
			// when this group has no file.
			viewHolder.icon.setImageResource(R.color.group_portrait_default);
			String localPath = Constants.GROUP_PORTRAIT_PATH + msgGroupAdded.getGroupId();
			File file = new File(localPath);
			if (file.exists()) {
				// The signature includes the file's modification time, so a re-downloaded portrait
				// at the same path is not served from Glide's cache.
				Glide.with(GroupAddedActivity.this).load(file).placeholder(R.color.group_portrait_default)
						.signature(new MediaStoreSignature("png", file.lastModified(), 0))
						.dontAnimate().into(viewHolder.icon);
			}

			viewHolder.name.setText(msgGroupAdded.getGroupName());

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					groupClick(msgGroupAdded);
				}
			});
			// Long-press removal is wired only outside forward mode.
			if (TextUtils.isEmpty(msgId)) {
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						DelDialogUtils.show(GroupAddedActivity.this, "从通讯录移出", new DelDialogUtils.OkOnclickListner() {

							@Override
							public void onClick(View view, DialogInterface dialog, int which) {
								DBManager.getMsgGroupAddedDaoAdapter()
								.deleteSingle(getLoginedUser().getUserId(), msgGroupAdded.getGroupId());
								// This removes from whichever list the adapter currently shows
								// and from list, which a search leaves apart from it, so
								// showNoData and later searches see the new size.
								addeds.remove(msgGroupAdded);
								list.remove(msgGroupAdded);
								showNoData();
								adapter.notifyDataSetChanged(addeds);
								dialog.dismiss();
								// The local row is removed before the server is told. A failed
								// server call leaves the local removal in place and shows why.
								DelGroupInTel(msgGroupAdded.getGroupId());
							}
						});
						// Consumed, so the release after the long press does not also open the chat.
						return true;
					}
				});
			}
			return view;
		}

		/**
		 * Swaps the backing list before the redraw; callers pass either list or a filtered copy.
		 */
		public void notifyDataSetChanged(List<MsgGroupAdded> list) {
			this.addeds = list;
			super.notifyDataSetChanged();
		}

		public void updateView(View view, int itemIndex) {
			if (view != null) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// The icon is looked up again from the view rather than taken from the holder.
				viewHolder.icon = (ImageView) view.findViewById(R.id.logoIcon);
				// itemIndex indexes addeds, the rows shown, as computed by the receiver.
				MsgGroupAdded msgGroupAdded = addeds.get(itemIndex);
				viewHolder.icon.setImageResource(R.color.group_portrait_default);
				String localPath = Constants.GROUP_PORTRAIT_PATH + msgGroupAdded.getGroupId();
				File file = new File(localPath);
				if (file.exists()) {
					Glide.with(GroupAddedActivity.this).load(file).placeholder(R.color.group_portrait_default)
							.signature(new MediaStoreSignature("png", file.lastModified(), 0))
							.dontAnimate().into(viewHolder.icon);
				}
			}
		}
	}

	/**
	 * Holds the child views of one row and is stored as that row's tag.
	 */
	private static class ViewHolder {

		ImageView icon;

		TextView name;

		View line;
	}

	/**
	 * 从通讯录内移出
	 */
	private void DelGroupInTel(final String groupId) {
		// Tells the server the user no longer keeps this group by sending isAdd as 0. A toast
		// reports success, or the failure message on error.
		BaseHttpTask httpTask = new BaseHttpTask(GroupAddedActivity.this, false);
		httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				ToastUtils.displayTextShort(GroupAddedActivity.this, "移出成功");
			}
		});
		httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(GroupAddedActivity.this, result.getMessage());
			}
		});
		Params ticket = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
		Params urlParams = new Params(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", getLoginedUser().getUserId());
		map.put("groupId", groupId);
		map.put("isAdd", "0");
		Params mapParams = new Params(map);
		httpTask.execute(ticket, urlParams, mapParams);
	}

	/**
	 * The group's id and name are written to the group table before either path below.
	 */
	private void groupClick(final MsgGroupAdded msgGroupAdded) {
		MsgGroup g = new MsgGroup();
		g.setId(msgGroupAdded.getGroupId());
		g.setName(msgGroupAdded.getGroupName());
		DBManager.getMsgGroupDaoAdapter().addOrModifyGroup(g);
		// Without a message id the group chat opens. With one, a confirm dialog asks before
		// forwarding that message.
		if (TextUtils.isEmpty(msgId)) {
			Intent intent = new Intent(GroupAddedActivity.this, ChatActivity.class);
			intent.putExtra("toType", ToType.GROUP.getValue());
			intent.putExtra("toId", msgGroupAdded.getGroupId());
			intent.putExtra("group.name", msgGroupAdded.getGroupName());
			startActivity(intent);
		} else {
			AlterDialogUtils2.show(GroupAddedActivity.this, new AlterDialogUtils2.OkOnclickListner() {

				@Override
				public void onClick(View view, DialogInterface dialog, int which) {
					Intent intent = new Intent("msg.client.service.broadcast");
					// The forward goes out as a broadcast with type 3, carrying the message id,
					// the user and the target group.
					intent.putExtra("broadcast.type", 3);
					intent.putExtra("msg.id", msgId);
					intent.putExtra("userId", getLoginedUser().getUserId());
					intent.putExtra("toType", ToType.GROUP.getValue());
					intent.putExtra("toId", msgGroupAdded.getGroupId());
					sendBroadcast(intent);
					Intent data = new Intent();
					// The result tells the caller the forward was sent, and this screen then
					// closes.
					data.putExtra(ForwordActivity.FORWORD_BACK, true);
					setResult(RESULT_OK, data);
					dialog.dismiss();
					finish();
				}
			}, new AlterDialogUtils2.CancelOnclickListner() {

				@Override
				public void onClick(View view, DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, "确定发送给：" + msgGroupAdded.getGroupName(), "确认", "取消");

		}

	}

	@Override
	protected void onDestroy() {
		// The null check and reset mean the receiver is unregistered at most once.
		if (groupPortraitReceiver != null) {
			unregisterReceiver(groupPortraitReceiver);
			groupPortraitReceiver = null;
		}
		super.onDestroy();
	}

}
