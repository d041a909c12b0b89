/*
 * Builds a screen for composing a class notice (text, up to nine images, one voice clip and an
 * optional document) or, when a document is passed in, a document share. Then it validates the
 * draft and hands a GroupShare to a background service. Sending runs in a fixed order: sendNotice
 * checks the input, checkForbiddenWords queries the server on a worker thread when there is text,
 * and uploadNotice builds the share and starts NoticeService2 or ShareService. The image list,
 * voice path and voice length survive activity recreation through the saved instance state. A
 * Handler created with the activity brings worker results back to the main thread.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.io.FileUtils;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.activity.BaseTitle2Activity;
import com.selmelia.weike.android.activity.GroupChooseActivity;
import com.selmelia.weike.android.activity.album.TempAlbumResource;
import com.selmelia.weike.android.activity.chat.DocumentSelectActivity;
import com.selmelia.weike.android.activity.notice.ChooseAddresseeActivity;
import com.selmelia.weike.android.activity.viewimage.ViewImageActivity;
import com.selmelia.weike.android.adapter.MBaseAdapter;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.MyDocument;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.enums.DocumentTypeEnums;
import com.selmelia.weike.android.enums.ShareStatusEnum;
import com.selmelia.weike.android.enums.ShareTypeEnum;
import com.selmelia.weike.android.helper.ImageItem;
import com.selmelia.weike.android.inputbox.EmotionEditText;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.model.MediaPlayerModel;
import com.selmelia.weike.android.service.clazzcircle.NoticeService2;
import com.selmelia.weike.android.service.clazzcircle.ShareService;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.DisplayUtils;
import com.selmelia.weike.android.util.FileSize;
import com.selmelia.weike.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.weike.android.util.ImageContextUtils;
import com.selmelia.weike.android.util.ImageUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.StringUtil;
import com.selmelia.weike.android.util.ToastUtils;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.weike.android.util.bitmaploader.LocalImageLoaderFace;
import com.selmelia.weike.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.weike.android.view.NewProgressDialog;
import com.selmelia.weike.android.voice.VoiceRecorderModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The doc field picks the mode: null gives the notice editor, and non-null gives the document
 * share screen with images, voice and the document picker hidden.
 */
public class ClassSendNoticeActivity extends BaseTitle2Activity {

    /**
     * Holds "1" or "0", toggled by urgentCheckbox and copied unchanged into the share; it stays
     * "0" when the urgent row is hidden.
     */
    private String urgent = "0";

    /**
     * Local paths of compressed image copies, in display order, read by AlbumAdapter and joined
     * with commas into the share's pictures. Only the main thread adds to or removes from it.
     */
    private ArrayList<String> selectedImageUrlList = new ArrayList<String>();

    @InjectView(R.id.plusClassLayout)
    private RelativeLayout plusClassLayout;

    /**
     * Can hold several ids joined by commas, as uploadNotice splits it; groupName is joined the
     * same way and shown through splitClassName.
     */
    private String groupId;
    private String groupName;
    /**
     * Recording length as reported by VoiceRecorderModel; uploadNotice sends it divided by 1000
     * with integer truncation, so 3500 becomes 3.
     */
    private int timeLength;
    /**
     * Local path of the current recording; null or empty means no voice, and the file is deleted
     * when replaced, removed or when the title's back button is pressed.
     */
    private String voiceUrl;

    /**
     * Set from the "share.document" intent extra; uploadNotice copies its fields over any picked
     * document and switches the share to DOC type.
     */
    private MyDocument doc;

    @InjectView(R.id.urgentNotice_checkbox)
    private CheckBox urgentCheckbox;
    @InjectView(R.id.urgent_notice_layout)
    private RelativeLayout urgentNoticeLayout;

    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";
    /**
     * Launch flags from the intent; isSchool or isDepartment selects the addressee picker,
     * otherwise the class picker is used.
     */
    private boolean isMulSel;
    private boolean isClass;
    private boolean isDepartment;
    private boolean isSchool;

    /**
     * Image source chooser, rebuilt each time the add-picture tile is tapped.
     */
    private Dialog dialog;
    /**
     * Document source chooser, rebuilt by initDocDialog on every tap of addDocArea.
     */
    private Dialog docDialog;

    @InjectView(R.id.albumDisplayView)
    private GridView albumDisplayView;
    private AlbumAdapter albumAdapter;
    @InjectView(R.id.voiceShowImage)
    private ImageButton voiceShowImage;
    @InjectView(R.id.voiceShowText)
    private TextView voiceShowText;
    @InjectView(R.id.voiceShowDelete)
    private ImageButton voiceShowDelete;
    @InjectView(R.id.content)
    private EmotionEditText content;
    @InjectView(R.id.voiceShowLayout)
    private LinearLayout voiceShowLayout;
    @InjectView(R.id.className)
    private TextView className;
    @InjectView(R.id.voiceBtnLayout)
    private RelativeLayout voiceBtnLayout;
    @InjectView(R.id.voiceLayout)
    private RelativeLayout voiceLayout;
    @InjectView(R.id.sendNoticeRoot)
    private RelativeLayout sendNoticeRoot;
    @InjectView(R.id.classLayout)
    private RelativeLayout classLayout;
    @InjectView(R.id.docLayout)
    private LinearLayout docLayout;
    @InjectView(R.id.documentArea)
    private RelativeLayout documentArea;
    @InjectView(R.id.documentIcon)
    private ImageView documentIcon;
    @InjectView(R.id.documentName)
    private TextView documentName;
    @InjectView(R.id.documentSize)
    private TextView documentSize;
    @InjectView(R.id.addDocArea)
    private RelativeLayout addDocArea;
    @InjectView(R.id.docArea)
    private RelativeLayout docArea;
    @InjectView(R.id.docName)
    private TextView docName;
    @InjectView(R.id.deleteDoc)
    private ImageView deleteDoc;
    @InjectView(R.id.classNameTip)
    private TextView classNameTip;

    private PopupWindow voicePopupWindow;

    /**
     * Request codes for startActivityForResult; the album and camera flows use the literal codes 1
     * and 2 instead.
     */
    public static final int REQUEST_CHOOSE_CLASS = 1423;
    public static final int REQUEST_DOCUMENT_CLASS = 1424;
    public static final String CLASSCIRCLEINTO = "classCircle";

    private VoiceRecorderModel voiceRecorderModel;

    /**
     * Pixel sizes for the image grid, converted from 30, 150 and 160 in onCreate and used by
     * AlbumAdapter for the delete button, the image and the cell.
     */
    private int px30;
    private int px150;
    private int px160;

    private MediaPlayerModel mediaPlayerModel;

    /**
     * Request code for the system file picker; its result fills file, fileName and fileSize.
     */
    private static final int FILE_SELECT_DOC = 1425;
    /**
     * A document chosen from the user's own documents; when both this and file are set,
     * uploadNotice sends only this one.
     */
    private MyDocument myDocument;
    /**
     * A local file from the system picker, with its name and size cached at pick time for
     * uploadNotice.
     */
    private File file = null;
    private String fileName = "";
    private long fileSize = 0;


    /**
     * The left button discards the draft's recording; the right button starts the send flow
     * described in sendNotice.
     */
    @Override
    protected TitleBarWraper initTitle() {

        return new TitleBarWraper("写通知", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);
            }
        }, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The button stays disabled while a send is in flight; each failed check in
                // sendNotice and each failed forbidden-word result enables it again.
                rightBtn.setEnabled(false);
                setSoftInputStatus(content, false);
                sendNotice();
            }
        });
    }

    /**
     * Restores only the voice and image draft; the text is left to the views, and the class and
     * document choices are read again from the intent.
     */
    private void loadIfdestroy(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            timeLength = savedInstanceState.getInt("timeLength");
            voiceUrl = savedInstanceState.getString("voiceUrl");
            ArrayList<String> temp = savedInstanceState.getStringArrayList("selectedImageUrlList");
            if (!Validators.isEmpty(temp)) {
                // Appends to the existing list instead of replacing the field, so the adapter
                // created later reads the restored entries.
                selectedImageUrlList.addAll(temp);
            }
        }
    }

    /**
     * The keys must match those read in loadIfdestroy.
     */
    private void saveIfdestroy(Bundle outState) {
        outState.putInt("timeLength", timeLength);
        outState.putString("voiceUrl", voiceUrl);
        outState.putStringArrayList("selectedImageUrlList", selectedImageUrlList);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the voice check below, which relies on the restored voiceUrl and
        // timeLength.
        loadIfdestroy(savedInstanceState);

        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_send_notice, null);
        setContentView(view);

        mediaPlayerModel = new MediaPlayerModel(this);

        Intent intent = getIntent();
        groupId = intent.getStringExtra(GROUP_ID);
        groupName = intent.getStringExtra(GROUP_NAME);

        isMulSel = intent.getBooleanExtra("isMulSel", false);
        isClass = intent.getBooleanExtra("isClass", false);
        isDepartment = intent.getBooleanExtra("isDepartment", false);
        isSchool = intent.getBooleanExtra("isSchool", false);
        doc = (MyDocument) intent.getSerializableExtra("share.document");

        // initWidgits sets voiceLayout visibility again for both modes, but only this block fills
        // voiceShowText for a restored recording.
        if (!Validators.isEmpty(voiceUrl)) {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceShowText.setText(getStringTimeLength(timeLength));
        }
        else {
            voiceLayout.setVisibility(View.GONE);
        }

        // Scaled once here, because AlbumAdapter reads these sizes on every getView.
        px30 = DisplayUtils.getRealPx(this, 30);
        px150 = DisplayUtils.getRealPx(this, 150);
        px160 = DisplayUtils.getRealPx(this, 160);

        // initPopWindow must run first, because it creates the voice popup and the recorder that
        // initWidgits' voice button shows.
        initPopWindow();
        initWidgits();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback of the recorded clip when the screen leaves the foreground.
        if (mediaPlayerModel != null) mediaPlayerModel.pause();
    }

    /**
     * Builds the bottom voice popup, whose record button is driven by VoiceRecorderModel. A
     * finished recording replaces any previous one and swaps the record button for the playback
     * row.
     */
    @SuppressWarnings("deprecation")
    private void initPopWindow() {
        RelativeLayout popupWindow = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_voice_popup, null);

        // The final true makes the popup focusable, so it takes key events such as back while
        // shown.
        voicePopupWindow = new PopupWindow(popupWindow, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final Button cancel = (Button) popupWindow.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                voicePopupWindow.dismiss();
            }
        });

        final Button voiceBtn = (Button) popupWindow.findViewById(R.id.voiceBtn);
        // 初始化模块
        voiceRecorderModel = new VoiceRecorderModel(this, sendNoticeRoot, voiceBtn);

        voiceRecorderModel.initVoiceButton(mediaPlayer, new VoiceRecorderModel.OnRecordFinishedListener() {
            @Override
            public void onSuccess(String voiceId, long voiceTimeLength, String voicePath) {
                // Deletes the earlier recording's file first, so a re-record does not leave the
                // old file on disk.
                FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);

                // The stored path is derived from voiceId through the app's
                // FileUtils.getVoiceFileName, not from the voicePath argument.
                voiceUrl = com.selmelia.weike.android.util.FileUtils.getVoiceFileName(voiceId);
                timeLength = (int) voiceTimeLength;

                voiceLayout.setVisibility(View.VISIBLE);
                voiceBtnLayout.setVisibility(View.GONE);
                voiceShowText.setText(getStringTimeLength(timeLength));

                setSoftInputStatus(content, false);

                voicePopupWindow.dismiss();
            }
        });

        // 取消弹出框
        voicePopupWindow.setOutsideTouchable(true);
        // Together with the transparent background set below, this lets a touch outside the popup
        // dismiss it, because a PopupWindow handles outside touches through its background.
        voicePopupWindow.setTouchable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        voicePopupWindow.setBackgroundDrawable(dw);
        // 设置弹出窗体的动画
        voicePopupWindow.setAnimationStyle(R.style.anim_popupwindow);

        // A tap on the popup's own root, outside the buttons, also closes it.
        popupWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voicePopupWindow.dismiss();
            }
        });
    }

    /**
     * Sets each view's visibility for the current mode, wires every click and touch listener, and
     * attaches the image adapter; it expects initPopWindow to have run.
     */
    private void initWidgits() {
        if (doc == null) {
            title.setText("写通知");
            albumDisplayView.setVisibility(View.VISIBLE);
            // The record button and the playback row are exclusive: exactly one is visible,
            // depending on whether a restored voiceUrl exists.
            voiceBtnLayout.setVisibility(Validators.isEmpty(voiceUrl) ? View.VISIBLE : View.GONE);
            voiceLayout.setVisibility(Validators.isEmpty(voiceUrl) ? View.GONE : View.VISIBLE);
            documentArea.setVisibility(View.GONE);
            addDocArea.setVisibility(View.VISIBLE);
            docArea.setVisibility(View.GONE);

            // The urgent option appears only when the user's SMS flag is 1. A one-time hint
            // explains it until the "urgentIsFirst" value in the notice store is true.
            if (getLoginedUser().getSmsEnable() == 1) {
                boolean isFirst = getNoticeDB().getBooleanValue("urgentIsFirst");
                if (!isFirst) {
                    CommonDialogUtils.show(this, "你可以打开紧急通知功能\n1小时后自动给未读用户发送短信", null, null, null, null, null, "知道了", new CommonDialogUtils.NeutralOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only this button stores the flag, so the hint keeps appearing on
                            // later visits until it is tapped.
                            getNoticeDB().setBooleanValue("urgentIsFirst", true);
                        }
                    });
                }
                urgentNoticeLayout.setVisibility(View.VISIBLE);
            }
            else {
                urgentNoticeLayout.setVisibility(View.GONE);
            }
            urgentCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        urgent = "1";
                    }
                    else {
                        urgent = "0";
                    }
                }
            });
        }
        else {
            // Document share mode hides images, voice, the urgent option and the document picker,
            // and shows the passed document's icon, name and size.
            title.setText("文档分享");
            urgentNoticeLayout.setVisibility(View.GONE);

            albumDisplayView.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            voiceBtnLayout.setVisibility(View.GONE);
            docLayout.setVisibility(View.GONE);
            documentArea.setVisibility(View.VISIBLE);

            documentIcon.setImageResource(DocumentTypeEnums.getTypeImage(doc.getFileType()));
            documentName.setText(doc.getFileName());
            documentSize.setText(doc.getFileSize());
        }

        // The recipient row is forced visible only in these three cases; otherwise it keeps the
        // visibility from the layout.
        if (isMulSel || isDepartment || isSchool) {
            classLayout.setVisibility(View.VISIBLE);
            plusClassLayout.setVisibility(View.VISIBLE);
        }

        // School and department sends pick people instead of classes. The addressee screen is
        // started without a result, so nothing in onActivityResult fills className for it.
        if (isSchool || isDepartment) {
            classNameTip.setText("接收人");
            className.setText("");

            plusClassLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassSendNoticeActivity.this, ChooseAddresseeActivity.class);
                    startActivity(intent);
                }
            });
        }
        else {
            // The class picker gets the current groupId and multi-select, and answers through
            // REQUEST_CHOOSE_CLASS.
            classNameTip.setText("接收班级");
            if (!Validators.isEmpty(groupName)) {
                className.setText(splitClassName(groupName));
            }

            plusClassLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassSendNoticeActivity.this, GroupChooseActivity.class);
                    intent.putExtra(GROUP_ID, groupId);
                    intent.putExtra("isMulSel", true);

                    startActivityForResult(intent, REQUEST_CHOOSE_CLASS);
                }
            });
        }

        // Runs in every mode, so a groupName from the intent also replaces the empty text set for
        // school and department.
        if (!Validators.isEmpty(groupName)) {
            className.setText(splitClassName(groupName));
        }

        // Lets the text box scroll on its own inside a scrolling parent: the parent may not
        // intercept until the finger lifts.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                if (view.getId() == R.id.content) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                // Returning false leaves the touch to the EditText, so cursor placement and focus
                // still work.
                return false;
            }
        });
        voiceBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSoftInputStatus(content, false);

                voicePopupWindow.showAtLocation(sendNoticeRoot, Gravity.BOTTOM, 0, 0);
            }
        });

        // Both myDocument and the file from the local picker are cleared.
        deleteDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                docArea.setVisibility(View.GONE);
                addDocArea.setVisibility(View.VISIBLE);
                myDocument = null;
                file = null;
            }
        });
        // The dialog is rebuilt on each tap, so docDialog always points at the one shown.
        addDocArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDocDialog();
                docDialog.show();
            }
        });

        albumAdapter = new AlbumAdapter();
        albumDisplayView.setAdapter(albumAdapter);

        // Plays the recording at voiceUrl, with voiceShowImage as the view MediaPlayerModel
        // receives.
        voiceShowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayerModel.playVoiceByUrl(ClassSendNoticeActivity.this, voiceUrl, voiceShowImage);
            }
        });

        voiceShowDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps back to the record button and stops playback before the file is deleted.
                voiceLayout.setVisibility(View.GONE);
                voiceBtnLayout.setVisibility(View.VISIBLE);
                if (mediaPlayerModel != null) mediaPlayerModel.pause();

                FileUtils.deleteFileOrDirectoryQuietly(voiceUrl);

                // Set to an empty string, which sendNotice's emptiness check treats the same as no
                // voice.
                voiceUrl = "";
            }
        });
    }

    /**
     * Builds a two-entry chooser. The first entry opens the user's document list for
     * REQUEST_DOCUMENT_CLASS; the second opens the system file picker for FILE_SELECT_DOC. The
     * entries map to the names array in order.
     */
    private void initDocDialog() {
        String[] names = {"我的文档", "本地文档"};
        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent(ClassSendNoticeActivity.this, DocumentSelectActivity.class);
                intent.putExtra("isSendDocument", true);
                startActivityForResult(intent, REQUEST_DOCUMENT_CLASS);
                docDialog.dismiss();
            }
        });
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                // Any MIME type is accepted, and CATEGORY_OPENABLE limits the offer to content
                // that can be opened as a stream.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), FILE_SELECT_DOC);
                } catch (ActivityNotFoundException ex) {

                    // Reached when no app can handle ACTION_GET_CONTENT.
                    ToastUtils.displayTextShort(ClassSendNoticeActivity.this, "请安装文件管理器");
                }
            }
        });
        String[] colors = new String[] { "#333333" };
        docDialog = PopupWindowUtils.show(this, names, colors, clicks, "", null, true);
    }

    /**
     * Compares the picked file's size with 15 * 1024 * 1024 = 15,728,640 and shows a toast when it
     * is larger.
     */
    private void initDocType() {
        if (com.selmelia.weike.android.util.FileUtils.getFileSize(file) > 15 * 1024 * 1024) {
            ToastUtils.displayTextShort(this, "文档不能超过15M");
        }

    }

    /**
     * Runs the checks in order and stops at the first that fails, then starts the forbidden-word
     * check or the upload.
     */
    private void sendNotice() {
        if (mediaPlayerModel != null) mediaPlayerModel.pause();
        //1、验证内容合法性
        String words = content.getEditableText().toString().trim();
        // At least one of text, images, voice or a shared document is required. A document picked
        // through addDocArea (myDocument or a local file) does not count toward this. Each failing
        // check re-enables the send button before returning, because the title bar disabled it.
        if (Validators.isEmpty(words) && Validators.isEmpty(selectedImageUrlList) && Validators.isEmpty(voiceUrl) && doc == null) {
            showToastShort("请填写通知内容");
            rightBtn.setEnabled(true);
            return;
        }
        else if (!isSchool && !isDepartment && Validators.isEmpty(groupId)) {
            showToastShort("请先加入班级");
            rightBtn.setEnabled(true);
            return;
        }
        else if ((isSchool || isDepartment) && Validators.isEmpty(className.getText().toString())) {
            showToastShort("请先选择收信人");
            rightBtn.setEnabled(true);
            return;
        }
        else if (StringUtil.getRealLength(words) > 2000) {
            showToastShort("文字内容不能超过1000个汉字");
            rightBtn.setEnabled(true);
            return;
        }
        else if (!ContextUtils.hasNetwork(this)) {
            showToastShort("请先连接Wifi或蜂窝网络");
            rightBtn.setEnabled(true);
            return;
        }

        //2、检测敏感词语
        if (!Validators.isEmpty(words)) {
            checkForbiddenWords(words);
        }
        else {
            uploadNotice();
        }

    }

    /**
     * Created on the main thread while the activity is constructed, so its messages and posted
     * runnables run on the UI thread. Any message enables the send button again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            rightBtn.setEnabled(true);
        }
    };

    /**
     * The server query runs on a named worker thread. A passing result calls uploadNotice from
     * that thread. A forbidden result and any other failure each show a toast on the UI thread and
     * send message 0, so the handler enables the send button again.
     */
    private void checkForbiddenWords(final String words) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(ClassSendNoticeActivity.this, getLoginedUser(),
                        words);
                if (results.isSuccess()) {
                    uploadNotice();
                }
                else {
                    if (results.isForbidden()) {
                        ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, "文字中含有敏感词，不能发送");
                        handler.sendEmptyMessage(0);
                    }
                    else {
                        ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, results.getMessage());
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };
        thread.setName("classSendNotice");
        thread.start();
    }

    /**
     * Builds a GroupShare from the draft and starts the matching service, then leaves the screen.
     * It creates one share id per group, so "g1,g2,g3" gives three UUIDs joined as "u1,u2,u3", in
     * the same order as the group ids.
     */
    private void uploadNotice() {
        // The commons-lang split drops empty tokens, so "g1,,g2" counts as two groups and gets two
        // ids.
        String[] groupIds = StringUtils.split(groupId, ",");
        StringBuilder shareIds = new StringBuilder();

        int n = groupIds.length;
        for (int i = 0; i < n; i++) {
            // The comma goes before every id but the first, so the joined string has no leading or
            // trailing separator.
            if (i == 0) {
                shareIds.append(UUIDUtils.createId());
            }
            else {
                shareIds.append("," + UUIDUtils.createId());
            }
        }

        //3、开启异步后台上传
        GroupShare share = new GroupShare();
        share.setId(shareIds.toString());
        share.setGroupId(groupId);
        share.setUrgent(urgent); //"1" 紧急  "0" 普通
        share.setUserId(getLoginedUser().getUserId());
        share.setWords(content.getEditableText().toString().trim());
        // Joins the local image paths with commas; an empty list gives an empty string.
        share.setPictures(StringUtils.join(selectedImageUrlList.iterator(), ","));
        share.setSounds(voiceUrl);
        share.setShareType(ShareTypeEnum.SHARE.getValue());
        share.setCreationTime(new Date().getTime());
        // Integer division truncates, so 999 becomes 0.
        share.setTimeLength(timeLength / 1000);
        share.setStatus(ShareStatusEnum.ING.getValue());
        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        share.setData("");
        // Signing starts on with a count of zero; document mode below turns it off.
        share.setSignSwitch(1);
        share.setSignCount(0);
        share.setOwnerUserId(getLoginedUser().getUserId());
        share.setShareSource("");
        // A document from the user's list is checked before a local file, so it wins when both are
        // set.
        if (myDocument != null) {
            share.setDocId(myDocument.getId());
            share.setDocName(myDocument.getFileName());
            share.setDocPath(myDocument.getFilePath());
            share.setDocType(myDocument.getFileType());
            share.setDocSize(myDocument.getFileSize());
        }
        else if (file != null) {
            // A file from the local picker: NoticeService2 uploads its local path and sends the
            // uploaded address instead.
            share.setDocId(UUIDUtils.createId());
            share.setDocName(fileName);
            share.setDocPath(file.getAbsolutePath());
            share.setDocType(DocumentTypeEnums.getTypeByName(fileName));
            share.setDocSize(FileSize.format(fileSize));
        }
        // The shared document is applied after myDocument or the local file, so its fields win.
        // Document mode also switches the type to DOC and turns signing off.
        if (doc != null) {
            share.setDocId(doc.getId());
            share.setDocName(doc.getFileName());
            share.setDocPath(doc.getFilePath());
            share.setDocType(doc.getFileType());
            share.setDocSize(doc.getFileSize());

            share.setShareType(ShareTypeEnum.DOC.getValue());
            share.setSignSwitch(0);
        }
        // Notices go to NoticeService2 with the image paths as a separate array; document shares
        // go to ShareService without images.
        if (doc == null) {
            Intent intent = new Intent(ClassSendNoticeActivity.this, NoticeService2.class);
            intent.putExtra("share", share);
            intent.putExtra("loginedUser", getLoginedUser());
            intent.putExtra("image_urls", selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));

            startService(intent);
        }
        else {
            Intent intent = new Intent(ClassSendNoticeActivity.this, ShareService.class);
            intent.putExtra("share", share);
            intent.putExtra("loginedUser", getLoginedUser());

            startService(intent);
        }

        // A single-class send returns RESULT_OK to its caller and closes. A multi-select send
        // navigates away instead: notices go to MainActivity, and document shares go back to
        // "MyDocumentActivity" through ActivityManager.
        if (!isMulSel) {
            setResult(RESULT_OK);
            finish();
        }
        else {
            if (doc ==null){
                Intent intent = new Intent();
                intent.setClass(ClassSendNoticeActivity.this, MainActivity.class);
                startActivity(intent);
            }
            else{
                ActivityManager.backToActivity("MyDocumentActivity");
            }


        }
    }

    /**
     * Acts only on RESULT_OK; a cancelled picker leaves the draft as it was. The request code
     * chooses the branch: class choice, own document, local file, camera (2) or album (1).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (REQUEST_CHOOSE_CLASS == requestCode) {
                // Replaces the whole recipient set with the picker's answer and does not merge it
                // with earlier choices.
                groupId = data.getStringExtra(GROUP_ID);
                groupName = data.getStringExtra(GROUP_NAME);

                className.setText(splitClassName(groupName));
            }
            else if (REQUEST_DOCUMENT_CLASS == requestCode) {
                // The displayed name is the stored file name plus the extension looked up from its
                // type. A null extra restores the add button.
                myDocument = (MyDocument) data.getSerializableExtra("doc");
                if (myDocument != null) {
                    addDocArea.setVisibility(View.GONE);
                    docArea.setVisibility(View.VISIBLE);
                    docName.setText(myDocument.getFileName() + DocumentTypeEnums.getTypeExt(myDocument.getFileType()));
                }
                else {
                    addDocArea.setVisibility(View.VISIBLE);
                    docArea.setVisibility(View.GONE);
                }

            }
            else if (requestCode == FILE_SELECT_DOC) {
                // The path may be null for some content URIs. Only file, fileName and fileSize are
                // set here; myDocument is left unchanged, and uploadNotice sends the file only while
                // myDocument is null.
                Uri uri = data.getData();
                // Get the path
                String path = com.selmelia.weike.android.util.FileUtils.getPath(this, uri);

                if (path == null) {
                    ToastUtils.displayTextShort(this, "文件不存在");
                }
                else {
                    LogUtils.debug("devlog", "--------->" + path);
                    // A local variable shadowing the field; the field is assigned only after the
                    // path is known to be non-null.
                    File file = new File(path);
                    LogUtils.debug("devlog", "fileName------->" + file.getName() + " fileSize--------->" + FileSize.format(com.selmelia.weike.android.util.FileUtils.getFileSize(file)));
                    this.file = file;
                    fileName = file.getName();
                    // Cached here so uploadNotice can format the size without reading the file
                    // again.
                    fileSize = com.selmelia.weike.android.util.FileUtils.getFileSize(file);
                    addDocArea.setVisibility(View.GONE);
                    docArea.setVisibility(View.VISIBLE);
                    docName.setText(fileName);
                    initDocType();
                }
            }
            else if (2 == requestCode) {
                // The camera flow writes the photo to a path stored under "take.pic.temp.url".
                // That photo is compressed into a new file named by a fresh UUID, and only the
                // copy is added to the list.
                String imagePath = getPreferenceModel().getString("take.pic.temp.url", null);
                if (Validators.isEmpty(imagePath)) {
                    LogUtils.error("error.out", "拍照返回的结果result是null");
                }
                else {
                    try {
                        String newImagePath = com.selmelia.weike.android.util.FileUtils.getImageFileName(UUIDUtils.createId());
                        ImageUtils.compressImage(this, imagePath, newImagePath);
                        selectedImageUrlList.add(newImagePath);
                        albumAdapter.notifyDataSetChanged();
                    } catch (Throwable e) {
                        LogUtils.error("error.out", e.getMessage(), e);
                    }
                }
            }
            else if (1 == requestCode) {
                final NewProgressDialog newProgressDialog = new NewProgressDialog(this);
                newProgressDialog.show();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Takes the items gathered by the album picker through
                            // TempAlbumResource.
                            Iterator<ImageItem> iter = TempAlbumResource.getAllImageItemAndSortAndClear().iterator();
                            while (iter.hasNext()) {
                                ImageItem item = iter.next();
                                String newImagePath = com.selmelia.weike.android.util.FileUtils.getImageFileName(UUIDUtils.createId());
                                Bitmap temp = ImageUtils.compressImage(ClassSendNoticeActivity.this, item.imagePath, newImagePath);
                                if (temp == null) {
                                    iter.remove();

                                    ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, "图片地址[" + item.imagePath
                                            + "]选择失败");
                                }
                                else {
                                    // Added on the main thread, which alone reads and changes the list.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectedImageUrlList.add(newImagePath);
                                        }
                                    });
                                }
                                // Refreshes the grid after every item, so images appear one by one
                                // instead of all at the end.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        albumAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            LogUtils.error("error.out", e.getMessage(), e);
                            ToastUtils.displayTextShort2Ui(ClassSendNoticeActivity.this, "图片处理失败，请重新尝试");
                        } finally {
                            // Runs in finally, so the progress dialog closes on success, on a
                            // failed item and on an exception.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    newProgressDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                thread.setName("classSendPic");
                thread.start();
            }
        }
    }

    /**
     * Shows each selected image with a delete button, followed by an add tile while fewer than
     * nine are selected. A tap on an image opens the full-screen viewer at that image's index.
     */
    private class AlbumAdapter extends MBaseAdapter {

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(ClassSendNoticeActivity.this).inflate(R.layout.listview_share_item3, null);
                holder = new ViewHolder();
                holder.albumItemLayout = (RelativeLayout) view.findViewById(R.id.album_item_Layout);
                holder.image = (ImageView) view.findViewById(R.id.album_item_photo);
                holder.deleteLayout = (RelativeLayout) view.findViewById(R.id.album_item_delete_layout);
                holder.delete = (ImageButton) view.findViewById(R.id.album_item_delete);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            // Fixed sizes: a 160 cell holding a 150 image and a 30 delete button, using the pixel
            // values from onCreate.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px160, px160);
            holder.albumItemLayout.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            params.width = px150;
            params.height = px150;
            holder.image.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) holder.delete.getLayoutParams();
            params.width = px30;
            params.height = px30;
            holder.delete.setLayoutParams(params);

            int selectedImageSize = selectedImageUrlList.size();
            // The add tile sits at index size when size is below nine. With three images,
            // positions 0 to 2 show images and position 3 shows the tile.
            if (selectedImageSize < 9 && position == selectedImageSize) {
                // With no images the grid uses one column, so the add tile stands alone; any image
                // switches it to four columns.
                if (selectedImageSize == 0) {
                    albumDisplayView.setNumColumns(1);
                }

                holder.deleteLayout.setVisibility(View.GONE);
                holder.image.setImageDrawable(null);
                holder.image.setBackgroundResource(R.drawable.btn_add_picture);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        dialog = initPicSelectPopupWindow("", new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Request code 2 brings the photo back to the camera branch of
                                // onActivityResult.
                                ImageContextUtils.getImageFromCamera(ClassSendNoticeActivity.this, 2);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Passes only the remaining room, so with three images selected
                                // the album allows six more.
                                int limitSelect = 9 - selectedImageUrlList.size();
                                ImageContextUtils.getMediaStoreImageForMulti(ClassSendNoticeActivity.this, 1, limitSelect);
                            }
                        });

                        dialog.show();
                    }
                });
                
            }
            else {
                albumDisplayView.setNumColumns(4);

                String imagePath = selectedImageUrlList.get(position);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(ClassSendNoticeActivity.this, ViewImageActivity.class);
                        intent.putExtra("image_urls", selectedImageUrlList.toArray(new String[selectedImageUrlList
                                .size()]));
                        intent.putExtra("image_index", position);
                        intent.putExtra("param.loadtype", 1);
                        startActivity(intent);
                    }
                });

                LocalImageLoaderFace.display80ForDegree(ClassSendNoticeActivity.this, holder.image, imagePath, imagePath);

                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position bound to this cell; notifyDataSetChanged rebinds
                        // every cell, so later cells get their shifted positions.
                        selectedImageUrlList.remove(position);
                        AlbumAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

        /**
         * One extra slot for the add tile below nine images. Eight images give a count of nine,
         * and nine images also give nine, with no tile.
         */
        @Override
        public int getCount() {
            int selectedImageSize = selectedImageUrlList.size();
            return selectedImageSize < 9 ? selectedImageSize + 1 : 9;
        }

        class ViewHolder {
            ImageView image;
            ImageButton delete;
            RelativeLayout albumItemLayout;
            RelativeLayout deleteLayout;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player created in onCreate.
        if (mediaPlayerModel != null) mediaPlayerModel.release();
    }

    /**
     * Turns a comma-joined list into a slash-joined label, so "1A,2B" becomes "1A/2B". The
     * trailing slash is cut off, and an empty input gives an empty string.
     */
    private String splitClassName(String className) {
        StringBuilder sb = new StringBuilder();
        String[] names = className.split(",");
        for (String name : names) {
            sb.append(name).append("/");
        }
        return sb.substring(0, sb.length() - 1);
    }

}
