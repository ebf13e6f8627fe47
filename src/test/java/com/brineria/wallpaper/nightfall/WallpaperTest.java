/*
 * Tests the wallpaper engine with native graphics, so the frames it draws can be read back pixel
 * by pixel. Drawing tests start the engine through StartWallpaper.showWallpaper, and the pixels
 * they check come from the bitmap it draws into. Time moves only through idle, which runs the
 * engine's posted frames on the main looper. This lets rotation, animation and redraws be checked
 * at exact simulated times.
 */
package com.brineria.wallpaper.nightfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own blank 480x800
     * portrait bitmap.
     */
    private final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

    private static void idle(long millis) {
        // No real time passes; only main-looper tasks due within the given span run, and those are
        // the engine's frames.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** True when every pixel above the given row is sky: the RGB_565 background's dithering shifts only green. */
    private static boolean onlySkyAbove(Bitmap screen, int sky, int row) {
        for (int y = 0; y < row; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                int pixel = screen.getPixel(x, y);
                // Green is ignored, so a pixel counts as sky when only its red or blue channel
                // matches the sky colour.
                if (Color.red(pixel) != Color.red(sky) || Color.blue(pixel) != Color.blue(sky)) return false;
            }
        }
        return true;
    }

    @Test
    public void startLoadsBitmapsFontStarsAndSettings() {
        Wallpaper service = Robolectric.setupService(Wallpaper.class);
        Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
        // These are the defaults with no saved settings: the Rural skyline, the large moon, stars
        // and moon shown, and no windmill wheel loaded.
        assertEquals(1300, engine.background.getWidth());
        assertEquals(120, engine.foreground.getHeight()); // Rural
        assertEquals(120, engine.moon.getWidth()); // Large Moon
        assertNotNull(engine.star1Anim.getNextFrame(0).getBitmap());
        assertNotNull(engine.typeFace);
        assertEquals(100, engine.stars.size());
        assertTrue(engine.showStars && engine.showMoon);
        assertNull(engine.windmillWheel);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void wheelOffsetsScaleWithTheDisplayDensity() {
        Wallpaper service = Robolectric.setupService(Wallpaper.class);
        Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
        // At xhdpi the density is 2, so the wheel offsets are twice 30 and 35.
        assertEquals(2, service.density, 0);
        assertEquals(60, engine.wheelX, 0);
        assertEquals(70, engine.wheelY, 0);
    }

    @Test
    public void skyTurnsTwoDegreesASecondWhileVisibleAndResumesWithoutAJump() throws Exception {
        Wallpaper.WallpaperEngine engine = StartWallpaper.showWallpaper(screen);
        // Background pixel (650,650) is taken as the sky colour that the drawn screen is compared
        // against.
        int sky = engine.background.getPixel(650, 650);
        assertTrue(onlySkyAbove(screen, sky, 1));
        assertFalse(onlySkyAbove(screen, sky, 560)); // stars
        // Pixel (60,60) of the 120-wide moon bitmap appears at screen position (281,640).
        assertEquals(engine.moon.getPixel(60, 60), screen.getPixel(281, 640));
        assertEquals(engine.foreground.getPixel(0, 0), screen.getPixel(240, 790));

        // Rotation starts at 200 degrees, and each second of looper time adds 2.
        assertEquals(200, engine.rotation, 0);
        idle(1000);
        assertEquals(202, engine.rotation, 0.01);
        // While hidden, no frames run. When the wallpaper is shown again, the 10 hidden seconds
        // are not counted, so the next second adds only 2.
        engine.onVisibilityChanged(false);
        idle(10000);
        assertEquals(202, engine.rotation, 0.01);
        engine.onVisibilityChanged(true);
        assertEquals(202, engine.rotation, 0.01);
        idle(1000);
        assertEquals(204, engine.rotation, 0.01);
    }

    @Test
    public void starFramesAdvanceAfterTheirTimeAndWrapToTheFirst() {
        Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) Robolectric.setupService(Wallpaper.class).onCreateEngine();
        Wallpaper.WallpaperEngine.Animation stars = engine.star1Anim;
        // Frame 1 still shows at 1099 ms. At 1100 ms its time is over and the animation wraps to
        // frame 0.
        assertEquals(1, stars.getNextFrame(1000).getFrameNumber());
        assertEquals(1, stars.getNextFrame(1099).getFrameNumber());
        assertEquals(0, stars.getNextFrame(1100).getFrameNumber());
    }

    @Test
    public void skylineScrollsByHalfTheOffsetButStaysAtMinus50InLandscape() throws Exception {
        Wallpaper.WallpaperEngine engine = StartWallpaper.showWallpaper(screen);
        int skyline = engine.foreground.getPixel(0, 0);
        // With no offset yet, the skyline reaches x=470 of the 480-wide screen.
        assertEquals(skyline, screen.getPixel(470, 790));
        // An x pixel offset of -600 moves the skyline by half of it, 300 px, so its right edge
        // falls between x=460 and x=467.
        engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -600, 0);
        // Right edge: 240 - 960 / 2.2 + 960 - 300 = 463.6
        assertEquals(skyline, screen.getPixel(460, 790));
        assertNotEquals(skyline, screen.getPixel(467, 790));

        // A surface wider than tall switches the engine to landscape, where the skyline stays at
        // -50 whatever the offset. Its left edge then falls between x=10 and x=17.
        Bitmap landscape = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
        engine = StartWallpaper.showWallpaper(landscape);
        assertTrue(engine.isLandscape);
        engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -600, 0);
        // Left edge: 500 - 960 / 2.2 - 50 = 13.6
        assertNotEquals(skyline, landscape.getPixel(10, 590));
        assertEquals(skyline, landscape.getPixel(17, 590));
    }

    @Test
    public void changedSettingsReachTheRunningWallpaper() throws Exception {
        Wallpaper.WallpaperEngine engine = StartWallpaper.showWallpaper(screen);
        int sky = engine.background.getPixel(650, 650);
        // This is the same file WallpaperSettings writes, so committing here reaches the running
        // engine's listener.
        SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("wallpapersettings", 0);
        settings.edit().putString("prefSkyline", "Windmill").putString("prefMoonSize", "Small Moon").commit();
        // The new bitmaps are loaded as soon as the commit returns, before any frame: the Windmill
        // skyline is 140 high and the small moon 70 wide.
        assertEquals(140, engine.foreground.getHeight());
        assertEquals(70, engine.moon.getWidth());
        // After a second of frames the wheel is drawn, with its pixel (100,100) at screen position
        // (267,620).
        idle(1000);
        Bitmap wheel = engine.rotatedWheel;
        assertEquals(engine.windmillWheel.getPixel(100, 100), screen.getPixel(267, 620));
        idle(200);
        // 200 ms later the rotated wheel's pixels differ from the saved one, so the wheel turns
        // from frame to frame.
        assertFalse(wheel.sameAs(engine.rotatedWheel));

        settings.edit().putBoolean("prefShowStars", false).putBoolean("prefShowMoon", false).commit();
        // 40 ms of looper time lets a frame redraw, and with stars and moon off only sky remains
        // above row 450.
        idle(40);
        assertTrue(onlySkyAbove(screen, sky, 450));

        Bitmap windmill = engine.foreground;
        settings.edit().putString("prefSkyline", "Harbour").commit();
        // Choosing Harbour keeps the same foreground object, so the Windmill bitmap is not
        // replaced.
        assertSame(windmill, engine.foreground);
    }

    @Test
    public void destroyedSurfaceStopsDrawingARecreatedOneDrawsAgainAndDestroyFreesTheBitmaps() throws Exception {
        Wallpaper.WallpaperEngine engine = StartWallpaper.showWallpaper(screen);
        int sky = engine.background.getPixel(650, 650);
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onSurfaceDestroyed(holder);
        // The frame time last does not change over a second of looper time, which shows that no
        // frame runs without a surface.
        long lastFrame = engine.last;
        idle(1000);
        assertEquals(lastFrame, engine.last);

        // Erasing to black ensures the pixels checked next come from a new draw and not from the
        // earlier frame.
        screen.eraseColor(Color.BLACK);
        // The calls follow the system's order: surface created, then changed to the same size,
        // then visible.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
        assertTrue(onlySkyAbove(screen, sky, 1));
        assertFalse(onlySkyAbove(screen, sky, 560)); // stars
        assertEquals(engine.foreground.getPixel(0, 0), screen.getPixel(240, 790));

        // onDestroy recycles the background, foreground and moon bitmaps and empties the star
        // list.
        engine.onDestroy();
        assertTrue(engine.background.isRecycled() && engine.foreground.isRecycled() && engine.moon.isRecycled());
        assertTrue(engine.stars.isEmpty());
    }
}
