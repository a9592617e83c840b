/*
 * Lets a user sign in: a button press copies the typed username, password and remember choice into
 * fields. A background task then posts them as a multipart form to the site's login endpoint and
 * parses the reply as JSON. A reply containing "user_username" counts as success: the JSON becomes
 * the application's user profile, the remember choice is written to the "PROFILE" preferences, and
 * the main screen replaces this one. Any other reply, including a failed request, shows an error
 * dialog that must be dismissed. On start, the fields are prefilled when the application's user
 * object has REMEMBER set to YES.
 */
package com.jaldalio.worldgpstracker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    MainApplication application;
    EditText textUsername, textPassword;
    CheckBox checkBoxRemember;
    /**
     * These are copied from the views on the UI thread at click time, so doInBackground can read
     * them without touching widgets.
     */
    String postUsername, postPassword;
    boolean isRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        application = (MainApplication) getApplicationContext();

        textUsername = findViewById(R.id.editTextUserID);
        textPassword = findViewById(R.id.editTextPassword);
        checkBoxRemember = findViewById(R.id.checkBoxRemember);

        Button btnLogin = findViewById(R.id.buttonLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postUsername = textUsername.getText().toString();
                postPassword = textPassword.getText().toString();
                isRemember = checkBoxRemember.isChecked();
                try{
                    // The task takes no parameters; the null argument only fills the varargs
                    // signature and doInBackground never reads it.
                    new GetLoginData().execute((String)null);
                }catch (Exception ex){}
            }
        });

        try {
            // getString throws when REMEMBER is absent, so a missing key skips prefilling through
            // the catch instead of failing.
            if (application.juserObject.getString("REMEMBER").equals("YES")) {
                textUsername.setText(application.juserObject.optString("USERNAME",""));
                textPassword.setText(application.juserObject.optString("PASSWORD",""));
                checkBoxRemember.setChecked(true);
            }
        }catch (Exception ex){}
    }

    /**
     * Runs in order: onPreExecute shows the progress dialog on the UI thread, doInBackground makes
     * the request off it, and onPostExecute dismisses the dialog and acts on the body.
     */
    private class GetLoginData extends AsyncTask<String, Integer, String> {

        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... q) {
            String response = null;
            try {
                OkHttpClient client = new OkHttpClient();
                MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("username",postUsername)
                        .addFormDataPart("password",postPassword);
                Request request = new Request.Builder().url(application.siteUrl+"webservice_login.php").post(formBuilder.build()).build();
                // This is the raw body text; any network or I/O failure leaves response null.
                response = client.newCall(request).execute().body().string();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage(getResources().getString(R.string.title_data_checking));
            dialog.show();
        }

        @Override
        protected void onPostExecute(String response) {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            try{
                Log.d("GetLoginData","response:"+response);
                // A null response becomes an empty object, which lacks "user_username" and so
                // takes the failure branch.
                JSONObject jobj = new JSONObject(response != null ? response : "{}");
                if(jobj.has("user_username")){
                    application.juserProfile = jobj;
                    SharedPreferences SP = getApplicationContext().getSharedPreferences("PROFILE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = SP.edit();
                    editor.putString("USERNAME",postUsername);
                    // When remember is unchecked, any earlier saved password is removed so it is
                    // not prefilled later, and REMEMBER is set to NO to match.
                    if(isRemember){
                        editor.putString("PASSWORD",postPassword);
                        editor.putString("REMEMBER","YES");
                    }else {
                        editor.remove("PASSWORD");
                        editor.putString("REMEMBER","NO");
                    }
                    // commit writes synchronously, so the preferences are stored before the main
                    // screen starts.
                    editor.commit();
                    Intent in = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(in);
                    // Finishing removes the login screen from the back stack, so Back does not
                    // return to it.
                    LoginActivity.this.finish();
                }else {
                    AlertDialog ad = new AlertDialog.Builder(LoginActivity.this).create();
                    ad.setCancelable(false);
                    ad.setTitle(getResources().getString(R.string.title_dialog_error));
                    ad.setMessage(getResources().getString(R.string.title_dialog_loginfail));
                    // The server's "message" replaces the generic failure text only when it is
                    // non-empty; optString returns an empty string for a missing key.
                    if (jobj.optString("message") != null && !jobj.optString("message").equals("")) {
                        ad.setMessage(jobj.optString("message"));
                    }
                    ad.setButton(getResources().getString(R.string.title_dialog_ok),new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
                    ad.show();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
