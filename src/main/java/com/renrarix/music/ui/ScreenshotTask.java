package com.renrarix.music.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.renrarix.music.R;

/**
 * Loads the picked screenshot from its file and shows it, with its delete button, on the
 * feedback screen; a file that cannot be read is reported and not kept.
 */
class ScreenshotTask extends AsyncTask<Void, Void, Bitmap> {
    final FeedbackActivity activity;
    final String path;

    ScreenshotTask(FeedbackActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return BitmapFactory.decodeFile(path);
    }

    @Override
    protected void onPostExecute(Bitmap screenshot) {
        activity.progressDialog.dismiss();
        if (screenshot == null) {
            Toast.makeText(activity, R.string.no_screenshot, Toast.LENGTH_LONG).show();
            return;
        }
        activity.screenshotPath = path;
        activity.screenshotView.setImageBitmap(screenshot);
        activity.screenshotView.setVisibility(View.VISIBLE);
        activity.deleteButton.setVisibility(View.VISIBLE);
    }
}
