/*
 * Plays a network audio stream through a single MediaPlayer and reports its events to an
 * MP3PlayerCallback. playAsync stores the URL, then creates, resets or simply restarts the player,
 * registers listeners and prepares asynchronously. Playback starts in the prepared listener, which
 * passes the duration to the callback. pause, resume, seek and the position queries act on that
 * same player while it exists, and stop releases it and clears the field so the next playAsync
 * builds a new one. Most operations swallow exceptions silently.
 */
package com.dortanex.stream;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import java.io.IOException;

/*
 * MP3 Player for Android devices
 *  - Plays an MP3 stream from URL
 */
public class MP3Player {
	
	private static final String TAG = "MP3Player:";
	private MediaPlayer media;
	private int pos = -1;
	/**
	 * Kept so that a player created later in playAsync gets the same setting, since loop() may be
	 * called before any player exists.
	 */
	private boolean looping = false;
	/**
	 * URL of the current stream, which playAsync compares against to choose between restarting the
	 * player and preparing it again.
	 */
	private String streamUrl = null;
	private MP3PlayerCallback callback;

    public MP3Player(MP3PlayerCallback callback) {
    	this.callback = callback;
    }

    /**
     * The position is in milliseconds and narrowed to int; the call is ignored unless the player
     * is playing, and any exception is dropped.
     */
    public void seek(long l) {
    	try {
            if (media != null && media.isPlaying())
            	media.seekTo((int)l);
    	} catch (Exception ex) {
    	}
    }

    public void loop(boolean f) {
    	looping = f;
    	try {
            if (media != null)
            	media.setLooping(f);
    	} catch (Exception ex) {
    	}
    }

    /**
     * Returns -1 when there is no player or it is not playing, so a paused stream also reports -1
     * rather than its position.
     */
    public long getPosition() {
    	long pos = -1;
    	try {
            if (media != null && media.isPlaying())
            	pos = media.getCurrentPosition();
    	} catch (Exception ex) {
    	}
    	return pos;
    }

    /**
     * Follows the same -1 rule as getPosition, so the duration is only known while the stream is
     * playing.
     */
    public long getDuration() {
    	long dur = -1;
    	try {
            if (media != null && media.isPlaying())
            	dur = media.getDuration();
    	} catch (Exception ex) {
    	}
    	return dur;
    }

    /**
     * If stop() throws, release is skipped and the field keeps the player, because one catch
     * covers all three steps.
     */
    public void stop() {
    	Log.i(TAG, "Stream Stop");
        if (media != null) {
        	try {
	            if (media.isPlaying())
	                media.stop();
	            media.release();
	            media = null;
        	} catch (Exception ex) {
        		//empty
        	}
        }
    }

    /**
     * Acts only while the player is playing; a paused or absent player is left alone.
     */
    public void pause() {
    	Log.i(TAG, "Stream Pause");
        if (media != null) {
        	try {
	            if (media.isPlaying()) {
	            	pos = media.getCurrentPosition();
	                media.pause();
	            }
        	} catch (Exception ex) {
        		//empty
        	}
        }
    }

    /**
     * Does nothing once stop() has released the player; playing again then needs playAsync.
     */
    public void resume() {
    	Log.i(TAG, "Stream Resume");
        if (media != null) {
        	try {
	            if (!media.isPlaying()) {
	            	media.start();
	            } else
	            	playAsync(streamUrl);
        	} catch (Exception ex) {
        		//empty
        	}
        }
    }

    public void playAsync(String mUrl) {
    	
    	// A null, empty or whitespace-only URL is ignored and leaves the previous URL in place.
    	if (mUrl == null || mUrl.trim().length() == 0)
    		return;
    	// The old URL is captured before it is overwritten, so the branch below can tell a new
    	// stream from a repeat of the same one.
    	String lastUrl = this.streamUrl;
    	this.streamUrl = mUrl;
    	
        // There are three cases. With no player yet, a new one is made with the saved looping
        // flag. A different URL resets the player to idle so a new data source can be set. The
        // same URL just calls start() and returns, falling back to reset and prepare again if
        // start() throws.
        if (media == null) {
        	// Reusable
            media = new MediaPlayer();
            media.setLooping(this.looping);
        } else if (!mUrl.equals(lastUrl))
        	media.reset();
        else
        	try {
        		media.start();
        		return;
        	} catch (Exception ex) {
        		Log.i(TAG, "Reset exception: " + ex.toString());
        		media.reset();
        	}

        /// add listeners to media player

        media.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) { }
      	});

        // Playback begins here once asynchronous preparation finishes, and the callback receives
        // the duration in milliseconds.
        media.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
    			Log.i(TAG, "Prepared...");
    			media.start();
    			if (callback != null)
    				callback.playerStarted(media.getDuration());
            }
        });

        // Reports a stop and then the error; returning true tells MediaPlayer the error is
        // handled, so the completion listener is not called for it.
        media.setOnErrorListener(new OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	String msg = "Unable to play stream!\nError:" + what + "." + extra;
    			Log.i(TAG, "Error... " + msg);
				if (callback != null)
					callback.playerStopped(0);
				if (callback != null)
					callback.playerException(new Throwable(msg));
                return true;
            }
		});

        media.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	Log.i(TAG, "Completion");
				if (callback != null)
					callback.playerComplete();
            }
        });

        // prepareAsync returns at once, and the prepared or error listener signals the outcome
        // later; failures while setting the data source reach the callback with only the exception
        // message.
        try {
        	media.setAudioStreamType(AudioManager.STREAM_MUSIC);
            media.setDataSource(mUrl);
            media.prepareAsync();
        }
        catch (IllegalStateException e) {
        	if (callback != null) callback.playerException(new Throwable(e.getMessage()));
        	e.printStackTrace();
        }
        catch (IOException e) {
        	if (callback != null) callback.playerException(new Throwable(e.getMessage()));
        	e.printStackTrace();
        }
        catch (Exception e) {
        	if (callback != null) callback.playerException(new Throwable(e.getMessage()));
        	e.printStackTrace();
        }
    }

}
