/*
 * Places the layout a subclass passes to setContentView in a vertical LinearLayout, under an
 * inflated title_bar2 header. The header views are then looked up and set from the TitleBarWraper
 * returned by initTitle(). The back key is routed through onBackPress, which subclasses can
 * override. The class also offers toast, soft keyboard and photo-source dialog helpers, and
 * releases its MediaPlayer when the activity is destroyed.
 */
package com.selmelia.weike.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelia.weike.android.R;

/**
 * 带标题栏的界面基类：子类的布局放在标题栏下，标题栏由 initTitle() 描述
 */
public abstract class BaseTitle2Activity extends BaseActivity {

    protected RelativeLayout frameHead;
    protected TextView title;
    protected Button rightBtn;
    protected ImageView moreImage;
    protected LinearLayout quickBtnArea;
    protected ImageView quickBtn;
    /**
     * One player per activity instance; it is released in onDestroy and cannot be used after that.
     */
    protected MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * 标题栏：标题、返回点击、右侧文字或图片及其点击
     */
    public static class TitleBarWraper {
        private final String title;
        private final View.OnClickListener leftListener;
        private final String rightText;
        private final int rightImage;
        private final View.OnClickListener rightListener;

        /**
         * The text form passes 0 as the image, which setContentView treats as having no right
         * image.
         */
        public TitleBarWraper(String title, View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
            this(title, leftListener, rightText, 0, rightListener);
        }

        public TitleBarWraper(String title, View.OnClickListener leftListener, int rightImage, View.OnClickListener rightListener) {
            this(title, leftListener, null, rightImage, rightListener);
        }

        private TitleBarWraper(String title, View.OnClickListener leftListener, String rightText, int rightImage,
                View.OnClickListener rightListener) {
            this.title = title;
            this.leftListener = leftListener;
            this.rightText = rightText;
            this.rightImage = rightImage;
            this.rightListener = rightListener;
        }
    }

    protected abstract TitleBarWraper initTitle();

    @Override
    public void setContentView(int layoutResID) {
        // Both overloads end in the same wrapping. Inflating without a parent discards the
        // layout's own root params, which are replaced by the weighted params below.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this).inflate(R.layout.title_bar2, root);
        // A height of 0 with weight 1 makes the content take all the space left under the title
        // bar.
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // This goes to BaseActivity's override, so @InjectView injection runs once, after the
        // wrapped root is in place.
        super.setContentView(root);
        frameHead = (RelativeLayout) findViewById(R.id.frameHead);
        title = (TextView) findViewById(R.id.title);
        rightBtn = (Button) findViewById(R.id.rightBtn);
        moreImage = (ImageView) findViewById(R.id.moreImage);
        quickBtnArea = (LinearLayout) findViewById(R.id.quickBtnArea);
        quickBtn = (ImageView) findViewById(R.id.quickBtn);

        // initTitle runs on every setContentView call and must return a non-null wrapper, because
        // its fields are read directly.
        TitleBarWraper titleBar = initTitle();
        if (titleBar.title != null) {
            title.setText(titleBar.title);
        }
        findViewById(R.id.returnBtn).setOnClickListener(titleBar.leftListener);
        // Text wins over image: the image is used only when rightText is null and rightImage is
        // nonzero. With neither set, both right-side views stay as the layout defines them.
        if (titleBar.rightText != null) {
            rightBtn.setText(titleBar.rightText);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(titleBar.rightListener);
        } else if (titleBar.rightImage != 0) {
            moreImage.setImageResource(titleBar.rightImage);
            moreImage.setVisibility(View.VISIBLE);
            moreImage.setOnClickListener(titleBar.rightListener);
        }
    }

    @Override
    public void onBackPressed() {
        onBackPress();
    }

    /**
     * 返回键的处理，默认关闭界面
     */
    protected void onBackPress() {
        finish();
    }

    /**
     * 语音时长（毫秒）的显示文字
     */
    public String getStringTimeLength(int timeLength) {
        // Integer division truncates the time to whole seconds: 2500 gives 2" and 999 gives 0".
        return timeLength / 1000 + "\"";
    }

    public void setSoftInputStatus(EditText editText, boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(editText, 0);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void showToastShort(final String text) {
        // Lets worker threads call this; on the UI thread the toast is shown at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseTitle2Activity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 图片来源选择：拍照或相册
     */
    public Dialog initPicSelectPopupWindow(String title, final View.OnClickListener cameraListener,
            final View.OnClickListener albumListener) {
        // Item 0, the camera entry, calls cameraListener and any other item calls albumListener;
        // either listener receives a null View.
        return new AlertDialog.Builder(this).setTitle(title).setItems(new String[] { "拍照", "从相册选择" },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        (which == 0 ? cameraListener : albumListener).onClick(null);
                    }
                }).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
