/*
 * Turns a button into a hold-to-talk control: a press starts a MediaRecorder, moving above the
 * button arms cancelling, and a release or a cancelled gesture ends the take. A main-looper
 * Handler ticks every second to refresh a non-touchable popup tip and to enforce the length limit.
 * The recorder field serves as the recording flag. It is set only after start succeeds and cleared
 * in finishRecord, so stray touches cannot start a second take or finish one twice.
 */
package com.selmelia.weike.android.voice;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.PermissionManager;

import java.io.File;

/**
 * 按住说话的录音：按下录音按钮开始用 MediaRecorder 录到 FileUtils.getVoiceFileName(语音id) 文件，
 * 松开结束并通过 OnRecordFinishedListener 交回语音 id、时长（毫秒）和文件路径。
 * 录音期间在根布局中间显示提示；上滑松开取消，短于 1 秒的录音作废，满 60 秒自动结束。
 */
public class VoiceRecorderModel {

    private static final String TAG = "VoiceRecorderModel";
    private static final long MIN_LENGTH_MILLIS = 1000L;
    /**
     * This limit is checked only by the once-a-second tick, so a take ends at the first tick at or
     * after 60 s.
     */
    private static final long MAX_LENGTH_MILLIS = 60 * 1000L;

    /**
     * 录音完成的回调
     */
    public interface OnRecordFinishedListener {
        /**
         * @param voiceId 语音 id（文件名由 FileUtils.getVoiceFileName(voiceId) 得出）
         * @param voiceTimeLength 录音时长，毫秒
         * @param voicePath 语音文件路径
         */
        void onSuccess(String voiceId, long voiceTimeLength, String voicePath);
    }

    private final Activity activity;
    private final View rootView;
    private final Button voiceBtn;
    /**
     * The Handler uses the main looper, so ticks run on the UI thread alongside touch events and
     * view updates.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;
    private OnRecordFinishedListener listener;
    private MediaRecorder recorder;
    private String voiceId;
    private String voicePath;
    private long startTime;
    private boolean willCancel;
    private CharSequence buttonText;
    private PopupWindow tipWindow;
    private TextView tipView;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick still queued after finishRecord sees null here and stops rescheduling.
            if (recorder == null) {
                return;
            }
            long length = System.currentTimeMillis() - startTime;
            if (length >= MAX_LENGTH_MILLIS) {
                finishRecord(false);
                return;
            }
            updateTip();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * @param rootView 录音提示显示在其中间
     * @param voiceBtn 按住说话的按钮
     */
    public VoiceRecorderModel(Activity activity, View rootView, Button voiceBtn) {
        this.activity = activity;
        this.rootView = rootView;
        this.voiceBtn = voiceBtn;
    }

    /**
     * 给录音按钮加上按住说话的处理
     *
     * @param mediaPlayer 正在播放的播放器，开始录音时暂停它，可为 null
     */
    public void initVoiceButton(MediaPlayer mediaPlayer, OnRecordFinishedListener listener) {
        this.mediaPlayer = mediaPlayer;
        this.listener = listener;
        buttonText = voiceBtn.getText();
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK drops the pointer index bits so only the kind of action is compared;
                // pointer down and up events fall through to default.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (recorder != null) {
                            // 手指移到按钮上方即进入取消状态
                            boolean cancel = event.getY() < 0;
                            if (cancel != willCancel) {
                                willCancel = cancel;
                                updateTip();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Releasing above the button discards the take; releasing on it keeps the
                        // take if it is long enough.
                        finishRecord(willCancel);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture, for example one taken over by a parent view, always
                        // discards the take.
                        finishRecord(true);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void startRecord() {
        if (recorder != null) {
            return;
        }
        // Without record permission nothing starts, and the later release returns early from
        // finishRecord because recorder is still null.
        if (!PermissionManager.recordPermission(activity)) {
            return;
        }
        if (mediaPlayer != null) {
            // isPlaying throws IllegalStateException in some player states; that case is treated
            // as nothing playing.
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                // 播放器未在使用
            }
        }
        // Each take gets a fresh id, and its file path comes from FileUtils; any missing parent
        // directories are created first.
        voiceId = UUIDUtils.createId();
        voicePath = FileUtils.getVoiceFileName(voiceId);
        File parent = new File(voicePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Sets the AMR narrow-band container and encoder. MediaRecorder needs source, then
            // format, then encoder, all before prepare and start.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(voicePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            LogUtils.error(TAG, "录音启动失败", e);
            // On failure the recorder is released and the partial file is removed, and recorder
            // stays null so the take never counts as running.
            mediaRecorder.release();
            new File(voicePath).delete();
            Toast.makeText(activity, "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // These fields are set only once start has succeeded; startTime is what the tick, the tip
        // and finishRecord all measure from.
        recorder = mediaRecorder;
        startTime = System.currentTimeMillis();
        willCancel = false;
        voiceBtn.setText("松开 结束");
        showTip();
        handler.postDelayed(tickRunnable, 1000);
    }

    /**
     * 结束录音；取消或太短时删除文件，否则回调 onSuccess
     */
    private void finishRecord(boolean cancel) {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(tickRunnable);
        // The length is taken before stop so that stop's own time is not counted. For example, a
        // release 800 ms after start is under MIN_LENGTH_MILLIS and is discarded.
        long length = System.currentTimeMillis() - startTime;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音时间过短时 stop 会抛出异常，文件无效
            stopped = false;
        }
        // Release and clear run even when stop threw, so the next press can create a new recorder.
        recorder.release();
        recorder = null;
        voiceBtn.setText(buttonText);
        hideTip();

        // A cancel deletes the file silently. A failed stop or a take under 1 s deletes it and
        // shows a toast. Otherwise the listener, if set, gets the id, length and path.
        if (cancel) {
            new File(voicePath).delete();
        } else if (!stopped || length < MIN_LENGTH_MILLIS) {
            new File(voicePath).delete();
            Toast.makeText(activity, "录音时间太短", Toast.LENGTH_SHORT).show();
        } else if (listener != null) {
            listener.onSuccess(voiceId, length, voicePath);
        }
    }

    private void showTip() {
        if (tipView == null) {
            int padding = dp(16);
            tipView = new TextView(activity);
            tipView.setTextColor(Color.WHITE);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tipView.setGravity(Gravity.CENTER);
            tipView.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xB3000000);
            background.setCornerRadius(dp(8));
            tipView.setBackgroundDrawable(background);
            // The popup is not focusable, so it does not take input focus away from the activity.
            tipWindow = new PopupWindow(tipView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // 不接收触摸，按住录音按钮的手势不受影响
            tipWindow.setTouchable(false);
        }
        updateTip();
        // showAtLocation needs the root view attached to a window; before that, the tip is only
        // built and filled in.
        if (rootView.getWindowToken() != null) {
            tipWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    private void updateTip() {
        if (tipView == null) {
            return;
        }
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        tipView.setText(willCancel ? "松开手指，取消发送" : "正在录音 " + seconds + "\"\n手指上滑，取消发送");
    }

    private void hideTip() {
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
