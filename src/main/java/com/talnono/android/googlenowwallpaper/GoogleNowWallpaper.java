/*
 * Shows a live wallpaper picture chosen from the city stored under the "cities" preference and the
 * current hour of day. The engine decodes and scales that bitmap in onCreate, and again each time
 * it becomes visible. draw paints the bitmap onto the surface and re-posts itself on the handler
 * every 100 ms while the engine is visible. Launcher scrolling reaches the engine through
 * onOffsetsChanged, which draws at the new horizontal offset and keeps it for later redraws.
 * Surface loss and engine destruction cancel any pending redraw.
 */
package com.talnono.android.googlenowwallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.talnono.googlenowwallpaper.R;

import java.util.Calendar;

public class GoogleNowWallpaper extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new GoogleNowWallpaperEngine();
	}

	class GoogleNowWallpaperEngine extends Engine {
		/**
		 * Handler() binds to the looper of the thread that builds the engine, so drawer runs on
		 * that thread.
		 */
		private final Handler handler = new Handler();
		/**
		 * Repeated redraws reuse the last horizontal pixel offset stored in xPixelOffset, so the
		 * image keeps its scroll position between offset changes.
		 */
		private final Runnable drawer = new Runnable() {
			public void run() {
				draw(xPixelOffset, yPixelOffset);
			}
		};
		/**
		 * Starts true so the first queued draw reschedules itself before any visibility callback
		 * arrives.
		 */
		private boolean visible = true;
		private int width;
		private int height;
		Calendar calendar = Calendar.getInstance();
		Bitmap androidPic;
		BitmapFactory.Options options = new BitmapFactory.Options();
		int resourceId;
		private int xPixelOffset = 0;
		private int yPixelOffset = 0;

		/**
		 * Queues a first draw that runs later on the handler's looper, not inside the constructor.
		 */
		public GoogleNowWallpaperEngine() {
			handler.post(drawer);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Decode options are shared by every later decodeResource call in this engine,
			// including the 32 KB temporary buffer.
			options.inScreenDensity = getResources().getDisplayMetrics().densityDpi;
			options.inDither = false;
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[32 * 1024];

			// With false, the defaults from the preference XML are applied only if they were never
			// applied, so "cities" normally has a value on first run.
			PreferenceManager.setDefaultValues(getApplicationContext(),
					R.xml.prefs1fragment, false);
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String city = sharedPref.getString("cities", "");
			calendar = Calendar.getInstance();
			int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

			Resources resources = getResources();
			// The resource name is the city plus a two-digit suffix, e.g. "london" + "04" gives
			// london04; getIdentifier returns 0 when no such drawable exists.
			int resourceId = resources.getIdentifier(city + "04", "drawable",
					getPackageName());
			androidPic = BitmapFactory.decodeResource(getResources(),
					resourceId, options);
			// The preview is scaled to the screen width and drawn at the origin.
			if (isPreview()) {
				androidPic = Bitmap.createScaledBitmap(androidPic,
						getResources().getDisplayMetrics().widthPixels,
						getDesiredMinimumHeight(), true);
				draw(0, 0);
			} else {
				// Pick the image for the time of day: 01 morning, 02 day,
				// 03 evening, 04 night
				if (currentHour >= 20 || currentHour < 5) {
					resourceId = resources.getIdentifier(city + "04",
							"drawable", getPackageName());
				}
				if (currentHour >= 5 && currentHour < 10) {
					resourceId = resources.getIdentifier(city + "01",
							"drawable", getPackageName());
				}

				if (currentHour >= 10 && currentHour < 17) {
					resourceId = resources.getIdentifier(city + "02",
							"drawable", getPackageName());
				}

				if (currentHour >= 17 && currentHour < 20) {
					resourceId = resources.getIdentifier(city + "03",
							"drawable", getPackageName());
				}
				androidPic = BitmapFactory.decodeResource(getResources(),
						resourceId, options);
				// Scaling to the desired minimum width matches the launcher's virtual width, which
				// the pixel offset then pans across.
				androidPic = Bitmap.createScaledBitmap(androidPic,
						getDesiredMinimumWidth(), getDesiredMinimumHeight(),
						true);
				draw(0, 0);

				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(getApplicationContext());

				// getWallpaperInfo returns null when the current wallpaper is not a live one; the
				// resulting exception is caught and logged.
				try {
					WallpaperInfo info = wallpaperManager.getWallpaperInfo();
					Log.d("wpp", info.getPackageName());
				} catch (Exception e1) {
					Log.d("exception", e1.toString());
				}
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep,
					xPixelOffset, yPixelOffset);
			// The vertical offset is always 0 here. Storing x afterwards lets drawer repeat at the
			// same position, e.g. -360 keeps the bitmap shifted 360 px left.
			draw(xPixelOffset, 0);
			this.xPixelOffset = xPixelOffset;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.d("destroyedaaa", "destroyedaaa");
			handler.removeCallbacks(drawer);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			Log.d("aa", "aaaa");
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Kept for the area check in onVisibilityChanged.
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			Log.d("destroyed", "destroyed");

			// Clearing the flag stops draw from posting another redraw.
			this.visible = false;

			handler.removeCallbacks(drawer);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			// The bitmap is re-decoded on every show, so a changed city preference or a new hour
			// band takes effect.
			if (visible) {
				handler.post(drawer);
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String city = sharedPref.getString("cities", "");
				Resources resources = getResources();
				int resourceId = resources.getIdentifier(city + "04",
						"drawable", getPackageName());
				calendar = Calendar.getInstance();
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				if (currentHour >= 20 || currentHour < 5) {
					resourceId = resources.getIdentifier(city + "04",
							"drawable", getPackageName());
				}
				if (currentHour >= 5 && currentHour < 10) {
					resourceId = resources.getIdentifier(city + "01",
							"drawable", getPackageName());
				}

				if (currentHour >= 10 && currentHour < 17) {
					resourceId = resources.getIdentifier(city + "02",
							"drawable", getPackageName());
				}

				if (currentHour >= 17 && currentHour < 20) {
					resourceId = resources.getIdentifier(city + "03",
							"drawable", getPackageName());
				}
				androidPic = BitmapFactory.decodeResource(getResources(),
						resourceId, options);
				if (isPreview()) {
					// E.g. 480 × 800 = 384000 < 600000 sets inSampleSize to 2, which halves both
					// dimensions on the next decode that uses these options.
					if (height * width < 600000) {
						options.inSampleSize = 2;
					}
					// The preview bitmap is made twice the screen width.
					androidPic = Bitmap.createScaledBitmap(androidPic,
							getResources().getDisplayMetrics().widthPixels * 2,
							getDesiredMinimumHeight(), true);
				} else {
					if (height * width < 600000) {
						options.inSampleSize = 2;
					}
					androidPic = Bitmap.createScaledBitmap(androidPic,
							getDesiredMinimumWidth(),
							getDesiredMinimumHeight(), true);
				}

			} else {
				handler.removeCallbacks(drawer);
			}
		}

		/**
		 * lockCanvas may return null while the surface is unavailable, in which case nothing is
		 * painted. Unlocking in finally posts the frame even if drawing throws. Removing callbacks
		 * before postDelayed keeps at most one drawer pending.
		 */
		private void draw(float xOffset, float yOffset) {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					drawImage(c, xOffset, yOffset);
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			handler.removeCallbacks(drawer);
			if (visible) {
				handler.postDelayed(drawer, 100);
			}
		}

		/**
		 * The white fill covers any area the bitmap leaves uncovered once it is shifted.
		 */
		private void drawImage(Canvas c, float xOffset, float yOffset) {
			c.drawColor(Color.WHITE);
			c.drawBitmap(androidPic, xOffset, yOffset, null);
		}

	}
}
