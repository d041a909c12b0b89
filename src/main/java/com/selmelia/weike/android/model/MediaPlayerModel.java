/*
 * Plays one voice clip at a time through a single reused MediaPlayer; playingUrl records what is
 * playing and animView records which icon animates. playVoiceByUrl always stops the current clip
 * first. It then either returns, when the same URL was playing, which makes a second tap act as a
 * toggle, or prepares the new source asynchronously and starts it once ready. Completion, errors
 * and failed setup all lead to stop, which resets the player and ends the animation. release frees
 * the native player, and a later play creates a fresh one.
 */
package com.selmelia.weike.android.model;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

/**
 * 语音播放：用 android.media.MediaPlayer 播放本地语音文件或网络地址，播放期间让指定的图标闪动
 * （图标是帧动画时播放帧动画）。再次点击正在播放的语音则停止。
 */
public class MediaPlayerModel {

    private final Context context;
    /**
     * Created lazily and reused across clips through reset; it is null before the first play and
     * after release.
     */
    private MediaPlayer mediaPlayer;
    private String playingUrl;
    private ImageView animView;

    public MediaPlayerModel(Context context) {
        this.context = context;
    }

    /**
     * 播放语音；正在播放同一个语音时停止播放
     *
     * @param url 本地文件路径或网络地址
     * @param imageView 播放期间显示动画的图标，可为 null
     */
    public void playVoiceByUrl(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Computed before stop because stop clears playingUrl and resets the player. Tapping the
        // playing clip again returns after stopping; tapping a different clip switches to it.
        boolean samePlaying = url.equals(playingUrl) && mediaPlayer != null && mediaPlayer.isPlaying();
        stop();
        if (samePlaying) {
            return;
        }
        // stop's reset leaves the player idle and ready for setDataSource; only a released or
        // never-created player is built anew.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Playback starts only after asynchronous preparation finishes.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stop();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            playingUrl = url;
            animView = imageView;
            // The icon starts animating as preparation begins, so loading time also shows as
            // playing.
            startAnimation();
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stop();
            Toast.makeText(context != null ? context : this.context, "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 暂停当前播放
     */
    public void pause() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                // 播放器尚未准备好，无可暂停的内容
            }
        }
        // The icon stops and is detached even when nothing was playing.
        stopAnimation();
    }

    /**
     * 释放播放器
     */
    public void release() {
        stopAnimation();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes the next playVoiceByUrl create a new player instead of
            // touching the released one.
            mediaPlayer = null;
        }
        playingUrl = null;
    }

    /**
     * 停止播放并复位播放器，以便播放下一个语音
     */
    private void stop() {
        stopAnimation();
        if (mediaPlayer != null) {
            // reset is used rather than release so the same instance can play the next clip.
            mediaPlayer.reset();
        }
        playingUrl = null;
    }

    private void startAnimation() {
        if (animView == null) {
            return;
        }
        Drawable drawable = animView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        } else {
            // Icons that are not frame animations blink between full and 30% opacity, 500 ms each
            // way, reversing until clearAnimation.
            AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
            blink.setDuration(500);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            animView.startAnimation(blink);
        }
    }

    private void stopAnimation() {
        if (animView == null) {
            return;
        }
        Drawable drawable = animView.getDrawable();
        // A frame animation is stopped and rewound to frame 0 so the icon returns to its resting
        // look.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
            ((AnimationDrawable) drawable).selectDrawable(0);
        }
        animView.clearAnimation();
        // Dropping the reference means each clip animates only the view passed in with it.
        animView = null;
    }
}
