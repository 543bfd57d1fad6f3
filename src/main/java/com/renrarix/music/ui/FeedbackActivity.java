/*
 * Collects a feedback message, an optional screenshot and a sender choice, then builds a
 * plain-text report with package and device details and hands it to SendFeedbackTask. The sender
 * choices are "From" plus Anonymous, then every device account whose name looks like an email
 * address; the spinner index picks which line goes into the report. Picking a screenshot opens a
 * system chooser, resolves the image's file path through MediaStore and loads it with
 * ScreenshotTask. The path and spinner index survive recreation through saved state. postFeedback
 * sends name/value pairs as a multipart POST and uploads the "screenshot" value as a file.
 */
package com.renrarix.music.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.renrarix.music.R;
import com.renrarix.music.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class FeedbackActivity extends android.support.v7.app.AppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The platform line separator; DOUBLE_NEWLINE puts a blank line between the fields of the
     * report.
     */
    public static String NEWLINE = System.getProperty("line.separator");
    public static String DOUBLE_NEWLINE = NEWLINE + NEWLINE;
    /**
     * Points to this activity and serves as the Context for the missing-screenshot toast in
     * onActivityResult.
     */
    Activity activity = this;
    /**
     * These fields have package access, so other classes in this package can reach the dialog,
     * screenshot view, delete button and path.
     */
    ProgressDialog progressDialog;
    View deleteButton;
    ImageView screenshotView;
    String screenshotPath;
    private EditText commentField;
    /**
     * Index 0 is always the anonymous entry, so the default selectedSender of 0 sends the report
     * anonymously.
     */
    private ArrayList senderOptions;
    private int selectedSender = 0;
    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // prepare adapter items
        String prefix = getString(R.string.from) + " ";
        senderOptions = new ArrayList();

        // configure anonymous sender
        senderOptions.add(prefix + getString(R.string.anonymous));

        // configure stored email accounts
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager am = AccountManager.get(this);
        // Accounts whose names do not match Patterns.EMAIL_ADDRESS are left out of the sender
        // list.
        for (Account account : am.getAccounts()) {
            if (emailPattern.matcher(account.name).matches()) {
                senderOptions.add(prefix + account.name);
            }
        }

        // create an adapter for senders
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,
                senderOptions);

        // get screenshot view
        screenshotView = (ImageView) findViewById(R.id.screenshot);

        View addButton = findViewById(R.id.button);
        addButton.setOnClickListener(this);
        // Below API level 14 the add-screenshot button is hidden, so no screenshot can be picked
        // there.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) addButton.setVisibility(View.GONE);
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);

        spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // get comment field
        commentField = (EditText) findViewById(R.id.comment);

        if (savedInstanceState != null) {
            screenshotPath = savedInstanceState.getString("screenshot");
            if (screenshotPath != null) {
                // update status of screenshot view
                screenshotView.setImageDrawable(new BitmapDrawable(getResources(), screenshotPath));

                // set visibility
                screenshotView.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }

            // restore spinner state
            selectedSender = savedInstanceState.getInt("spinner_selection", 0);
            spinner.setSelection(selectedSender);
        }

        // set action bar logo
        getSupportActionBar().setLogo(R.drawable.ic_logo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save path
        if (screenshotPath != null) {
            // A path is saved only when one was chosen, so a restored activity keeps
            // screenshotPath null otherwise.
            outState.putString("screenshot", screenshotPath);
        }

        // save spinner index
        outState.putInt("spinner_selection", selectedSender);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch for the send item returns true, so the base class never sees it.
        if (item.getItemId() == R.id.action_send) {
            String msg = commentField.getText().toString();

            // validate connection
            if (!NetworkUtil.isConnected(this)) {
                Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                return true;
            }

            if (hasText(msg)) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // show progress
                String loading = getString(R.string.please_wait) + "...";
                // The dialog is indeterminate and is shown before the task starts; nothing in this
                // class dismisses it.
                progressDialog = ProgressDialog.show(this,
                        getString(R.string.send_feedback_title), loading, true);
                // The report is built on the main thread because it reads the default display and
                // the chosen sender line.
                final String report = buildReport(msg);
                // send feedback on bg thread
                new SendFeedbackTask(this, screenshotPath, report).execute(new Void[0]);
            } else {
                // ask for text content
                Toast.makeText(this, R.string.no_message, Toast.LENGTH_LONG).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 99 is how onActivityResult recognises the picker's result.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_screenshot)), 99);
                break;
            case R.id.delete:
                // Deleting also clears the path, so the next report is sent without a screenshot
                // and saved state drops it.
                screenshotView.setImageDrawable(null);
                screenshotPath = null;
                screenshotView.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99:
                // A cancelled pick leaves the current screenshot unchanged.
                if (resultCode == RESULT_OK) {
                    Uri selectedImageUri = data.getData();
                    String[] projection = new String[]{MediaStore.Images.Media.DATA};
                    // The content Uri is mapped to a file path through the DATA column of the
                    // first row; the path is null when the provider has no row, no such column or
                    // no file for the image.
                    Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                    String path = null;
                    if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0) {
                        path = cursor.getString(cursor.getColumnIndex(projection[0]));
                    }
                    cursor.close();

                    if (path == null) {
                        // inform user
                        Toast.makeText(activity, R.string.no_screenshot, Toast.LENGTH_LONG).show();
                    } else {
                        // show progress
                        String loading = getString(R.string.please_wait) + "...";
                        progressDialog = ProgressDialog.show(this,
                                getString(R.string.loading_image), loading, true);
                        // The progress dialog stays up while ScreenshotTask loads the image from
                        // the resolved path.
                        new ScreenshotTask(this, path).execute(new Void[0]);
                    }
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
        // Stores the index so buildReport and the saved state both use the sender shown in the
        // spinner.
        selectedSender = i;
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {

    }

    /**
     * Any non-empty string passes, including one made only of spaces.
     */
    private boolean hasText(String msg) {
        return msg != null && !msg.isEmpty();
    }

    private String buildReport(String msg) {
        // If the package info lookup throws, the report carries an empty version name and version
        // code 0.
        String packageVersion = "", packageName = getPackageName();
        int versionCode = 0;

        Display display = getWindowManager().getDefaultDisplay();
        // Width and height are the default display's size in pixels, as reported by the deprecated
        // getters.
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        try {
            packageVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ignored) {

        }

        // Each field is followed by a blank line; a 1080 by 1920 screen, for example, ends the
        // report with "Display: 1080x1920" and two separators.
        String body = msg
                + DOUBLE_NEWLINE
                + senderOptions.get(selectedSender) + DOUBLE_NEWLINE
                + "Package: " + packageName + DOUBLE_NEWLINE
                + "Version Code: " + versionCode + DOUBLE_NEWLINE
                + "Version Name: " + packageVersion + DOUBLE_NEWLINE
                + "Local: " + Locale.getDefault().getDisplayLanguage() + DOUBLE_NEWLINE
                + "Android Build: " + Build.VERSION.SDK_INT + DOUBLE_NEWLINE
                + "CPU_ABI: " + Build.CPU_ABI + DOUBLE_NEWLINE
                + "CPU_ABI2: " + Build.CPU_ABI2 + DOUBLE_NEWLINE
                + "Device: " + Build.DEVICE + DOUBLE_NEWLINE
                + "Brand Name: " + Build.BRAND + DOUBLE_NEWLINE
                + "Manufacturer: " + Build.MANUFACTURER + DOUBLE_NEWLINE
                + "Model: " + Build.MODEL + DOUBLE_NEWLINE
                + "Product: " + Build.PRODUCT + DOUBLE_NEWLINE
                + "Display: " + width + "x" + height + DOUBLE_NEWLINE;

        return body;
    }

    /**
     * Performs blocking network I/O on the calling thread, so it must run on a background thread;
     * the response body is only logged and nothing is returned.
     */
    public static void postFeedback(String URL, List nameValuePairs) {

        HttpClient httpClient = new DefaultHttpClient();
        BasicHttpContext localContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(URL);

        try {

            //To pass complete form along with attachment
            MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
            entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            for (int index = 0; index < nameValuePairs.size(); index++) {
                // The name match ignores case, so a "Screenshot" pair is also sent as a file part,
                // with its value taken as a file path.
                if (((NameValuePair) nameValuePairs.get(index)).getName().equalsIgnoreCase("screenshot")) {
                    // If the key equals to "screenshot", we use FileBody to transfer the data
                    entityBuilder.addPart(((NameValuePair) nameValuePairs.get(index)).getName(), new FileBody(new File(((NameValuePair) nameValuePairs.get(index)).getValue())));
                } else {
                    // Normal string data, in UTF-8 so any script arrives as written
                    entityBuilder.addPart(((NameValuePair) nameValuePairs.get(index)).getName(), new StringBody(((NameValuePair) nameValuePairs.get(index)).getValue(), ContentType.create("text/plain", "UTF-8")));
                }
            }

            // The multipart body is built in browser-compatible mode and holds every pair in list
            // order.
            httpPost.setEntity(entityBuilder.build());


            //Making server call
            HttpResponse response = httpClient.execute(httpPost, localContext);

            //Getting server response
            String serverResponse = EntityUtils.toString(response.getEntity());
            Log.i("RESPONCE", serverResponse);

        } catch (IOException e) {
            // IOExceptions are only printed, so the caller cannot tell whether the post succeeded.
            e.printStackTrace();
        }
    }
}
