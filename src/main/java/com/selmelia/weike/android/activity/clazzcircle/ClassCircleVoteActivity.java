/*
 * Composes a class-circle vote: a topic of up to 30 characters and 2 to 10 option rows of up to 15
 * characters each, with the rows drawn by an adapter over voteList. Tapping send checks that there
 * is a topic and at least two non-empty options, then checks the network and the group id. It then
 * runs a forbidden-word query on a background thread. If that passes, it builds a GroupShare
 * carrying a MyVoteList and the options as JSON, starts NoticeService2 and closes. The send button
 * is disabled for the whole attempt and re-enabled on every rejection path; from the background
 * thread this goes through the handler.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.MyVoteList;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.VoteProgress;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.service.clazzcircle.NoticeService2;
import com.selmelia.weike.android.util.ContextUtils;
import com.selmelia.weike.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.view.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ClassCircleVoteActivity extends BaseTitle2Activity{
	public static final String GROUP_ID = "groupId";
	public static final String GROUP_NAME = "groupName";
	@InjectView(R.id.select_item)
	private MyListView selectListview;
	@InjectView(R.id.layout)
	private LinearLayout layout;
	@InjectView(R.id.scrollView)
	private ScrollView scrollView;
	@InjectView(R.id.add_option)
	private TextView addOption;
	private VoteAdpater voteAdpater;
	/**
	 * Backing data for the adapter, one VoteProgress per row, holding the text typed so far so
	 * that recycled rows can show it again.
	 */
	private ArrayList<VoteProgress> voteList = new ArrayList<VoteProgress>();
	private String groupId;
	private String groupName;
	@InjectView(R.id.content)
	private EmotionEditText content;
	private String voteEditext;
	private String editextContent;
	private boolean isMulSel;
	private Object[] votestr;
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Non-empty option texts collected by the send handler in row order; uploadNotice reads them,
	 * so they must be filled before sendNotice runs.
	 */
	private List<String> list = new ArrayList<String>();
	private List<String> nullList = new ArrayList<String>();
	/**
	 * Any message re-enables the send button, so the forbidden-word thread can get the button
	 * changed without touching the view itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			rightBtn.setEnabled(true);
		}

	};

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("写投票",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, "发送", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabling first blocks a second tap while this attempt runs; each
						// failing branch below turns it back on.
						rightBtn.setEnabled(false);
						String words = content.getEditableText().toString().trim();

						setSoftInputStatus(content, false);
						if (Validators.isEmpty(words)) {
							showToastShort("请填写投票主题");
							rightBtn.setEnabled(true);
							list.clear();
						} else {
							list.clear();
							// Options are read from the child row views attached to the list, not
							// from voteList; blank rows are skipped, so with three rows where one
							// is empty, list gets two entries.
							for(int i = 0;i<selectListview.getChildCount();i++){
								RelativeLayout r = (RelativeLayout) selectListview.getChildAt(i);
								EmotionEditText et = (EmotionEditText)r.findViewById(R.id.optionItem);
								editextContent = et.getEditableText().toString().trim();
								if(!Validators.isEmpty(editextContent)){
									list.add(editextContent);
									LogUtils.info("TAG", "LIST:"+list+"");
								}
							}
							//最少2个投票选项
							if(list.size()<2){
								showToastShort("投票选项至少有2个");
								rightBtn.setEnabled(true);
								list.clear();
							}else{
								// By this point the topic is non-empty and at least two options
								// are collected.
								sendNotice();
							}
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_vote_notice, null);
		setContentView(view);
		Intent intent = getIntent();
		groupId = intent.getStringExtra(GROUP_ID);
		groupName = intent.getStringExtra(GROUP_NAME);
		isMulSel = intent.getBooleanExtra("isMulSel", false);
		initView();
		initWidgits();
		// The intro dialog appears on every visit until the user taps its button, which stores the
		// flag as true.
		boolean isFirst = getNoticeDB().getBooleanValue("voteIsFirst");
		if (isFirst == false) {
			CommonDialogUtils.show(ClassCircleVoteActivity.this,"你可以通过在班级里发起投票\n更好了解家长和学生们的意见和看法",null,null,null,null,null,"知道了", new CommonDialogUtils.NeutralOnclickListner() {
				@Override
				public void onClick(View view, DialogInterface dlg, int which) {
					dlg.dismiss();
					getNoticeDB().setBooleanValue("voteIsFirst",true);
				};
			});
		}
		// Keeps the topic at 30 characters. When the text reaches 31, the character before the
		// cursor is deleted. The setText call re-enters this watcher, but it then sees 30
		// characters and does nothing.
		content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = content.getSelectionStart();
				selectionEnd = content.getSelectionEnd();
				if (temp.length() > 30) {
					s.delete(selectionStart - 1, selectionEnd);
					content.setText(s);
					content.setSelection(temp.length());
				}
			}
		});
	}

	private void initView() {
		VoteProgress vote = new VoteProgress();
		vote.setContent("");
		// The list starts with two rows, the minimum a vote needs. Each row keeps its typed text
		// in its own object.
		voteList.add(vote);
		vote = new VoteProgress();
		vote.setContent("");
		voteList.add(vote);
		// The add button appends an empty row and hides itself when the tenth row is added, so
		// there are never more than 10 rows; the hint table in getView relies on this.
		if (voteList.size() < 10) {
			addOption.setVisibility(View.VISIBLE);
			addOption.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VoteProgress vote = new VoteProgress();
					vote.setContent("");
					voteList.add(vote);
					voteAdpater.notifyDataSetChanged();
					if (voteList.size() == 10) {
						addOption.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private void initWidgits() {
		// 此操作是重点(防止scrollview于listview之间的冲突)
		layout.setOnTouchListener(new View.OnTouchListener() {
			// Returning false lets the event go on to the child views. The parent is only asked to
			// stop intercepting touches, and it may do so again from ACTION_UP on.
			public boolean onTouch(View v, MotionEvent event) {
				switch (v.getId()) {
					case R.id.layout:
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_UP:
								v.getParent().requestDisallowInterceptTouchEvent(false);
								break;
						}
				}

				return false;
			}

		});
		voteAdpater = new VoteAdpater();
		selectListview.setAdapter(voteAdpater);
	}

	/**
	 * Posts the scroll so that it runs after the pending layout pass and reads measured sizes.
	 * With an inner height of 1200 and a scroll height of 800 it scrolls to 400; an inner height
	 * of 500 gives a negative offset, which is clamped to 0.
	 */
	public static void scrollToBottom(final View scroll, final View inner) {

		Handler mHandler = new Handler();

		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				// 内层高度超过外层
				int offset = inner.getMeasuredHeight() - scroll.getHeight();
				if (offset < 0) {
					offset = 0;
				}

				scroll.scrollTo(0, offset);
			}
		});
	}

	
	/**
	 * Draws one editable row per voteList entry. Each binding attaches a watcher that writes the
	 * row's text back to voteList and a delete handler for that position.
	 */
	private class VoteAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			return voteList.size();
		}

		@Override
		public Object getItem(int position) {
			return voteList.get(position);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A recycled view reuses its tagged holder, so its EditText may still carry the
			// watcher from an earlier position until it is removed below.
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = LayoutInflater.from(ClassCircleVoteActivity.this).inflate(R.layout.list_item_vote_input, null);
				holder = new ViewHolder();
				holder.itemLayout = (RelativeLayout)view.findViewById(R.id.itemLayout);
				holder.ediOption = (EmotionEditText) view.findViewById(R.id.optionItem);
				holder.deleteIcon = (ImageButton) view.findViewById(R.id.img_delete);
				holder.noFullLine = view.findViewById(R.id.noFullLine);
				view.setTag(holder);
			}
			// The index is the position, so position 0 shows "选项1"; this table holds exactly 10
			// labels, matching the 10-row cap.
			String[] num = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
			holder.ediOption.setHint("选项" + num[position] + "(最多15字)");
			// The first two rows have no delete icon, so the list never drops below the two
			// options a vote needs.
			if (position > 1) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}
			
			// A recycled row drops the watcher of its previous position and shows the text stored for
			// this one; the new watcher keeps that text in voteList.
			holder.ediOption.removeTextChangedListener(holder.watcher);
			holder.ediOption.setText(voteList.get(position).getContent());
			holder.watcher = new TextWatcher() {
				private CharSequence temp;
				private int selectionStart;
				private int selectionEnd;

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					temp = s;
				}

				@Override
				public void afterTextChanged(Editable s) {
					selectionStart = holder.ediOption.getSelectionStart();
					selectionEnd = holder.ediOption.getSelectionEnd();
					// Caps each option at 15 characters in the same way as the topic watcher, by
					// deleting the character just before the cursor.
					if (temp.length() > 15) {
						s.delete(selectionStart - 1, selectionEnd);
						holder.ediOption.setText(s);
						holder.ediOption.setSelection(temp.length());
					}
					// Runs on every edit, including the one caused by setText, so voteList always
					// holds what the row shows.
					voteList.get(position).setContent(s.toString());
				}
			};
			holder.ediOption.addTextChangedListener(holder.watcher);
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position was captured when the row was bound, and notifyDataSetChanged
					// rebinds every row, so positions stay consistent after a removal.
					if (voteList != null && position > 1) {
						// This removes the row at the position captured when the view was bound, with
						// its text; the rows below show their own text again when rebound.
						// The add button comes back once the count drops below 10.
						voteList.remove(position);
						voteAdpater.notifyDataSetChanged();
						if (voteList.size() < 10) {
							addOption.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			return view;
		}
	}

	/**
	 * Holds the row's views plus the watcher currently attached, so that the watcher can be
	 * detached when the view is rebound.
	 */
	private class ViewHolder {
		RelativeLayout itemLayout;
		EmotionEditText ediOption;
		ImageButton deleteIcon;
		View noFullLine;
		TextWatcher watcher;
	}

	/**
	 * Check order: network, then group id, then forbidden words. The send click always passes a
	 * non-empty topic, so the call from there takes the forbidden-word path.
	 */
	private void sendNotice() {
		String words = content.getEditableText().toString().trim();
		if (!ContextUtils.hasNetwork(ClassCircleVoteActivity.this)) {
			showToastShort("请先连接Wifi或蜂窝网络");
			rightBtn.setEnabled(true);
			list.clear();
		} else {
			if (Validators.isEmpty(groupId)) {
				showToastShort("请先加入班级");
				rightBtn.setEnabled(true);
			} else {
				//先判断是否含有敏感词
				if(!Validators.isEmpty(words)){
					checkForbiddenWords(words);
				}else{
					uploadNotice();
				}
			}
		}
	}
	

	private void uploadNotice(){
		// groupId may list several groups separated by commas; one new id is made for each, joined
		// the same way, so "a,b" produces two comma-separated ids.
		String[] groupIds = StringUtils.split(groupId, ",");

		StringBuilder shareIds = new StringBuilder();
		for (int i = 0, len = groupIds.length; i < len; i++) {
			if (i == 0) {
				shareIds.append(UUIDUtils.createId());
			} else {
				shareIds.append("," + UUIDUtils.createId());
			}
		}
		String voteJsonString = "";
		MyVoteList vote = new MyVoteList();
		List<VoteProgress> optionList = new ArrayList<VoteProgress>();
		// Option sequence numbers start at "1" and follow the order of list; every vote count
		// starts at 0.
		for(int i=1;i<list.size()+1;i++){
			VoteProgress option = new VoteProgress();
			option.setOptionSeq(""+i);
			option.setContent(list.get(i-1));
			option.setVoteNum(0);
			optionList.add(option);
		}
		vote.setOptionList(optionList);
		vote.setState(1);
		vote.setCheckOptionSeq(0+"");
		vote.setOptionType(1);
		vote.setVoteEnable(false);
		vote.setVoteUserNum(0);
		// The vote text is the JSON array of the option strings, such as ["Yes","No"], and it is
		// sent both inside the share and as a separate extra.
		voteJsonString = JSON.toJSONString(list);

		GroupShare share = new GroupShare();
		share.setId(shareIds.toString());
		share.setGroupId(groupId);
		share.setUserId(getLoginedUser().getUserId());
		share.setWords(content.getEditableText().toString().trim());
		share.setVote(vote);
		share.setVoteText(voteJsonString);
		share.setShareType(ShareTypeEnum.VOTE.getValue());// 类型为投票
		share.setCreationTime(new Date().getTime());
		share.setStatus(ShareStatusEnum.ING.getValue());
		share.setRealName(getLoginedUser().getNickName());
		share.setHeadIconUrl(getLoginedUser().getHeadIcon());
		share.setData("");
		share.setSignSwitch(0);
		share.setSignCount(0);
		share.setOwnerUserId(getLoginedUser().getUserId());
		share.setShareSource("");

		// The service receives the share, the logged-in user and the vote JSON, and the screen
		// closes right after starting it.
		Intent intent = new Intent(ClassCircleVoteActivity.this, NoticeService2.class);
		intent.putExtra("share", share);
		intent.putExtra("loginedUser", getLoginedUser());
		intent.putExtra("vote", voteJsonString);
		startService(intent);
		finish();
	}
	
	private void checkForbiddenWords(final String words){
		// The query runs off the UI thread. Failures are reported with a toast helper that posts
		// to the UI, and the send button is re-enabled through the handler.
		Thread thread = new Thread(){
			@Override
			public void run() {
				Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(ClassCircleVoteActivity.this, getLoginedUser(), words);
				// Success continues straight to uploadNotice on this same thread.
				if(results.isSuccess()){
					uploadNotice();
				}else{
					//在UI线程给用户一个Toast提示信息
					if(results.isForbidden()){
						ToastUtils.displayTextShort2Ui(ClassCircleVoteActivity.this, "文字中含有敏感词，不能发送");
						// A forbidden result and any other failure both end by re-enabling send;
						// only the toast text differs.
						handler.sendEmptyMessage(0);
					}else{
						ToastUtils.displayTextShort2Ui(ClassCircleVoteActivity.this, results.getMessage());
						//重新启用发送按钮
						handler.sendEmptyMessage(0);
					}
				}
			}
		};
		thread.setName("classSendNotice");
		thread.start();
	}
}
