/*
 * Downloads an app update APK from the link in the current settings and hands it to the system
 * package installer. The download button checks that installs from unknown sources are allowed and
 * that a network is connected, then starts DownloadFilesTask. Its background DownloadFile streams
 * the file into the app's external files directory and posts percent progress to the UI. When the
 * bytes read equal the server's content length, the task marks the download complete and calls
 * installApk, which rejects archives not signed like this app. isDownloadClick blocks a second
 * download and makes back show a popup that can cancel it.
 */
package com.cydator.aviator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.cydator.aviator.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class DownloadUpdate extends AppCompatActivity {
    TextView versionTxt,versionDate,whatsNew,progressTxt,btnTxt;
    LinearProgressIndicator downloadProgress;
    LinearLayout download,downloadLayout;

    DownloadFilesTask downloadFilesTask;

    /**
     * isDownloadClick is true from the start of a download until onPostExecute. isDownloadComplete
     * is set only after a full download and cleared when the file is rejected, and while true it
     * makes the button install instead of download.
     */
    boolean isDownloadClick=false,isDownloadComplete=false;

    /**
     * Filled from the response's content length in DownloadFile and compared with the bytes read
     * in onPostExecute; it stays -1 until a connection succeeds, and getContentLength also gives
     * -1 when the server sends no length.
     */
    long totalDownloadLength=-1;

    ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_update);
        initView();

        versionTxt.setText(Common.currentSetting(this).getVersionName());
        versionDate.setText(Common.currentSetting(this).getUpdateDate());
        whatsNew.setText(Common.currentSetting(this).getUpdateMessage());

        // The progress bar area stays hidden until DownloadFile has opened the connection.
        downloadLayout.setVisibility(View.GONE);
        progress=Common.progress(this);
        download.setOnClickListener(view -> {

            // While a download runs, the button only shows a toast.
            if(!isDownloadClick){
                boolean isAllowedFromUnknownSources;

                // for Android 8.0+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android 8.0 the permission is per app, so the check asks whether this
                    // package may request installs.
                    isAllowedFromUnknownSources = getPackageManager().canRequestPackageInstalls();
                }
                else{
                    try {
                        // Before 8.0 a single global setting governs unknown sources; 1 means
                        // allowed, and a missing setting counts as not allowed.
                        int value = Settings.Secure.getInt(getContentResolver(),
                                Settings.Secure.INSTALL_NON_MARKET_APPS);

                        if (value == 1) {
                            isAllowedFromUnknownSources = true;
                        }
                        else{
                            isAllowedFromUnknownSources = false;
                        }

                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                        isAllowedFromUnknownSources=false;
                    }

                }

                // Only settings are opened here; nothing resumes the flow afterwards, so after
                // granting the user must press the button again.
                if(!isAllowedFromUnknownSources){

                    // for Android 8.0+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent installUnknown = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(installUnknown);
                    }
                    // for versions below Android 8.0
                    else{
                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    }



                }
                else{
                    // already allowed
                    if(isDownloadComplete){

                        // A file already downloaded and verified is installed again without a new
                        // download.
                        installApk();


                    }
                    else{
                        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mData = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                        // a device may lack one of the network types
                        if((mData == null || !(mData.getState() == NetworkInfo.State.CONNECTED)) && (mWifi == null || !(mWifi.getState() == NetworkInfo.State.CONNECTED)) ){

                            Toast.makeText(DownloadUpdate.this,"Please connect internet",Toast.LENGTH_SHORT).show();
                        }
                        else{
                            // The flag is set before the task starts, so a quick second tap sees a
                            // download in progress.
                            isDownloadClick=true;
                            progress.show();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // execute runs DownloadFile on a background thread and
                                        // onPostExecute back on the main thread; no URLs are
                                        // passed because the link comes from the settings.
                                        downloadFilesTask = (DownloadFilesTask) new DownloadFilesTask().execute();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }


                }





            }
            else{
                Toast.makeText(this, "Download in progress. Please wait.", Toast.LENGTH_SHORT).show();

            }


        });
    }




    private void initView() {
        versionTxt=findViewById(R.id.version_code);
        versionDate=findViewById(R.id.version_date);
        whatsNew=findViewById(R.id.whats_new);
        progressTxt=findViewById(R.id.progress_txt);
        downloadProgress=findViewById(R.id.download_progress);
        download=findViewById(R.id.download_now);
        downloadLayout=findViewById(R.id.download_progress_layout);
        btnTxt=findViewById(R.id.btn_txt);
    }

    /**
     * The Integer result is the byte count from DownloadFile cast to int. Progress reaches the
     * screen through runOnUiThread calls in DownloadFile rather than through onProgressUpdate.
     */
    private class DownloadFilesTask extends AsyncTask<URL, Integer, Integer> {
        protected Integer doInBackground(URL... urls) {
            return (int) DownloadFile();
        }

        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Integer result) {
            progress.dismiss();

            // A complete download needs the bytes read to equal the content length: with 3,145,728
            // reported bytes, only a read total of 3,145,728 takes this branch. A short read after
            // an error or a closed screen, or an unknown length of -1, goes to the else branch.
            if (totalDownloadLength==result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadProgress.setProgress(100);
                            btnTxt.setText("Install Now");
                            progressTxt.setText("100%");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Clearing isDownloadClick lets the button work again, and with isDownloadComplete
                // true a later press installs instead of downloading.
                isDownloadComplete=true;
                isDownloadClick=false;
                installApk();

            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadProgress.setProgress(0);
                            btnTxt.setText("Download Now");
                            progressTxt.setText("0%");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Clearing both flags lets the next press start a fresh download, which rewrites
                // the file from its start.
                isDownloadComplete=false;
                isDownloadClick=false;

            }
        }
    }


    /**
     * Runs on the background thread and returns the number of bytes written. Every exception is
     * caught and only logged, so a download stopped part way returns its partial count. The stream
     * and connection are closed in finally on every path.
     */
    public double DownloadFile() {
        double result=0;
        FileOutputStream fos = null;
        HttpURLConnection urlConnection = null;
        try {
            String PATH = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
            File file = new File(PATH);
            // mkdir and createNewFile only make sure the directory and file exist; the
            // FileOutputStream below truncates any earlier download of the same name.
            file.mkdir();
            File outputFile = new File(file, "aviator.apk");
            try {
                outputFile.createNewFile();
            } catch (IOException e) {
                Log.d("data_ludo", e.getMessage().toString());
            }
            String fileUrl = Common.currentSetting(this).getUpdateLink();
            fos = new FileOutputStream(outputFile);
            URL url = new URL(fileUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();
            // The length is stored before any bytes are read so onPostExecute can compare it with
            // the total.
            totalDownloadLength=urlConnection.getContentLength();
            int len1 = 0;
            byte[] buffer = new byte[1024];


            // The indeterminate dialog goes away once the connection is open, and the percent bar
            // shown next takes over.
            if(!isFinishing()) {
                if(progress!=null){
                    progress.dismiss();
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadLayout.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e) {
                        Log.d("hmm_check",e.getMessage());
                    }
                }
            });

            // A closed screen (Update in the back popup) stops the download after the current read.
            while (!isFinishing() && (len1 = is.read(buffer)) > 0) {
                result += len1;
                // Percent of the reported length: after 1,572,864 of 3,145,728 bytes, total is
                // 50.0 and the bar shows 50. A fresh final local each pass lets the posted
                // Runnable capture it.
                double total = (100 * result) / urlConnection.getContentLength();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            progressTxt.setText((int)total+"%");
                            downloadProgress.setProgress((int)total);

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Only the first len1 bytes of the buffer are filled by each read, so only those
                // are written.
                fos.write(buffer, 0, len1);
            }




        } catch (Exception e) {
            e.printStackTrace();


        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
        return result;

    }


    /**
     * Shown by back while a download runs. Cancel only closes the popup and the download
     * continues. Update cancels the task, so onPostExecute is not called for it, and finishes the
     * activity.
     */
    public void popupDisplay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadUpdate.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.download_update_complete_dailog, null);
        builder.setView(dialogView);
        TextView messageText = dialogView.findViewById(R.id.message);
        ImageView cancelButton= dialogView.findViewById(R.id.cancel);
        CardView updateButton= dialogView.findViewById(R.id.update);

        final AlertDialog alertDialog = builder.create();
        // Not cancelable, so back or an outside tap cannot dismiss it; only its two buttons close
        // it.
        alertDialog.setCancelable(false);
        // The dialog is 80% of the screen width, e.g. 864 px on a 1080 px wide display.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.80);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFilesTask.cancel(true);
                finish();
            }
        });


        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void installApk_old() {
        try {
            String PATH = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
            File toInstall = new File(PATH+"/aviator.apk");
            if (!isSignedLikeThisApp(toInstall)) {
                rejectDownloadedApk(toInstall);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", toInstall);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                this.grantUriPermission(getApplicationContext().getPackageName() + ".provider", contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.d("install_problem",e.getMessage());
            }

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("install_problem",e.getMessage());
        }
    }

    /**
     * Verifies the downloaded file, then opens it through a content URI from the FileProvider
     * registered under this package name plus .provider, with read permission granted to the
     * receiving app. getUriForFile throws when no provider covers the path, and the catch only
     * logs it.
     */
    private void installApk() {
        try {
            String PATH = Objects.requireNonNull(getExternalFilesDir(null)).getAbsolutePath();
            File apkFile = new File(PATH, "aviator.apk");
            if (!isSignedLikeThisApp(apkFile)) {
                rejectDownloadedApk(apkFile);
                return;
            }
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", apkFile);


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // if package installer exist
            String installer = "com.android.packageinstaller";
            // The Google installer is tried before the AOSP one; setting the package keeps the
            // intent from going to any other app that handles APKs.
            if (isPackageInstalled("com.google.android.packageinstaller")) {
                installer = "com.google.android.packageinstaller";
            } else if (isPackageInstalled("com.android.packageinstaller")) {
                installer = "com.android.packageinstaller";
            } else {
                installer = null; // let the system resolve the intent
            }

            // With no known installer, the intent stays implicit and the system picks a handler.
            if (installer != null) {
                intent.setPackage(installer);
            }

            startActivity(intent);

        } catch (Exception e) {
            Log.e("install_problem", "Install failed: " + e.getMessage(), e);
        }
    }

    // Checks that the downloaded archive carries the same signing certificates as this app
    private boolean isSignedLikeThisApp(File apk) {
        // Both signature arrays become sets, so order and repeats do not matter, and the check
        // passes only when they hold exactly the same certificates. An unreadable archive, an
        // empty signature list or any exception returns false.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (Exception e) {
            Log.e("install_problem", "Signature check failed: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Deleting the file and clearing isDownloadComplete makes the next press download again rather
     * than retry the rejected file. The button and percent text return to their starting state. It
     * touches views, so it must run on the main thread, as both callers of installApk do.
     */
    private void rejectDownloadedApk(File apk) {
        apk.delete();
        isDownloadComplete = false;
        downloadProgress.setProgress(0);
        btnTxt.setText("Download Now");
        progressTxt.setText("0%");
        Toast.makeText(this, "Update could not be verified. Please try again.", Toast.LENGTH_SHORT).show();
    }

    // Helper method to check if package is installed
    private boolean isPackageInstalled(String packageName) {
        // Looking up package info with no flags serves only as an existence test;
        // NameNotFoundException means the package is absent.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        // While a download runs, back shows the popup instead of leaving, so leaving goes through
        // its Update button, which cancels the task first.
        if(isDownloadClick){

            popupDisplay();
        }
        else {
            super.onBackPressed();

        }


    }
}
