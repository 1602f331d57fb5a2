/*
 * Plays a bundled MP4 from assets in the activity's movie surface. onPreExecute blocks sound and
 * gives the activity a new MediaPlayer. The background step waits 2 seconds, then checks once a
 * second until AppSettings reports no request in progress, and starts the indicators. On the UI
 * thread, onPostExecute switches to fullscreen landscape, attaches the player to the movie
 * surface, loads "movie/<name>.mp4" and prepares it asynchronously. The prepared callback starts
 * playback, and the completion callback hands control to the activity's stopMovie.
 */
package jp.ne.d2c.next.activity;

import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import jp.ne.d2c.next.AppSettings;

public final class MovieTask extends AsyncTask {
	private String movieName = null;
	final MainWebviewActivity activity;

	MovieTask(final MainWebviewActivity mainWebviewActivity,
			final String movieName) {
		super();
		this.activity = mainWebviewActivity;
		this.movieName = movieName;
	}

	private Integer waitAndStart() {

		Log.v(activity.logTag, activity.logTag + "MovieTask.doInBackground");

		try {
			Thread.sleep(2 * 1000);
			// フラグが解除されるまで待機
			while (AppSettings.getInstance().getIsRequesting()) {
				Thread.sleep(1 * 1000);
			}
			activity.startAllIndicator();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.v(activity.logTag, activity.logTag + "MovieTask.doInBackground");
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return waitAndStart();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Log.v(activity.logTag, activity.logTag + "MovieTask.onPostExecute");
		try {
			// hide the status bar
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// screen fixed for landscape
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			final SurfaceHolder holder = activity.movieView.getHolder();
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// The player exists here because onPreExecute, which runs on the UI thread before the
			// background step, created it.
			activity.moviePlayer.setDisplay(holder);

			// start the movie
			final AssetFileDescriptor descriptor = activity.getAssets()
					.openFd("movie/" + movieName + ".mp4");
			if (descriptor != null) {
				activity.moviePlayer.setDataSource(
						descriptor.getFileDescriptor(),
						descriptor.getStartOffset(), descriptor.getLength());
				activity.moviePlayer.prepareAsync();

				activity.moviePlayer
						.setOnPreparedListener(new OnPreparedListener() {
							@Override
							public void onPrepared(final MediaPlayer mp) {
								// This calls a delegate which starts the movie
								// player once it's ready
								Log.v(activity.logTag, activity.logTag
										+ "MovieTask.onPostExecute.onPrepared");

								// Indicators and other sound are stopped only once the player is
								// ready, so they stay active while the file is being prepared.
								activity.stopAllIndicator();
								activity.stopSound();
								if (activity.movieLayout.getVisibility() != View.VISIBLE) {
									activity.movieLayout
											.setVisibility(View.VISIBLE);
								}

								mp.start();

								activity.movieView
										.setBackgroundColor(Color.TRANSPARENT);
								activity.getWindow().addFlags(
										WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						});

				activity.moviePlayer
						.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(final MediaPlayer mp) {
								Log.v(activity.logTag,
										activity.logTag
												+ "MovieTask.onPostExecute.onCompletion");

								// The activity tears down playback. This task only forwards the
								// completion event.
								activity.stopMovie();
							}
						});

				// MediaPlayer lets the caller close the descriptor as soon as setDataSource has
				// returned, so closing it here does not cut off playback.
				descriptor.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		Log.v(activity.logTag, activity.logTag + "MovieTask.onPostExecute");
	}

	@Override
	protected final void onPreExecute() {
		activity.soundBlocked = true;
		// A new player is created on every run, and it replaces whatever the activity's
		// moviePlayer field held before.
		activity.moviePlayer = new MediaPlayer();
	}
}
