/*
 * Robolectric tests of the four caches. They check that the disk caches name files by the key's
 * MD5, answer nothing once closed and keep working after a clear. They also check that the memory
 * caches drop the least recently used entry once the byte budget is passed, and that drawables
 * with no intrinsic size are still kept.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

import com.mivedex.androidcommonlibrary.general.DigestUtil;
import com.mivedex.androidcommonlibrary.system.BitmapDiskCache;
import com.mivedex.androidcommonlibrary.system.BitmapMemoryCache;
import com.mivedex.androidcommonlibrary.system.DrawableDiskCache;
import com.mivedex.androidcommonlibrary.system.DrawableMemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Bitmap and drawable caches, in memory and on disk. */
@RunWith(RobolectricTestRunner.class)
public class CachesTest {
	Context context = RuntimeEnvironment.getApplication();

	static Bitmap bitmap(int width, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void bitmapDiskCacheStoresUnderMd5KeyAndReadsBack() {
		BitmapDiskCache cache = new BitmapDiskCache(context, 1, 1024 * 1024);
		cache.put("movie.mp4", bitmap(20, Color.RED));
		// Pins the on-disk name to the lower-cased MD5 string of the key followed by ".0".
		String file = DigestUtil.getMD5String("movie.mp4").toLowerCase() + ".0";
		assertTrue(new File(cache.getCacheFolder(), file).exists());
		assertTrue(cache.containsKey("movie.mp4"));
		// Pixel (5, 5) lies inside the 20 x 10 bitmap, so reading it back checks the stored
		// colour, not just that the entry exists.
		assertEquals(Color.RED, cache.get("movie.mp4").getPixel(5, 5));
		assertNull(cache.get("other.mp4"));
		cache.close();
		// a closed cache answers nothing
		assertNull(cache.get("movie.mp4"));
		assertFalse(cache.containsKey("movie.mp4"));
	}

	@Test
	public void drawableDiskCacheStoresAndReadsBack() {
		DrawableDiskCache cache = new DrawableDiskCache(context, 1, 1024 * 1024);
		cache.put("icon", new BitmapDrawable(context.getResources(), bitmap(20, Color.BLUE)));
		assertTrue(cache.containsKey("icon"));
		assertEquals(Color.BLUE, ((BitmapDrawable) cache.get("icon")).getBitmap().getPixel(5, 5));
		cache.clearCache();
		assertFalse(cache.containsKey("icon"));
		// the cleared cache goes on caching
		cache.put("icon", new BitmapDrawable(context.getResources(), bitmap(20, Color.GREEN)));
		assertEquals(Color.GREEN, ((BitmapDrawable) cache.get("icon")).getBitmap().getPixel(5, 5));
	}

	@Test
	public void memoryCachesEvictLeastRecentlyUsedByBytes() {
		BitmapMemoryCache bitmaps = new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 2000));
		// a budget of about 2000 bytes holds one 40x10 ARGB bitmap (1600 bytes), not two
		Bitmap first = bitmaps.put("a", bitmap(40, Color.RED));
		assertSame(first, bitmaps.get("a"));
		bitmaps.put("b", bitmap(40, Color.GREEN));
		// Putting "b" would bring the total to 3200 bytes, over the budget, so "a", the least
		// recently used entry, is gone.
		assertNull(bitmaps.get("a"));
		assertNotNull(bitmaps.get("b"));
		// After a put with a null key the cache must still report a single item, and the test
		// checks this through the toString prefix.
		bitmaps.put(null, bitmap(1, Color.RED));
		assertTrue(bitmaps.toString(), bitmaps.toString().startsWith("Items:1"));

		DrawableMemoryCache drawables = new DrawableMemoryCache((int) (Runtime.getRuntime().maxMemory() / 2000));
		ShapeDrawable shape = new ShapeDrawable();
		shape.setIntrinsicWidth(40);
		shape.setIntrinsicHeight(10);
		// A ShapeDrawable holds no bitmap; the test relies on two 40 x 10 shapes going over the
		// same budget, as the two bitmaps did.
		Drawable kept = drawables.put("shape", shape);
		assertSame(kept, drawables.get("shape"));
		ShapeDrawable big = new ShapeDrawable();
		big.setIntrinsicWidth(40);
		big.setIntrinsicHeight(10);
		drawables.put("big", big);
		assertNull(drawables.get("shape"));
		// Putting a null drawable returns null and leaves nothing to read back under that key.
		assertNull(drawables.put("none", null));
		assertNull(drawables.get("none"));
	}

	@Test
	public void drawablesWithoutAnIntrinsicSizeAreCachedToo() {
		// The budget of 100 is tiny, yet a ColorDrawable, whose intrinsic size is -1, still stays
		// in the cache.
		DrawableMemoryCache drawables = new DrawableMemoryCache(100);
		ColorDrawable colour = new ColorDrawable(Color.RED);
		drawables.put("colour", colour);
		assertSame(colour, drawables.get("colour"));
	}
}
