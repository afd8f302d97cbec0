/*
 * Shows a full-screen game page in a WebView whose address comes from the avGameInit callable
 * cloud function. onCreate sets up the window, toolbar and WebView, shows a progress dialog, then
 * asks getGameUrl for a map with status, game_url and, on error, message. On success the URL is
 * loaded and a new client hides the dialog when the page finishes and closes the screen on lobby
 * navigation. An error status or a failed call hides the dialog, finishes the activity and shows a
 * toast.
 */
package com.cydator.aviator;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.cydator.aviator.common.Common;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AviatorGameView extends AppCompatActivity {
    WebView webview;
    View niceClick;
    ProgressDialog progress;

    private FirebaseFunctions mFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_aviator_game_view);
        progress = Common.progress(this);
		
        // The callable is looked up in this region, so getGameUrl reaches the avGameInit function
        // deployed there.
        mFunctions = FirebaseFunctions.getInstance("asia-south1");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // requireNonNull turns a missing action bar into an immediate exception, and the next line
        // relies on it being present.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        niceClick = findViewById(R.id.hello_nice_click);
        // An empty listener still makes the view clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        niceClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        webview = findViewById(R.id.webview);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        // This plain client keeps navigation inside the WebView until a game URL arrives; it is
        // replaced after a successful call.
        webview.setWebViewClient(new WebViewClient());

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());

        webview.setScrollContainer(false);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE makes every load go to the network rather than a stored copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        // The dialog stays up until onPageFinished or one of the error paths dismisses it.
        if(!isFinishing()) {
            if(progress!=null){
                progress.show();
            }

        }

        getGameUrl().addOnSuccessListener(new OnSuccessListener<Map<String,Object>>() {
            @Override
            public void onSuccess(Map<String,Object> mapResult) {
                String status=(String) mapResult.get("status");
                String url=(String) mapResult.get("game_url");

                // An "error" status closes the screen with the server's message, as a failed call
                // does, and loads no page.
                Log.e("url_check",status);
                if(status.equals("error")){
                    String msg=(String) mapResult.get("message");
                    Log.e("url_check",msg+" ");
                    if(!isFinishing()) {
                        progress.dismiss();
                        finish();
                    }
                    Toast.makeText(AviatorGameView.this,msg,Toast.LENGTH_SHORT).show();
                    return;
                }

                webview.loadUrl(url);

                // The replacement client is installed only once a game URL is known, so its dialog
                // dismissal and lobby check apply to the game page and the pages it leads to.
                webview.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // The page can finish loading after the user has left, so the dialog is
                        // dismissed only while it is showing and the activity is still alive.
                        if(progress!=null && progress.isShowing() && !isFinishing() && !isDestroyed()){
                            progress.dismiss();
                        }
                    }


                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url=request.getUrl().toString();
                        Log.e("url_check",url);

                        // returning to this page ends the game screen
                        if(url.startsWith("https://lobby.example/")){
                            finish();
                            return true;
                        }
                        else{
                            // Returning false lets the WebView load any other address itself.
                            return false;
                        }


                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Errors from the network call and from the cast in getGameUrl both arrive here.
                Log.e("hello_check",e.getMessage());
                if(!isFinishing()) {
                    progress.dismiss();
                    finish();
                }
                Toast.makeText(AviatorGameView.this,"Something wrong. Please try again.",Toast.LENGTH_SHORT).show();
            }
        });

    }


    private Task<Map<String,Object>> getGameUrl(){

        // The function takes no arguments, so an empty map is sent as the payload.
        Map<String, Object> data = new HashMap<>();

        return mFunctions
                .getHttpsCallable("avGameInit")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map<String,Object>>() {
                    @Override
                    public Map<String,Object> then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // getResult rethrows the call's failure and a reply whose data is not a
                        // Map fails this cast; continueWith turns either exception into a failed
                        // task.
                        return (Map<String,Object>)task.getResult().getData();
                    }
                });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();


    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same path as the back button.
        onBackPressed();
        return true;
    }



}
