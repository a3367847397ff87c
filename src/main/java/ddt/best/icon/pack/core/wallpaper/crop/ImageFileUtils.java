/*
 * Finds the file behind an image URI, reads its EXIF rotation, and closes resources without
 * throwing. ProgressTask runs a task and then dismisses a progress dialog while following a
 * LifecycleHost. The constructor registers it with the host, which then forwards hide and show to
 * the dialog. After the task ends, the dismiss is posted to the given Handler. onRelease dismisses
 * at once and drops any dismiss still queued.
 */
package ddt.best.icon.pack.core.wallpaper.crop;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class ImageFileUtils {
	/**
	 * A null argument does nothing, and any Throwable thrown by close is swallowed, so callers can
	 * use this in finally blocks.
	 */
	public static void closeQuietly(final Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final Throwable eat) {
				// Empty catch block
			}
		}
	}

	/**
	 * Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
	 */
	public static int getExifRotation(final File imageFile) {
		if (imageFile == null) {
			return 0;
		}
		try {
			final ExifInterface exif = new ExifInterface(
					imageFile.getAbsolutePath());

			// We only recognize a subset of orientation tag values
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;

			// Flipped, transposed, normal and missing tags all read as no rotation.
			default:
				return 0;
			}

		} catch (final IOException e) {
			// An unreadable file counts as no rotation, so callers get 0 instead of an exception.
			return 0;
		}
	}

	/**
	 * A file scheme maps straight to its path. A content scheme is resolved through a MediaStore
	 * query. Any other scheme, an empty cursor, a missing column, an empty value or a
	 * SecurityException gives null.
	 */
	public static File getFileFromUri(final ContentResolver contentResolver,
			final Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = contentResolver.query(uri, new String[] {
						MediaStore.Images.ImageColumns.DATA,
						MediaStore.Images.ImageColumns.DISPLAY_NAME }, null,
						null, null);
				if (cursor == null || !cursor.moveToFirst()) {
					return null;
				}
				// URIs that start with the gallery3d authority read the display-name column
				// instead of the data column, so the File is built from that name string rather
				// than from the stored path.
				final int colIndex = uri
						.toString()
						.startsWith(
								"content://com.google.android.gallery3d") ? cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)
						: cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (colIndex == -1) {
					return null;
				}
				final String res = cursor.getString(colIndex);
				return !TextUtils.isEmpty(res) ? new File(res) : null;

			} catch (final SecurityException ignored) {
				// Ignored
			} finally {
				// This runs on every exit path, including the early null returns inside the try.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	static final class ProgressTask extends LifecycleHost.Listener implements Runnable {
		/**
		 * The task unregisters from the host before dismissing, so no further hide or show reaches
		 * a dismissed dialog. A dialog without a window is left alone.
		 */
		private final Runnable dismissRunnable = new Runnable() {
			@Override
			public final void run() {
				ProgressTask.this.host.removeListener(ProgressTask.this);
				if (ProgressTask.this.dialog.getWindow() != null) {
					ProgressTask.this.dialog.dismiss();
				}
			}
		};
		final LifecycleHost host;
		final ProgressDialog dialog;
		private final Runnable task;
		private final Handler handler;

		/**
		 * The task registers with the host right away, so lifecycle callbacks can arrive before
		 * run is ever called.
		 */
		public ProgressTask(final LifecycleHost host, final Runnable task,
				final ProgressDialog dialog, final Handler handler) {
			super();
			this.host = host;
			this.dialog = dialog;
			this.task = task;
			host.addListener(this);
			this.handler = handler;
		}

		@Override
		public final void run() {
			try {
				this.task.run();
			} finally {
				// Because this is in finally, the dismiss is queued even when the task throws.
				// Posting it runs the dismiss on the handler's thread, not on the thread that ran
				// the task.
				this.handler.post(this.dismissRunnable);
			}
		}

		@Override
		public final void onRelease() {
			// The dismiss runs directly here, then any queued copy from run is removed so it
			// cannot run a second time.
			this.dismissRunnable.run();
			this.handler.removeCallbacks(this.dismissRunnable);
		}

		@Override
		public final void onHide() {
			this.dialog.hide();
		}

		@Override
		public final void onShow() {
			this.dialog.show();
		}
	}
}
