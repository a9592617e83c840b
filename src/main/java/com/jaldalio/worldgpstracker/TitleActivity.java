/*
 * Shows a title screen, copies the saved login profile from private preferences into the
 * application's shared user object, then waits about three seconds on a background thread before
 * opening the login screen and closing itself.
 */
package com.jaldalio.worldgpstracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.json.JSONObject;

public class TitleActivity extends AppCompatActivity {
    MainApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_title);

        // The cast requires the app's application class to be MainApplication.
        application = (MainApplication)getApplicationContext();

        // This must run after application is assigned, because loadProfile writes to
        // application.juserObject.
        loadProfile();

        // Show the title screen for about three seconds, then open the login screen.
        Thread logoTimer = new Thread(){
            @Override
            public void run() {
                int elapsed = 0;
                try {
                    // Thirty 100 ms sleeps add up to the 3000 ms wait.
                    while(elapsed < 3000){
                        sleep(100);
                        elapsed = elapsed + 100;
                    }
                    try {
                        startActivity(new Intent(TitleActivity.this, LoginActivity.class));
                    }
                    catch(Exception e){}
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // The title screen closes even if the wait is interrupted, whether or not the
                    // login screen opened.
                    TitleActivity.this.finish();
                }
            };
        };
        logoTimer.start();
    }

    private void loadProfile(){
        // Missing keys default to an empty string, so all three fields are always put.
        SharedPreferences sprofile = getApplicationContext().getSharedPreferences("PROFILE", Context.MODE_PRIVATE);
        JSONObject jprofile = new JSONObject();
        try{
            jprofile.put("USERNAME", sprofile.getString("USERNAME", ""));
        } catch(Exception e){
        }
        try{
            jprofile.put("PASSWORD", sprofile.getString("PASSWORD", ""));
        } catch(Exception e){
        }
        try{
            jprofile.put("REMEMBER", sprofile.getString("REMEMBER", ""));
        } catch(Exception e){
        }
        application.juserObject = jprofile;
    }
}
