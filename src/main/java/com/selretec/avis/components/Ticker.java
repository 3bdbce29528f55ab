/*
 * A countdown clock view that starts at three minutes and toggles between running and paused on
 * each tap. It shows the remaining time as text and as minute and second images. A CountDownTimer
 * calls onTick about once a second. Each tick plays a tick sound when the speaker flag is on and
 * the ringer is in normal mode, then decrements totalSeconds and redraws. Pausing keeps
 * totalSeconds, so the next start resumes from it. Finishing resets it, plays an end sound under
 * the same conditions and notifies the callback.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviren.android.ru.R;

import java.util.Date;

public class Ticker extends FrameLayout {
	
	@SuppressWarnings("unused")
	private static final String TAG = "AvisBranch.Ticker";

	/**
	 * Full countdown length in seconds, 180.
	 */
	private static final int INITIAL_SECONDS = 60 * 3; 	//  3 min.

	public interface CallBack {
		void tickerHasPaused(Date timePaused);
		void tickerHasStopped(Date timeStopped);
	}
	
	public enum TickerMode {
		Mode1,
		Mode2
	}
	
    private LayoutInflater inflater;
    private TextView text;
    private ImageView imgMin;
    private ImageView imgSec;
    /**
     * True from start until stop or finish; start reads it to decide between starting and pausing.
     */
    private boolean running;
    private CallBack callback;
    private CountDownTimer timer;
    private TickerMode mode;
    private boolean speakerEnabled;
    /**
     * Remaining seconds, decremented only by update, so the value survives a pause.
     */
    private int totalSeconds; // in seconds
    private MediaPlayer mediaPlayer;
    private AudioManager audioMgr; 
    
	public Ticker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    
	public Ticker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public Ticker(Context context) {
		super(context);
		init();
	}
		
	private void init() {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ticker_view, this, true);
        text = (TextView) findViewById(R.id.text);
        imgMin = (ImageView) findViewById(R.id.image_min);
        imgSec = (ImageView) findViewById(R.id.image_sec);
        
        // In a layout editor preview, the font, the tick player and the audio service are skipped
        // and stay null.
        if (!isInEditMode()) {
        	Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/LCD2B__.TTF");
        	text.setTypeface(font);
        	
        	mediaPlayer = MediaPlayer.create(getContext(), R.raw.tick_150ms);
        	audioMgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        
        
        callback = null;
        mode = TickerMode.Mode1;
        speakerEnabled = true;
        setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				start();
			}
		});
        reset();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A running countdown ends with the view, so no tick reaches the released player.
		if (timer != null)
			timer.cancel();
		this.mediaPlayer.release();
		this.mediaPlayer = null;
		super.onDetachedFromWindow();
	}

	public CallBack getCallback() {
		return callback;
	}

	public void setCallback(CallBack callback) {
		this.callback = callback;
	}

	public TickerMode getMode() {
		return mode;
	}

	public void setMode(TickerMode mode) {
		this.mode = mode;
	}

	public boolean isSpeakerEnabled() {
		return speakerEnabled;
	}

	public void setSpeakerEnabled(boolean speakerEnabled) {
		this.speakerEnabled = speakerEnabled;
	}
	
	/**
	 * Resets the ticker to initial value
	 */
	private void reset() {
		running = false;
		text.setTextColor(getContext().getResources().getColor(R.color.threeMin_text));
		totalSeconds = INITIAL_SECONDS;
		// Minute image 3 and second image 60 show the full time; in Mode2 setMinuteImage adds one,
		// so min4 is looked up.
		this.setMinuteImage(3);
		this.setSecondImage(60);
		updateText(3, 0);
	}
    
    public void start() {
    	
    	if (!running) {
    		running = true;
    		text.setTextColor(getContext().getResources().getColor(R.color.threeMin_text));
    		// The duration is the remaining time, so a resumed countdown runs only the rest; for
    		// example, pausing at 125 seconds gives a 125000 ms timer.
    		timer = new CountDownTimer(totalSeconds * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					if (Ticker.this.speakerEnabled && Ticker.this.audioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
						Ticker.this.mediaPlayer.start();
					update();
				}

				@Override
				public void onFinish() {
					Ticker.this.running = false;
					// The next tap counts down the full time again.
					Ticker.this.totalSeconds = INITIAL_SECONDS;
					// In Mode2, passing -1 resolves to min0 after the offset of one, the same
					// image Mode1 gets from 0.
					Ticker.this.setMinuteImage(Ticker.this.mode == TickerMode.Mode2 ? -1 : 0);
					Ticker.this.setSecondImage(0);
		    		Ticker.this.updateText(0,0);
		    		if (Ticker.this.speakerEnabled && Ticker.this.audioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			    		// The end sound uses its own player, released in its completion listener
			    		// once playback ends.
			    		MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.ende_timer);
			        	mp.start();
			    		mp.setOnCompletionListener(new OnCompletionListener() {
			    			@Override
			    			public void onCompletion(MediaPlayer mp) {
			    				mp.release();
			    			}
						});
		    		}
					if (Ticker.this.callback != null)
						Ticker.this.callback.tickerHasStopped(new Date());
				}
			};
			
			// start the timer
			timer.start();
    	}
    	else {
    		// A tap while running pauses the countdown instead of restarting it.
    		stop();
    	}
    }
    
    public void stop() {
    	if (running == true) {
    		// Grey text marks the paused state; start restores the normal color.
    		text.setTextColor(Color.LTGRAY);
    		if (callback != null)
    			callback.tickerHasPaused(new Date());
    		running = false;
    		timer.cancel();
    		timer = null;
    	}
    }
    
    private void update() {
    	totalSeconds -= 1;
		// For example, 125 seconds gives 5 seconds and 2 minutes; the % 60 on minutes keeps them
		// below 60.
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds/60) % 60;
    	setMinuteImage(minutes);
    	setSecondImage(seconds);    	
    	updateText(minutes,seconds);
    }
    
    private void updateText(int minutes, int seconds) {
    	// Negative values are clamped to 0, so the text never shows a minus sign.
    	if (minutes < 0)
    		minutes = 0;
    	if (seconds < 0)
    		seconds = 0;
    	text.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }
    
    private void setMinuteImage(int minute) {
    	if (mode == TickerMode.Mode2) {
    		minute += 1;
    	}
    	// The image is resolved by name: minute 2 looks up min2 in Mode1 and min3 in Mode2.
    	// getIdentifier returns 0 when no drawable has that name.
    	int id = getContext().getResources().getIdentifier("min" + minute, "drawable", getContext().getPackageName());
    	imgMin.setImageResource(id);
    }
    
    private void setSecondImage(int second) {
    	// Single digits are zero-padded in the name, so 5 looks up sek05 and 42 looks up sek42.
    	int id = getContext().getResources().getIdentifier(second > 9 ? "sek" + second : "sek0" + second, "drawable", getContext().getPackageName());
    	imgSec.setImageResource(id);
    }
}
