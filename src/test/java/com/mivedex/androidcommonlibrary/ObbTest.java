package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;

import com.mivedex.androidcommonlibrary.framework.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** OBB shipped in the assets: copied under the obb folder, then mounted. */
@RunWith(RobolectricTestRunner.class)
public class ObbTest {

	@Test
	public void obbIsCopiedFromAssetsThenMountedAsFarAsTheHostReportsMountState() throws Exception {
		BaseApplication app = BaseApplication.mInstance;
		File obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.mivedex.screenrecorder/main.1.com.mivedex.screenrecorder.obb");
		assertFalse(AndroidUtil.isFileObbExist(app, 1));
		app.mountObb(1, null);
		// The copy and mount run in the background; waits up to 100 x 20 ms = 2 s, idling the main
		// looper, until the storage manager is set.
		for (int i = 0; i < 100 && BaseApplication.mStorageManager == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(AndroidUtil.isFileObbExist(app, 1));
		// 14 bytes is the size of the asset, so the whole file was copied.
		assertEquals(14, obb.length());
		assertNotNull(BaseApplication.mStorageManager);
		// Robolectric's StorageManager takes the mount but never reports its state; the host's
		// report is played here, and its mounted path is what the host answers for the file
		BaseApplication.mBaseObbListener.onObbStateChange(obb.getAbsolutePath(), OnObbStateChangeListener.MOUNTED);
		assertEquals(BaseApplication.mStorageManager.getMountedObbPath(obb.getAbsolutePath()), BaseApplication.mObbRoot);
		BaseApplication.mBaseObbListener.onObbStateChange(obb.getAbsolutePath(), OnObbStateChangeListener.UNMOUNTED);
		// Unmounting clears the root, so nothing reads from a path that is gone.
		assertNull(BaseApplication.mObbRoot);
	}
}
