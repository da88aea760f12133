/*
 * Checks under Robolectric which city picture the wallpaper engine shows for the stored city and
 * the hour of day, how it draws and redraws while scrolled, and that the settings screen changes
 * the city. Each test fixes the hour by swapping the default time zone, which restoreZone puts
 * back afterwards. start binds a fresh service as a wallpaper host would and hands back the app's
 * engine. The assertions then compare that engine's androidPic with a drawable by size and
 * top-left pixel.
 */
package com.talnono.android.googlenowwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.internal.view.BaseSurfaceHolder;

import com.talnono.googlenowwallpaper.R;

import java.lang.reflect.Field;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GoogleNowWallpaperTest {
	static final int WIDTH = 800, HEIGHT = 480;
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Set by the host connection's attachEngine during start; it wraps the app's engine in its
	 * mEngine field.
	 */
	IWallpaperEngine hostEngine;

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	static void setHour(int hour) {
		// now is the milliseconds past midnight UTC, so a zone offset of target minus now puts
		// local time at half past hour, which leaves slack so a test does not cross into the next
		// hour.
		long day = 24 * 3600000L, now = System.currentTimeMillis() % day;
		long offset = Math.floorMod((hour * 60 + 30) * 60000L - now, day);
		// floorMod gives an offset in [0, 24h); anything over 12h is shifted back a day, keeping
		// it in (-12h, 12h] so the int cast holds. Example: hour 5 at 03:00 UTC gives 19,800,000 -
		// 10,800,000 = 9,000,000 ms, a +2:30 zone with local time 05:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
	}

	static void storeCity(String city) {
		// Writes the city under the key "cities" in the default shared preferences, with commit so
		// it is stored before the engine starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("cities", city).commit();
	}

	/** Binds and attaches the wallpaper as its host does, and returns the engine. */
	GoogleNowWallpaper.GoogleNowWallpaperEngine start(boolean preview) throws Exception {
		WallpaperService service = Robolectric.buildService(GoogleNowWallpaper.class).create().get();
		IWallpaperService binder = IWallpaperService.Stub.asInterface(
				service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
		// Only attachEngine matters: it records the host-side engine, and the other callbacks do
		// nothing.
		binder.attach(new IWallpaperConnection.Stub() {
			public void attachEngine(IWallpaperEngine engine, int displayId) {
				hostEngine = engine;
			}
			public void engineShown(IWallpaperEngine engine) {
			}
			public android.os.ParcelFileDescriptor setWallpaper(String name) {
				return null;
			}
			public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int displayId) {
			}
			public void onLocalWallpaperColorsChanged(android.graphics.RectF area,
					android.app.WallpaperColors colors, int displayId) {
			}
		}, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, WIDTH, HEIGHT,
				new Rect(), 0, WallpaperManager.FLAG_SYSTEM, null);
		// Runs queued main-looper messages so the engine is created and attachEngine has been
		// called before hostEngine is read.
		ShadowLooper.idleMainLooper();
		// The host wrapper keeps the app's engine in the private mEngine field, read here by
		// reflection.
		Field field = hostEngine.getClass().getDeclaredField("mEngine");
		field.setAccessible(true);
		return (GoogleNowWallpaper.GoogleNowWallpaperEngine) field.get(hostEngine);
	}

	static void assertPicture(int drawable, int width, int height, Bitmap shown) {
		Bitmap expected = BitmapFactory.decodeResource(
				RuntimeEnvironment.getApplication().getResources(), drawable);
		// Hex strings make a mismatch readable; only the top-left pixel tells the drawables apart.
		assertEquals(Integer.toHexString(expected.getPixel(0, 0)), Integer.toHexString(shown.getPixel(0, 0)));
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());
	}

	@Test
	public void homeScreenShowsTheCityForTheHour() throws Exception {
		storeCity("london");
		// Pairs of hour and expected picture at each band's edges: 5-9 gives 01, 10-16 gives 02,
		// 17-19 gives 03, and 20 through 4 wraps to 04.
		int[][] bands = {{5, R.drawable.london01}, {9, R.drawable.london01}, {10, R.drawable.london02},
				{16, R.drawable.london02}, {17, R.drawable.london03}, {19, R.drawable.london03},
				{20, R.drawable.london04}, {4, R.drawable.london04}};
		for (int[] band : bands) {
			setHour(band[0]);
			assertPicture(band[1], WIDTH, HEIGHT, start(false).androidPic);
		}
	}

	@Test
	public void firstStartShowsTheDefaultCity() throws Exception {
		// With no city stored, the default set is expected.
		setHour(7);
		assertPicture(R.drawable.default01, WIDTH, HEIGHT, start(false).androidPic);
	}

	@Test
	public void previewShowsTheHourAtTwiceTheScreenWidth() throws Exception {
		storeCity("berlin");
		setHour(12);
		int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		// Preview width comes from the display's widthPixels, doubled, not from the WIDTH given to
		// attach.
		assertPicture(R.drawable.berlin02, screenWidth * 2, HEIGHT, start(true).androidPic);
	}

	/** The surface that the engine draws on, read back as a bitmap. */
	static class Screen extends Surface {
		/**
		 * Drawing goes straight into this bitmap, since every lockCanvas returns a canvas over it;
		 * posts counts unlockCanvasAndPost calls.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(320, 10, Bitmap.Config.ARGB_8888);
		int posts;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posts++;
		}
	}

	/** The picture reaches the screen's column x - 1, and not x. */
	static void assertPictureEndsAt(int x, Bitmap picture, Bitmap screen) {
		// Row 5 sits mid-height in the 10-row screen bitmap.
		assertEquals(picture.getPixel(0, 0), screen.getPixel(x - 1, 5));
		assertNotEquals(picture.getPixel(0, 0), screen.getPixel(x, 5));
	}

	@Test
	public void scrollingDrawsAtTheOffsetAndRedrawsUntilStopped() throws Exception {
		storeCity("seattle");
		for (int stop = 0; stop < 3; stop++) {
			GoogleNowWallpaper.GoogleNowWallpaperEngine engine = start(false);
			Screen screen = new Screen();
			// Swaps the holder's surface by reflection so the engine's draws land on the Screen.
			Field surface = BaseSurfaceHolder.class.getDeclaredField("mSurface");
			surface.setAccessible(true);
			surface.set(engine.getSurfaceHolder(), screen);
			engine.onVisibilityChanged(true);
			// An xPixels of 200 - 800 = -600 draws the 800-wide picture from column -600, so it
			// ends at column 200.
			engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, 200 - WIDTH, 0);
			assertPictureEndsAt(200, engine.androidPic, screen.bitmap);
			// Clearing first shows that the redraws over the next second repaint the picture at
			// the same offset; ten or more posts means about one every 100 ms or faster.
			screen.bitmap.eraseColor(0);
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			assertTrue(screen.posts >= 10);
			assertPictureEndsAt(200, engine.androidPic, screen.bitmap);
			// Each pass stops the redraw a different way: hidden, surface destroyed, or engine
			// destroyed; after each, another second must add no posts.
			if (stop == 0) {
				engine.onVisibilityChanged(false);
			} else if (stop == 1) {
				engine.onSurfaceDestroyed(engine.getSurfaceHolder());
			} else {
				engine.onDestroy();
			}
			int posts = screen.posts;
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			assertEquals(posts, screen.posts);
		}
	}

	@Test
	public void comingBackShowsTheCityStoredMeanwhile() throws Exception {
		storeCity("london");
		setHour(12);
		GoogleNowWallpaper.GoogleNowWallpaperEngine engine = start(false);
		storeCity("chicago");
		setHour(18);
		// The engine started at noon for London must reload on becoming visible: Chicago at 18
		// falls in the 17-19 band, picture 03.
		engine.onVisibilityChanged(true);
		assertPicture(R.drawable.chicago03, WIDTH, HEIGHT, engine.androidPic);
	}

	/** Taps the row that reads text, as a person does. */
	static void tap(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i).toString())) {
				// Passes the index as both position and id with no view; every row with matching
				// text is clicked.
				list.performItemClick(null, i, i);
			}
		}
	}

	@Test
	public void settingsChooseTheCityThatTheWallpaperShows() throws Exception {
		// Tapping the City preference opens its choice dialog, fetched as the latest dialog shown.
		tap(Robolectric.setupActivity(GoogleNowWallpaperSettings.class).getListView(), "City");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		tap(dialog.getListView(), "New York");
		dialog.dismiss();
		setHour(22);
		// A fresh engine must read the choice the dialog stored; hour 22 falls in the 20-4 band.
		assertPicture(R.drawable.new0york04, WIDTH, HEIGHT, start(false).androidPic);
	}
}
