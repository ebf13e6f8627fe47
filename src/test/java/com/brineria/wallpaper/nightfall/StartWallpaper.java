/*
 * Runs the wallpaper engine through the lifecycle the system would drive, and saves one second of
 * its output as a PNG. attachSurface fakes the window side by giving the engine's holder a Surface
 * whose canvas writes into a plain Bitmap. showWallpaper then calls the lifecycle in the order the
 * system uses, so every later draw lands in that bitmap. WallpaperTest reuses both helpers to
 * check pixels, so any change to their order or surface affects those tests too.
 */
package com.brineria.wallpaper.nightfall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Starts the wallpaper as the system would, with Robolectric as the host: mvn test -Dtest=StartWallpaper.
 * It is not part of the default test run. The system's part is played here and no more: the engine
 * gets a surface whose canvas draws into a 480x800 Bitmap, which is saved as target/nightfall.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWallpaper {

    /** Attaches a surface whose canvas draws into the screen bitmap, as the window manager would. */
    static SurfaceHolder attachSurface(Wallpaper.WallpaperEngine engine, final Bitmap screen) throws Exception {
        // The cast relies on the engine's holder being BaseSurfaceHolder, whose mSurface field is
        // public and can be replaced here.
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        // Every lockCanvas returns a new Canvas on the same bitmap, so each frame draws over the
        // previous one, and posting does nothing because there is no display.
        holder.mSurface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(screen);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        // The private mDrawingAllowed flag of WallpaperService.Engine is set by reflection,
        // because nothing in this harness sets it the way the system would.
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
        return holder;
    }

    /** Creates the engine and shows it on a new surface of the given size. */
    static Wallpaper.WallpaperEngine showWallpaper(Bitmap screen) throws Exception {
        Wallpaper service = Robolectric.setupService(Wallpaper.class);
        Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
        // The surface is attached before the lifecycle calls, so any frame they trigger already
        // draws into the bitmap.
        SurfaceHolder holder = attachSurface(engine, screen);
        engine.onCreate(holder);
        // The reported size comes from the bitmap, so a 1000x600 bitmap gives the engine a
        // landscape surface.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
        engine.onVisibilityChanged(true);
        return engine;
    }

    @Test
    public void start() throws Exception {
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        showWallpaper(screen);
        // This runs the main-looper tasks due within one simulated second, which is how the
        // engine's scheduled frames get drawn before the bitmap is saved.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        File png = new File("target/nightfall.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wallpaper frame saved to " + png.getAbsolutePath());
    }
}
