/*
 * Plays short sound prompts through one MediaPlayer held in static fields, from either a raw
 * resource or a URI string. getInstance creates the singleton and, on the first call only, builds
 * the player and attaches listeners that log. Each start call stops and resets the player before
 * loading a new source, so a new prompt cuts off the one already playing. relase stops and frees
 * that shared player.
 */
package com.dratavia.ideallife.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * 播放预设的语音提示
 */
public class AudioPlayer {
	private static AudioPlayer mInstance;
	private static MediaPlayer mMediaPlayer;
	private static MediaPlayer.OnCompletionListener mCompletionListener;
	private static MediaPlayer.OnErrorListener mErrorListener;
	private long	    mLastClock;
	
	private AudioPlayer() {
		mLastClock = 0;
	}

	/**
	 * Synchronized so that concurrent first calls create one instance and run init once.
	 */
	public final static synchronized AudioPlayer getInstance() {
		if (mInstance == null) {
			mInstance = new AudioPlayer();
			init();
		}
		return mInstance;
	}

	private static void init() {
		mCompletionListener = new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.d("audioplayer","MediaPlayer onCompletion");
			}
		};
		mErrorListener = new MediaPlayer.OnErrorListener() {
			// Resets the player to its idle state so that the next start can set a new data
			// source.
			public boolean onError(MediaPlayer mp, int arg1, int arg2) {
				Log.d("audioplayer","MediaPlayer mp arg1="+arg1+"; arg2="+arg2);
				mp.reset();
				return false;
			}
		};
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
	}

	public boolean isPlaying() {
		if (mMediaPlayer.isPlaying()) {
			return true;
		}
		return false;
	}

	public void stop() {
		if (mMediaPlayer.isPlaying()) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
			}
		}
	}
	
	public void relase() {
	    mMediaPlayer.stop();
	    mMediaPlayer.release();
	}
	
	public void start(Context cx, int resId, int audioStreamType) {
		AssetFileDescriptor afd = null;
		try {
			afd = cx.getResources().openRawResourceFd(resId);
			if (afd == null) {
				return;
			}
			// stop throws in the idle and error states, so the call is wrapped and the failure
			// only logged. reset follows so that a new source can be set from any state.
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				Log.e("audioplayer", "stop " + e.toString());
			}
			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(audioStreamType);
			// A raw resource lives inside the package file, so the offset and length limit
			// playback to that resource's bytes.
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(false);
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e("audioplayer", e.toString());
		} finally {
			// The descriptor is closed on every path, including after a failed prepare.
			try {
				if (afd != null) {
					afd.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null path does nothing. Here the caller chooses looping, unlike the resource overload,
	 * which never loops.
	 */
	public void start(Context cx, String path, int audioStreamType, boolean isLooping) {
		if (path == null) {
			return;
		}
		try {
			mMediaPlayer.stop();
		} catch (Exception e) {
			Log.e("audioplayer", "stop " + e.toString());
		}
		try {
			Uri uri = Uri.parse(path);
			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(audioStreamType);
			mMediaPlayer.setDataSource(cx, uri);
			mMediaPlayer.prepare();
			mMediaPlayer.setLooping(isLooping);
			mMediaPlayer.start();
		} catch (Exception e) {
			Log.e("audioplayer", e.toString());
			// 用默认铃声代替
			Uri uri = RingtoneManager.getValidRingtoneUri(cx);
			mMediaPlayer.reset();
			mMediaPlayer.setAudioStreamType(audioStreamType);
			try {
				mMediaPlayer.setDataSource(cx, uri);
				mMediaPlayer.prepare();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}

			mMediaPlayer.setLooping(isLooping);
			mMediaPlayer.start();
		}
	}
}
