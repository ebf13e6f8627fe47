/*
 * Draws a live wallpaper in which a night sky of background, stars and moon slowly turns behind a
 * fixed skyline picked in the settings. Each call to onCreateEngine builds a separate engine that
 * loads its bitmaps and star layout, then reads the settings once and again on every change.
 * Visibility, surface and offset callbacks call drawFrame, and drawFrame keeps posting itself
 * every 40 ms on the service's shared handler while the engine is visible. The service's onCreate
 * reads the display density before the system asks for an engine, so engines size the windmill
 * wheel offsets from the real value. Optional signal, battery and touch tracking depend on three
 * switches that start false.
 */
package com.brineria.wallpaper.nightfall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * A live wallpaper showing a rotating night sky with stars and a moon above a selectable skyline.
 */
public class Wallpaper extends WallpaperService {
    /**
     * One handler for the whole service; each engine posts its own drawRunnable here, so
     * removeCallbacks(drawRunnable) cancels only that engine's pending frame.
     */
    private final Handler mHandler = new Handler();
    TelephonyManager manager;
    public SignalStrength signal;
    /**
     * Starts as an empty ServiceState, so the null check in isEvdo passes even before the listener
     * has reported anything.
     */
    ServiceState serviceState = new ServiceState();
    int networkType;
    /**
     * Set to false here and never changed in this class; the service's and the engine's onCreate
     * check them before registering the telephony listener, touch events and the battery receiver.
     */
    boolean checksBattery = false;
    boolean checksSignal = false;
    boolean usesTouch = false;
    Display display;
    /**
     * Stays at 1 until onCreate reads the display metrics; on a 2x screen it becomes 2.0.
     */
    float density = 1;

    /**
     * Keeps only the most recent callback values in the outer fields; updateSignalStrength and its
     * helpers read them later.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			signal = signalStrength;
		}

		public void onServiceStateChanged(ServiceState state) {
			serviceState = state;
		}
	};

    public Handler getHandler() {
        return mHandler;
    }
	
    @Override
    public void onCreate() {
        super.onCreate();
        // networkType is read once, at registration, and isEvdo keeps comparing against that first
        // value.
        if(checksSignal) {
        	manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
            networkType = manager.getNetworkType();
        }
        
        display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = outMetrics.density;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    /**
     * Holds the drawing state of one wallpaper instance; the constructor loads resources, then
     * lifecycle callbacks start and stop the self-posting drawFrame loop.
     */
    public class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    	SharedPreferences preferences;
        private final Paint mPaint = new Paint();
        private float mTouchX = -1;
        private float mTouchY = -1;
        private boolean mVisible;	
        private float mOffset;
        private long mStartTime;
        private float mCenterX;
        private float mCenterY;
        /**
         * Used only for the background, which needs no transparency; the other images are decoded
         * with their own alpha.
         */
        public final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
        /**
         * One two-frame animation shared by every star; each star asks it for a frame using the
         * current time shifted by its own offset.
         */
        Animation star1Anim = new Animation();
        Resources res;
        int signalPercentage = -1;
        int batteryScale = -1;
        int batteryLevel = -1;
        Typeface typeFace;
        boolean isLandscape = false;
        float textWidth = 0;
        float textHeight = 0;
        boolean isDay = true;
        /**
         * Time of the previous frame; 0 means nothing has been drawn yet, so the first frame adds
         * no rotation.
         */
        long last = 0;
        Bitmap background;
        Bitmap foreground;
        /**
         * Sky angle in degrees, advanced by drawBackground and kept at 360 or below.
         */
        float rotation = 200;
        Bitmap moon;
        int screen_width = 0;
        int screen_height = 0;
        /**
         * Fixed seed, so every engine builds the same star layout.
         */
        Random r = new Random(2);
        ArrayList<StarHolder> stars = new ArrayList<StarHolder>();
        StarHolder sh;
        boolean showStars = true;
        boolean showMoon = true;
        Bitmap windmillWheel;
        Bitmap rotatedWheel;
        Matrix m;
        Bitmap star;
        long now = 0;
        long elapsed = 0;
        int numOfStars = 0;
        /**
         * The constructor replaces both values in each branch for density above, equal to or below
         * 1.
         */
        float wheelX = 30 * density;
        float wheelY = 180 * density;
        
        WallpaperEngine() {
            mPaint.setAntiAlias(true);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStyle(Paint.Style.STROKE);

            res = getResources();
            System.gc();

            // The background is painted through its Drawable at intrinsic size into an RGB_565
            // bitmap, halving memory against ARGB_8888.
            background = loadBitmap(res.getDrawable(R.drawable.background), FAST_BITMAP_CONFIG);
            System.gc();

            // These foreground and moon bitmaps are replaced at once by the
            // onSharedPreferenceChanged call near the end of the constructor.
            foreground = BitmapFactory.decodeResource(res, R.drawable.foreground);
            System.gc();

            moon = BitmapFactory.decodeResource(res, R.drawable.moon);
            System.gc(); 

            Bitmap star1 = BitmapFactory.decodeResource(res, R.drawable.star1);
            Bitmap star2 = BitmapFactory.decodeResource(res, R.drawable.star2);
            System.gc(); 

            // Frames keep the default 100 ms time-to-next-frame, so the star image switches back
            // and forth.
            AnimationFrame star11 = new AnimationFrame();
            star11.setBitmap(star1);
            AnimationFrame star12 = new AnimationFrame();
            star12.setBitmap(star2);
            star1Anim.addFrame(star11);
            star1Anim.addFrame(star12);
            System.gc();

            mStartTime = SystemClock.elapsedRealtime();
            
            // Worked values: density 2 gives wheelX 60 and wheelY 70 pixels, density 1 gives 27
            // and 20, density 0.75 gives 21.75 and 24.
            if(density > 1) {
            	wheelX = 30 * density;
                wheelY = 35 * density;
            }
            else if(density == 1) {            	
            	wheelX = 27 * density;
                wheelY = 20 * density;
            }
            else if(density < 1) {
            	wheelX = 29 * density;
                wheelY = 32 * density;
            }
            
            // Each coordinate is nextInt(600) minus nextInt(1200), which ranges from -1199 to 599,
            // measured from the rotation pivot; alpha ranges from 0 to 254 and offset from 0 to 99
            // ms.
            for (int i = 0; i < 100; ++i) {
	            StarHolder sh = new StarHolder();
	            sh.x = r.nextInt(600) - r.nextInt(1200);
	            sh.y = r.nextInt(600) - r.nextInt(1200);
	            sh.alpha = r.nextInt(255);
	            sh.offset = r.nextInt(100);
	            stars.add(sh);
        	}
            
            // If the font asset cannot be loaded the exception is swallowed and the paint keeps
            // its default typeface.
            try {
	            typeFace = Typeface.createFromAsset(Wallpaper.this.getAssets(), "fonts/ARIAL.TTF");
	            mPaint.setTypeface(typeFace);
            }
            catch (Exception e) {
            	
            }
            // The listener is registered first, then called once with a null key so every setting
            // is applied at startup.
            preferences = Wallpaper.this.getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE);            	
            preferences.registerOnSharedPreferenceChangeListener(this);
            onSharedPreferenceChanged(preferences, null);
                    	
            // Fake bold text stays off
            mPaint.setFakeBoldText(false); 
            // Width 0 draws hairlines one pixel wide whatever the canvas scale.
            mPaint.setStrokeWidth(0);
            mPaint.setTextSize(16);
            System.gc();
        }
        
        /**
         * Renders a drawable at its intrinsic size into a new bitmap of the given config; a
         * drawable with no intrinsic size reports -1, and createBitmap then throws.
         */
        public Bitmap loadBitmap(Drawable sprite, Bitmap.Config bitmapConfig) {
            final int width = sprite.getIntrinsicWidth();
            final int height = sprite.getIntrinsicHeight();

            final Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            final Canvas canvas = new Canvas(bitmap);
            sprite.setBounds(0, 0, width, height);
            sprite.draw(canvas);

            return bitmap;
        }
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        	windmillWheel = null;
        	showStars = sharedPreferences.getBoolean("prefShowStars", true);
        	showMoon = sharedPreferences.getBoolean("prefShowMoon", true);
        	String backgroundType = sharedPreferences.getString("prefSkyline", "Rural");
        	String moonType = sharedPreferences.getString("prefMoonSize", "Large Moon");
        	
        	// Set the foreground image
        	if(backgroundType.equalsIgnoreCase("Rural")) {
        		foreground = BitmapFactory.decodeResource(res, R.drawable.foreground);
        	}
        	else if(backgroundType.equalsIgnoreCase("Cityscape")) {
        		foreground = BitmapFactory.decodeResource(res, R.drawable.foreground_city);
        	}	
        	else if(backgroundType.equalsIgnoreCase("Castle")) {
        		foreground = BitmapFactory.decodeResource(res, R.drawable.foreground_castle);
        	}
        	else if(backgroundType.equalsIgnoreCase("Windmill")) {
        		foreground = BitmapFactory.decodeResource(res, R.drawable.foreground_windmill);
        		windmillWheel = BitmapFactory.decodeResource(res, R.drawable.foreground_windmill_wheel);
        	}
			
        	// Set the moon image
			if(moonType.equalsIgnoreCase("Large Moon")) {
        		moon = BitmapFactory.decodeResource(res, R.drawable.moon);
        	}
        	else if(moonType.equalsIgnoreCase("Small Moon")) {
        		moon = BitmapFactory.decodeResource(res, R.drawable.moon_small);
        	}
			else {
				moon = BitmapFactory.decodeResource(res, R.drawable.planet);
        	}
        }
        

		   
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            
            if(usesTouch) {
            	setTouchEventsEnabled(true);
            }

       	 	if (checksBattery) {   		 
                registerReceiver(batteryInfo, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
       	 	}
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mHandler.removeCallbacks(drawRunnable);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            moon.recycle();
            background.recycle();
            foreground.recycle();
            stars.clear();
            // Recycles the star frame bitmaps and empties the animation; getNextFrame must not be
            // called afterwards, because the list is empty.
            star1Anim.reset();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
                 
            mCenterX = width / 2.0f;
            mCenterY = height / 2.0f;
            screen_height = height;
            screen_width = width;

            // A square surface counts as portrait.
            if (width > height) {
           	 	isLandscape = true;
            } else {
           	 	isLandscape = false;
            }
            
			// draw the wallpaper frame
			try {
				drawFrame();
			} catch (Exception e) {
			}
            
			
        }
        
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing mVisible stops drawFrame from posting further frames if one is already
            // running.
            mVisible = false;
            mHandler.removeCallbacks(drawRunnable);
            System.gc();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xStep, float yStep, int xPixels, int yPixels) {
        	
        	// The skyline moves at half the launcher scroll: xPixels -480 gives mOffset -240; in
        	// landscape drawBackground overrides this.
        	mOffset = xPixels * .5f;
            drawFrame();
        }

        @Override
        // Track touches if allowed
        public void onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mTouchX = -1;
                mTouchY = -1;
            } else {
                mTouchX = event.getX();
                mTouchY = event.getY();
            }
            super.onTouchEvent(event);
        }

        // Draw a frame to the wallpaper surface
        void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();

            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    drawBackground(c);
                }
            } catch(Exception e) {
            } finally {
                if (c != null) holder.unlockCanvasAndPost(c);
            }
            
            try {
	            // Removing before posting keeps at most one pending frame, so frames do not pile
	            // up when offsets and visibility both call drawFrame.
	            mHandler.removeCallbacks(drawRunnable);
	            if (mVisible) {
	                mHandler.postDelayed(drawRunnable, 40);
	            }
            }
	        catch(Exception e) {
	        }
        }

        /**
         * Reposts itself through drawFrame, about 25 frames a second while visible.
         */
        private final Runnable drawRunnable = new Runnable() {
            public void run() {
                drawFrame();
            }
        };

        /**
         * The step size comes from real elapsed time: 40 ms adds 0.08 degrees, about 2 degrees a
         * second.
         */
        void drawBackground(Canvas c) {
        	now = SystemClock.elapsedRealtime();
        	elapsed = now - last;
        	if(last == 0)
        		elapsed = 0;
        	// Gaps over 500 ms, such as after the wallpaper was hidden, count as zero so the sky
        	// does not jump.
        	if(elapsed > 500) {
        		elapsed = 0;
        	}
        		
        	rotation += (elapsed * .002);
        	// One subtraction suffices because a single step adds at most 1 degree.
        	if(rotation > 360) {
        		rotation = rotation - 360;
        	}

            
           // In landscape, use a fixed horizontal offset
           if(isLandscape) {
          
           		// Runs every frame, so in landscape the launcher scroll offset is ignored.
           		mOffset = -50;
           }
           

           // The rotated sky is drawn between save and restore; the wheel and skyline below draw
           // upright.
           c.save();
           // The pivot sits 100 pixels right of and below the surface centre; stars, moon and
           // background all turn around it.
           c.translate(mCenterX + 100, mCenterY + 100);
           c.rotate(rotation);
           
           c.drawBitmap(
        		   background, 
        		   -background.getWidth()/2,
        		   -background.getHeight()/2,
        		   mPaint);
           
           // If stars are visible
           if(showStars) {
        	   // Each star call can move the shared animation forward and set the frame's last
        	   // time to that star's shifted time, so stars in one frame may show different
        	   // images.
        	   numOfStars = stars.size();
	           for(int i = 0; i < numOfStars; i++) {
	        	   sh = stars.get(i);
	        	   mPaint.setAlpha(sh.alpha);
	        	   star =	star1Anim.getNextFrame(now+sh.offset).getBitmap();
	        	   c.drawBitmap(star, sh.x, sh.y, mPaint);
	           }
	           // Alpha is restored to opaque so the moon, wheel and skyline are not drawn faded by
	           // the last star.
	           mPaint.setAlpha(255);
           }
           
           // If the moon is visible
           if(showMoon)
        	   c.drawBitmap(
            		   moon, 
            		   -moon.getWidth()/2,
            		   -moon.getWidth()*1.8f,
            		   mPaint);
           
           c.restore();
           
           // If a wheel should be drawn
           if(windmillWheel != null) {
	           // A new matrix and rotated bitmap are made each frame; the wheel turns the opposite
	           // way at three times the sky speed.
	           m = new Matrix();

	           m.postRotate(-rotation * 3, windmillWheel.getWidth() / 2f, windmillWheel.getHeight() / 2f);
	           rotatedWheel = Bitmap.createBitmap(windmillWheel, 0, 0, windmillWheel.getWidth(), windmillWheel.getHeight(), m, true);

	            // A rotated bitmap grows at angles between right angles, so it is centred using
	            // its own size to keep the hub fixed.
	            c.drawBitmap(
	             		rotatedWheel,
	             		mCenterX + wheelX - rotatedWheel.getWidth()/2f + mOffset,
	             		screen_height - windmillWheel.getHeight() + wheelY - rotatedWheel.getHeight()/2f,
	             		mPaint);
           }
           

            // Draw the foreground
          c.drawBitmap(
           		foreground,
           		mCenterX - foreground.getWidth()/2.2f + mOffset,
           		screen_height - foreground.getHeight(), 
           		mPaint);
           
            // Updated only after a complete draw; an exception earlier in the frame leaves the old
            // timestamp.
            last = now;

        }
        
		void drawTouchPoint(Canvas c) {
			if (mTouchX >= 0) {
				
			}
        }
		
		/**
		 * GSM strength 0 to 15 maps linearly: 9 gives 60 percent, 15 and above give 100; CDMA and
		 * EVDO levels 0 to 4 give 0 to 100 in steps of 25. With no signal, isCdma is false and the
		 * GSM branch dereferences signal, so signal must be set first.
		 */
		void updateSignalStrength() {
			if (!isCdma()) {
				int asu = signal.getGsmSignalStrength();
				if (asu >= 15) {
					signalPercentage = 100;
				} else {
					signalPercentage = (int) ((asu / 15.0f) * 100);
				}
			} else {
				if (isEvdo()) {
					signalPercentage = getEvdoLevel() * 25;
				} else {
					signalPercentage = getCdmaLevel() * 25;
				}
			}
		}

	    private boolean isCdma() {
	        return (signal != null) && !signal.isGsm();
	    }

	    /**
	     * Depends on the network type captured once in the service's onCreate.
	     */
	    private boolean isEvdo() {
	        return ((serviceState != null)
	                && ((networkType == TelephonyManager.NETWORK_TYPE_EVDO_A)
	                        || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0)));
	    }


	    /**
	     * Each reading is graded 0 to 4 and the weaker grade wins: -80 dBm gives 3, Ec/Io -120
	     * gives 2, so the result is 2.
	     */
	    private int getCdmaLevel() {
	        final int cdmaDbm = signal.getCdmaDbm();
	        final int cdmaEcio = signal.getCdmaEcio();
	        int levelDbm;
	        int levelEcio;

	        if (cdmaDbm >= -75) {
	            levelDbm = 4;
	        } else if (cdmaDbm >= -85) {
	            levelDbm = 3;
	        } else if (cdmaDbm >= -95) {
	            levelDbm = 2;
	        } else if (cdmaDbm >= -100) {
	            levelDbm = 1;
	        } else {
	            levelDbm = 0;
	        }

	        // Ec/Io are in dB*10
	        if (cdmaEcio >= -90) {
	            levelEcio = 4;
	        } else if (cdmaEcio >= -110) {
	            levelEcio = 3;
	        } else if (cdmaEcio >= -130) {
	            levelEcio = 2;
	        } else if (cdmaEcio >= -150) {
	            levelEcio = 1;
	        } else {
	            levelEcio = 0;
	        }

	        return (levelDbm < levelEcio) ? levelDbm : levelEcio;
	    }

	    /**
	     * Same scheme as the CDMA grading: -70 dBm gives 3 and SNR 2 gives 1, so the result is 1.
	     */
	    private int getEvdoLevel() {
	        int evdoDbm = signal.getEvdoDbm();
	        int evdoSnr = signal.getEvdoSnr();
	        int levelEvdoDbm;
	        int levelEvdoSnr;

	        if (evdoDbm >= -65) {
	            levelEvdoDbm = 4;
	        } else if (evdoDbm >= -75) {
	            levelEvdoDbm = 3;
	        } else if (evdoDbm >= -90) {
	            levelEvdoDbm = 2;
	        } else if (evdoDbm >= -105) {
	            levelEvdoDbm = 1;
	        } else {
	            levelEvdoDbm = 0;
	        }

	        if (evdoSnr >= 7) {
	            levelEvdoSnr = 4;
	        } else if (evdoSnr >= 5) {
	            levelEvdoSnr = 3;
	        } else if (evdoSnr >= 3) {
	            levelEvdoSnr = 2;
	        } else if (evdoSnr >= 1) {
	            levelEvdoSnr = 1;
	        } else {
	            levelEvdoSnr = 0;
	        }

	        return (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
	    }

    	/**
    	 * Shared by both formatters and replaced with a fresh instance on each call.
    	 */
    	Calendar cal;
	    
	    /**
	     * Returns the date as day.month.year with day and month padded to two digits; Calendar
	     * months start at 0, hence the +1, so day 5 of month index 2 becomes "05.03." followed by
	     * the year.
	     */
	    private String getDateFormatted() {
	        cal = Calendar.getInstance();
	        int minute = cal.get(Calendar.MINUTE);
	        int hour = cal.get(Calendar.HOUR_OF_DAY);
	        int day = cal.get(Calendar.DAY_OF_MONTH);
	        int month = cal.get(Calendar.MONTH);
	        month = month+1;
	        int year = cal.get(Calendar.YEAR);
	        
	        
	        String addMinute = "";
	        String addDay = "";
	        String addMonth = "";
	        
	        if(minute < 10) addMinute = "0";
	        if(month < 10) addMonth = "0";
	        if(day < 10) addDay = "0";
	        
	        
	        @SuppressWarnings("unused")
			String time = ""+hour+":"+addMinute+minute+"";
	        String date = ""+addDay+day+".";
	        date = date+addMonth+month+".";
	        date = date+year;
	        
	        return date;
	    }
	    

	    /**
	     * Returns hour:minute with only the minute padded, so 9 hours 5 minutes gives "9:05".
	     */
	    private String getTimeFormatted() {
	        cal = Calendar.getInstance();
	        int minute = cal.get(Calendar.MINUTE);
	        int hour = cal.get(Calendar.HOUR_OF_DAY);
	        int day = cal.get(Calendar.DAY_OF_MONTH);
	        int month = cal.get(Calendar.MONTH);
	        month = month+1;
	        int year = cal.get(Calendar.YEAR);
	        
	        String addMinute = "";
	        String addDay = "";
	        String addMonth = "";
	        
	        if(minute < 10) addMinute = "0";
	        if(month < 10) addMonth = "0";
	        if(day < 10) addDay = "0";
	        
	        String time = ""+hour+":"+addMinute+minute+"";
	        String date = ""+addDay+day+".";
	        date = date+addMonth+month+".";
	        date = date+year;
	        
	        return time;
	    }
	    
	    // Receive battery information
	    private BroadcastReceiver batteryInfo = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();

	            if( Intent.ACTION_BATTERY_CHANGED.equals(action)) {
	                    // The scale the battery level is measured against defaults to 100.
	                    batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL,0);
	                    batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,100);
	            }
	        }
	    };
	    
        
    	// Animations
        public class Animation {
        	int currentFrame = 0;
        	ArrayList<AnimationFrame> animation;
        	Random rand = new Random();
        	
        	Animation nextAnimation;
        	boolean hasNextAnimation = false;
        	boolean animationComplete = false;
        	
        	Animation previousAnimation;
        	boolean hasPreviousAnimation = false;
        	
        	boolean reverseWhenCompleted = false;
        	boolean autoReverse = false;
        	public Animation() {
        		animation = new ArrayList<Wallpaper.WallpaperEngine.AnimationFrame>();
        	}
        	
        	public void setDefaultTimeToNextFrame(int wait) {
            	for (AnimationFrame af : animation) {
            		af.setTimeToNextFrame(wait);
            	}
            }
        	
        	public boolean getIsAnimationComplete(){
        		return animationComplete;
        	}
        
        	public void setIsAnimationComplete(boolean complete){
        		animationComplete = complete;
        	}
        	
        	public boolean getHasNextAnimation(){
        		return hasNextAnimation;
        	}
        
        	public void setHasNextAnimation(boolean hasNext){
        		hasNextAnimation = hasNext;
        	}
        	
        	public boolean getHasPreviousAnimation(){
        		return hasPreviousAnimation;
        	}
        
        	public void setHasPreviousAnimation(boolean hasPrevious){
        		hasPreviousAnimation = hasPrevious;
        	}
        	
        	public boolean getReverseWhenCompleted(){
        		return reverseWhenCompleted;
        	}
        
        	public void setReverseWhenCompleted(boolean reverse){
        		reverseWhenCompleted = reverse;
        	}
        	
        	public boolean getAutoReverse(){
        		return autoReverse;
        	}
        
        	public void setAutoReverse(boolean reverse){
        		autoReverse = reverse;
        	}
        	
        	public Animation getNextAnimation(){
        		return nextAnimation;
        	}
        	
        	public Animation getPreviousAnimation(){
        		return previousAnimation;
        	}
        	
        	public void atCompletionGoTo(Animation next) {
        		nextAnimation = next;
        		hasNextAnimation = true;
        	}
        	
        	public void atReverseGoTo(Animation previous) {
        		previousAnimation = previous;
        		hasPreviousAnimation = true;
        	}
        	
        	/**
        	 * The frame number is its list index; indexOf finds the first match, so a frame added
        	 * twice keeps its first index.
        	 */
        	public void addFrame(AnimationFrame newFrame) {
        		animation.add(newFrame);
        		newFrame.setFrameNumber(animation.indexOf(newFrame));
        	}
        	
        	/**
        	 * Builds a reversed copy, renumbers each frame by its new position and restarts at
        	 * frame 0.
        	 */
        	public void reverse() {
        		ArrayList<AnimationFrame> newAnimation = new ArrayList<Wallpaper.WallpaperEngine.AnimationFrame>();
        		
        		AnimationFrame frame;
        		
        		for(int x = animation.size() - 1; x >= 0; x--) { 
        			frame = animation.get(x);
        			newAnimation.add(frame);
        			frame.setFrameNumber(newAnimation.indexOf(frame));
        		}
        		animation = newAnimation;
        		currentFrame = 0;
        	}
        	
        	/**
        	 * Swaps the chained targets; both has-flags end up true even when a target is null.
        	 */
        	public void reverseDestinations() {
        		
        		Animation currentNextAnimation = getNextAnimation();
        		Animation currentPreviousAnimation = getPreviousAnimation();
        		
        		atCompletionGoTo(currentPreviousAnimation);
        		atReverseGoTo(currentNextAnimation);
        	}
        	
        	/**
        	 * Past the last frame it reverses if either reverse flag is set, then marks the
        	 * animation complete when a next animation is chained and autoReverse is off,
        	 * otherwise restarts at 0; the star animation has neither flag, so it runs 0, 1, 0.
        	 */
        	public void updateCurrentFrame() {
        		if(currentFrame < animation.size() -1)  {
        			currentFrame++;
        		}
        		else {
        			if(autoReverse || reverseWhenCompleted) {
            			reverse();
            		}
        			if(!autoReverse && getHasNextAnimation()) {
        				setIsAnimationComplete(true);
        			}
        			else {
        				currentFrame = 0;
        			}
        		}
        	}
        	
        	/**
        	 * The list must not be empty. A frame's last time starts at 0, so the first call with
        	 * a real clock advances at once.
        	 */
        	public AnimationFrame getNextFrame(long currentTime) {
        		AnimationFrame currentAnimationFrame = animation.get(currentFrame);
        		AnimationFrame newAnimationFrame;
        		
        		long elapsedTime = currentTime - currentAnimationFrame.lastTime;
        		
        		if(elapsedTime >= currentAnimationFrame.timeToNextFrame) {
        			
        			// The random interval is stored on the outgoing frame and used the next time
        			// it becomes current; nextInt(high - low) + low gives low to high - 1, 50 to
        			// 149 by default, and throws unless high exceeds low.
        			if(currentAnimationFrame.getRandomizeTimeToNextFrame()) {
        				currentAnimationFrame.setTimeToNextFrame(rand.nextInt(currentAnimationFrame.timeToNextFrameHighBounds - currentAnimationFrame.timeToNextFrameLowBounds) + currentAnimationFrame.timeToNextFrameLowBounds);
        			}
        			
        			updateCurrentFrame();
        			newAnimationFrame = animation.get(currentFrame);
        			// The new frame's interval counts from the time passed in, which for stars
        			// includes their offset.
        			newAnimationFrame.lastTime = currentTime;
        		}
        		else {
        			newAnimationFrame = currentAnimationFrame;
        		}
        		
        		    		
        		return newAnimationFrame;
        	}
        	public void reset() {
        		for (AnimationFrame frame : animation) {
        			frame.getBitmap().recycle();
        			frame.setBitmap(null);
        		}
        		animation.clear();
        	}
        	
        }
        
        /**
         * A star's position relative to the pivot, its paint alpha, and its time offset in
         * milliseconds.
         */
        public class StarHolder {
        	int x,y,alpha,offset = 0;
        	public StarHolder() {
        		x = 0;
        		y = 0;
        		// The engine overwrites all four values right after construction.
        		alpha = 50;
        		offset = 0;
        	}
        }
        
        /**
         * One animation frame: its bitmap, its index, how long it stays current and when it became
         * current.
         */
        public class AnimationFrame {
        	Bitmap bitmap;
        	int frame = 0;
        	int resourceID = 0;
        	int timeToNextFrame = 100;
        	long lastTime = 0;
        	boolean randomizeTimeToNextFrame = false;
        	/**
        	 * Read only when randomizeTimeToNextFrame is true.
        	 */
        	int timeToNextFrameLowBounds = 50;
        	int timeToNextFrameHighBounds = 150;
        	
        	
        	public AnimationFrame() {
        	}
        		
        	public int getFrameNumber() {
        		return frame;
        	}
        
        	public void setFrameNumber(int number) {
        		frame = number;
        	}
        	
        	public int getResourceID() {
        		return resourceID;
        	}
        
        	public void setResourceID(int id) {
        		resourceID = id;
        	}
        	
        	public int getTimeToNextFrame() {
        		return timeToNextFrame;
        	}
        
        	public void setTimeToNextFrame(int time) {
        		timeToNextFrame = time;
        	}
        	
        	public long getLastTime() {
        		return lastTime;
        	}
        
        	public void setLastTime(long time) {
        		lastTime = time;
        	}
        	
        	public Bitmap getBitmap() {
        		return bitmap;
        	}
        
        	public void setBitmap(Bitmap b) {
        		bitmap = b;
        	}
        	
        	public boolean getRandomizeTimeToNextFrame() {
        		return randomizeTimeToNextFrame;
        	}
        
        	public void setRandomizeTimeToNextFrame(boolean randomize) {
        		randomizeTimeToNextFrame = randomize;
        	}
        	
        	public void setBoundsForTimeToNextFrame(int low, int high) {
        		timeToNextFrameLowBounds = low;
        		timeToNextFrameHighBounds = high;
        	}
        }
    }
}
