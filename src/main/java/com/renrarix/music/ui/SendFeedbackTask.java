/*
 * Sends a feedback report in the background and then closes the feedback screen. The report goes
 * out as a "message" pair, with a "screenshot" pair when a path was picked, through
 * FeedbackActivity.postFeedback to the server address's "/feedback" path.
 */
package com.renrarix.music.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.renrarix.music.R;

import app.request.config.ConfigRequestFactory;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Posts a feedback report, with the screenshot file when there is one, to the feedback endpoint
 * of the app's server, then closes the feedback screen.
 */
class SendFeedbackTask extends AsyncTask<Void, Void, Void> {
    final FeedbackActivity activity;
    final String screenshotPath;
    final String report;

    SendFeedbackTask(FeedbackActivity activity, String screenshotPath, String report) {
        this.activity = activity;
        this.screenshotPath = screenshotPath;
        this.report = report;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList pairs = new ArrayList();
        pairs.add(new BasicNameValuePair("message", report));
        // A null path means no screenshot was picked, so the pair is left out rather than sent
        // empty.
        if (screenshotPath != null) {
            pairs.add(new BasicNameValuePair("screenshot", screenshotPath));
        }
        FeedbackActivity.postFeedback(ConfigRequestFactory.getServerAddress() + "/feedback", pairs);
        return null;
    }

    @Override
    protected void onPostExecute(Void ignored) {
        // doInBackground returns no result, so the dialog is dismissed, the sent toast shown and
        // the screen finished whenever the background work returns.
        activity.progressDialog.dismiss();
        Toast.makeText(activity, R.string.feedback_sent, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
