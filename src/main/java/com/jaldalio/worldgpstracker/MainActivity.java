/*
 * Shows a live map of tracked devices that refreshes every ten seconds. On create, one request
 * fetches the user's object list to fill the spinner and then starts a tracker poll, and a timer
 * repeats that poll. Each poll reply moves or adds one marker per device name and updates the info
 * panel and the camera. The spinner, marker taps and the view-all button all steer the camera
 * through shared state: selectedMarker indexes arrMarker, and isZoom chooses between fitting all
 * markers and following the selection. After each poll, the selected marker's position is sent to
 * a geocoding service whose reply fills the address text.
 */
package com.jaldalio.worldgpstracker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener {

    private GoogleMap googleMap;
    GoogleApiClient googleApiClient;
    CameraPosition cameraPosition;

    Spinner spinnerImei;
    Button btnLogout, btnViewAll;
    ArrayAdapter<String> dataAdapter;
    /**
     * Maps a spinner position to an object_id. Position 0 is the "ALL" entry and position i+1
     * holds the i-th object, so the keys line up index for index with spinnerArray.
     */
    HashMap<Integer, String> spinnerMap;
    TextView textName, textSpeed, textAddress, textGas;

    /**
     * Holds the latest tracker reply, with one entry per device carrying id, lat, lng and optional
     * speed and oil.
     */
    JSONArray jarrTracking; String postUsername;
    /**
     * Holds the object list from the first request; its object_id and object_number fields name
     * the devices that tracker entries refer to.
     */
    JSONArray jarrGPS;
    List arrImei;
    String[] spinnerArray;

    BitmapDescriptor pinGPS;
    /**
     * Holds one marker per device, which later polls find again by its title, the device name.
     */
    List<Marker> arrMarker;
    Timer loadStatusTimer;
    /**
     * Set after every poll. While it is null the follow camera uses the default animation;
     * afterwards it uses a 2000 ms one.
     */
    Location lastLocation;
    MainApplication application;
    /**
     * isFirstLoad keeps the spinner listener inert until the object list has filled the spinner.
     */
    String selectedObject; boolean isFirstLoad;
    /**
     * When isZoom is true, each poll fits all markers in view; when it is false, the camera
     * follows the marker at selectedMarker, an index into arrMarker.
     */
    boolean isZoom; int selectedMarker;
    boolean running = false;
    /**
     * Created with the activity on the main thread, so anything posted to it runs there.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadStatusTimer = new Timer();
        isFirstLoad = true;

        application = (MainApplication) getApplicationContext();
        arrMarker = new ArrayList<Marker>();
        isZoom = true;
        pinGPS = BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_gps);

        textName = findViewById(R.id.textName);
        textSpeed = findViewById(R.id.textSpeed);
        textGas = findViewById(R.id.textGas);
        textAddress = findViewById(R.id.textAddress);

        spinnerImei = findViewById(R.id.spinner);
        // Until the object list arrives, the spinner holds only the "ALL" entry at position 0.
        spinnerArray = new String[1];
        spinnerArray[0] = "ทั้งหมด";
        spinnerMap = new HashMap<Integer, String>();
        spinnerMap.put(0, "ALL");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerImei.setAdapter(adapter);
        spinnerImei.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores selection events fired while the spinner is still being set up.
                if(!isFirstLoad) {
                    selectedObject = spinnerMap.get(spinnerImei.getSelectedItemPosition());
                    if (!selectedObject.equals("ALL")) {
                        for(int i=0; i<arrMarker.size(); i++) {
                            // Markers are matched by title against the chosen label, so a device
                            // with no marker yet is not found and the camera stays where it is.
                            if(arrMarker.get(i).getTitle().equals(spinnerArray[position])) {
                                selectedMarker = i;
                                arrMarker.get(i).showInfoWindow();
                                isZoom = false;
                                // isZoom is cleared first because viewCameraMap only moves the
                                // camera when it is false.
                                viewCameraMap();
                                break;
                            }

                        }
                    } else {
                        isZoom = true;
                        // Switches to fit-all mode so that later polls keep every marker framed.
                        viewAll();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMapParam) {
                googleMap = googleMapParam;
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // From Android M on, location needs a runtime grant; without it no client is built
                // and the my-location layer and marker listener stay off. Below M the grant comes
                // at install time.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        buildGoogleApiClient();
                        // Show the current location in Google Map
                        googleMap.setMyLocationEnabled(true);
                        googleMap.setOnMarkerClickListener(MainActivity.this);
                    }
                } else {
                    buildGoogleApiClient();
                    googleMap.setMyLocationEnabled(true);
                    googleMap.setOnMarkerClickListener(MainActivity.this);
                }
            }
        });

        btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only the positive button logs out, and the negative
                // one just closes the dialog.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("ยืนยันการออกจากระบบ")
                        .setMessage("คุณต้องการออกจากระบบ ?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stops the polling before leaving, so no further requests run for
                                // the logged-out user.
                                loadStatusTimer.cancel();
                                Intent in = new Intent(getApplicationContext(),LoginActivity.class);
                                startActivity(in);
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        btnViewAll = findViewById(R.id.btnViewAll);
        btnViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewAll();
            }
        });

        // Replaces the timer made above. The task starts at once and repeats every 10000 ms.
        loadStatusTimer.cancel();
        loadStatusTimer = new Timer();
        loadStatusTimer.schedule(new TimerTask() {
            public void run() {
                // The timer thread posts to the main-thread handler because an AsyncTask must be
                // started from the UI thread.
                handler.post(new Runnable() {
                    public void run() {
                        new GetJSONGPSData().execute();
                    }
                });
            }
        }, 0, 10000);//10 วิ

        try {
            // Fetches the object list; when it completes, it starts another poll right away.
            new GetJSONGPSObject().execute((String) null);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        loadStatusTimer.cancel();
        // The client is null when it was never built, as happens when the location grant is
        // missing.
        if (googleApiClient != null) googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Connects asynchronously; the callbacks below receive the outcome and do nothing with it.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Finds the tapped marker's index, then selects the spinner entry with the same label. That
     * selection runs the spinner listener, which switches to follow mode and centres on the
     * marker.
     */
    public boolean onMarkerClick(Marker marker) {
        for(int i=0; i<arrMarker.size(); i++) {
            if(arrMarker.get(i).equals(marker)) {
                selectedMarker = i;
                for(int j=0; j<spinnerArray.length; j++) {
                    if(arrMarker.get(i).getTitle().equals(spinnerArray[j])) {
                        spinnerImei.setSelection(j);
                        break;
                    }
                }
                break;
            }
        }
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Follow mode is also set here, so the next poll keeps the tapped marker
                    // centred.
                    if (selectedMarker > -1) {
                        isZoom = false;
                    }
                }
            });
        } catch (Exception ex) { }
        // Returning false lets the map run its default handling of the tap, showing the info
        // window and moving the camera.
        return false;
    }

    /**
     * Frames every marker inside their bounding box.
     */
    private void viewAll() {
        try {
            // The sentinels lie outside every valid coordinate, so the first marker replaces all
            // four. Example: markers at (13.7, 100.5) and (13.8, 100.4) give maxima 13.8/100.5 and
            // minima 13.7/100.4, which become the two corners of the bounds below.
            double maxlat, minlat, maxlng, minlng; maxlat = -999; minlat = 999; maxlng = -999; minlng = 999;
            for (int j = 0; j < arrMarker.size(); j++) {
                LatLng ll = arrMarker.get(j).getPosition();
                if (ll.latitude > maxlat) maxlat = ll.latitude;
                if (ll.latitude < minlat) minlat = ll.latitude;
                if (ll.longitude > maxlng) maxlng = ll.longitude;
                if (ll.longitude < minlng) minlng = ll.longitude;
                Log.d("", minlat + " " + maxlat + ", " + minlng + " " + maxlng);
            }
            if (arrMarker.size() > 1) {
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(new LatLng(maxlat, maxlng))
                        .include(new LatLng(minlat, minlng))
                        .build();
                // 120 is the padding in pixels kept around the bounds.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
            } else {
                // A single marker has no box to fit, so it becomes the selection and the camera
                // moves onto it at the current zoom. With no markers the get throws, and the catch
                // prints the error.
                selectedMarker = 0;
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(arrMarker.get(selectedMarker).getPosition(), googleMap.getCameraPosition().zoom));
            }
            isZoom = true;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Centres on the selected marker while keeping the current zoom, and only in follow mode.
     */
    private void viewCameraMap() {
        if(!isZoom && (selectedMarker>-1)) {
            if (lastLocation == null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(arrMarker.get(selectedMarker).getPosition(), googleMap.getCameraPosition().zoom));
            } else {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(arrMarker.get(selectedMarker).getPosition())
                        .zoom(googleMap.getCameraPosition().zoom).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
            }
        }
    }

    /** The logged-in user's name and password, as the posted form of the tracking service's calls. */
    private MultipartBody credentialsForm() throws JSONException {
        // getString throws JSONException when the profile lacks either key. The callers'
        // doInBackground catches it and returns null.
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", application.juserProfile.getString("user_username"))
                .addFormDataPart("password", application.juserProfile.getString("user_password")).build();
    }

    /**
     * Fetches the address near a point from the given URL and writes it, together with the
     * distance the service reports, into textAddress.
     */
    private class GetJSONGPSAddress extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;
        protected String doInBackground(String... urls) {
            String responseText = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urls[0]).build();
                Response response = client.newCall(request).execute();
                // On any failure, the exception is printed and null is passed to onPostExecute.
                responseText = response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseText;
        }
        protected void onProgressUpdate(Integer... progress) {
        }
        protected void onPreExecute() {
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Loading...");
        }
        protected void onPostExecute(String response) {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // A reply that is not a JSON object fails here, is caught below, and leaves
                // textAddress unchanged.
                JSONObject jsonObj = new JSONObject(response);
                if(jsonObj != null) {
                    String address = jsonObj.getString("houseNO")
                            + " " + jsonObj.getString("nameTH")
                            + " " + jsonObj.getString("roadTH")
                            + " " + jsonObj.getString("tambonTH")
                            + " " + jsonObj.getString("amphurTH")
                            + " " + jsonObj.getString("provinceTH");
                    // Formats with grouping and two decimals, so a distance of 1234.5 shows as
                    // 1,234.50.
                    NumberFormat formatter = new DecimalFormat("#,###.00");
                    String distance = " (ระยะห่าง " + formatter.format(jsonObj.getDouble("distance")) + " เมตร)";
                    textAddress.setText(address + distance);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("doInBackground", ex.getMessage());
            }
        }
    }

    /**
     * Posts the user's credentials to the tracker service and draws the returned positions.
     * GetJSONGPSObject runs it once, and the timer runs it after that.
     */
    private class GetJSONGPSData extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;
        protected String doInBackground(String... urls) {
            String responseText = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(application.siteUrl + "webservice_getTracker.php")
                        .post(credentialsForm())
                        .build();
                Response response = client.newCall(request).execute();
                responseText = response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseText;
        }
        protected void onProgressUpdate(Integer... progress) {
        }
        protected void onPreExecute() {
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Loading...");
        }
        protected void onPostExecute(String response) {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                    // Replaced wholesale on every poll.
                    jarrTracking = new JSONArray(response);
                if(jarrTracking != null) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Bounds are gathered from this reply rather than from arrMarker,
                                // so only devices present in this poll are framed.
                                double maxlat, minlat, maxlng, minlng; maxlat = -999; minlat = 999; maxlng = -999; minlng = 999;
                                try {
                                    for (int i = 0; i < jarrTracking.length(); i++) {
                                        JSONObject jsonObj = jarrTracking.getJSONObject(i);
                                        String dv_name = "";
                                        // Look up the device name; the object list may not be loaded yet
                                        for(int j=0; ; j++) {
                                            try {
                                                if (j >= jarrGPS.length()) {
                                                    break;
                                                }
                                                JSONObject jGPS = jarrGPS.getJSONObject(j);
                                                if (jsonObj.getString("id").equals(jGPS.getString("object_id"))) {
                                                    dv_name = jGPS.getString("object_number");
                                                    break;
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                break;
                                            }
                                        }
                                        // lat and lng arrive as strings. A non-numeric one throws
                                        // and ends this pass over the reply, keeping the markers
                                        // already updated.
                                        double latitude = Double.parseDouble(jsonObj.getString("lat"));
                                        double longitude = Double.parseDouble(jsonObj.getString("lng"));
                                        if (latitude > maxlat) maxlat = latitude;
                                        if (latitude < minlat) minlat = latitude;
                                        if (longitude > maxlng) maxlng = longitude;
                                        if (longitude < minlng) minlng = longitude;
                                        Log.d("", "ll lat,lng: " + latitude + "," + longitude);
                                        // A missing speed or oil value shows as "-".
                                        String speed = jsonObj.optString("speed", "-");
                                        String oil = jsonObj.optString("oil", "-");
                                        Marker marker = null;
                                        // Reuses the marker whose title is this device name, so
                                        // repeated polls move markers instead of stacking new
                                        // ones.
                                        for(int j=0; j<arrMarker.size(); j++) {
                                            if(arrMarker.get(j).getTitle().equals(dv_name)) {
                                                marker = arrMarker.get(j);
                                                break;
                                            }
                                        }

                                        if (marker == null) {
                                            MarkerOptions markerOption = new MarkerOptions().position(new LatLng(latitude, longitude))
                                                    .title(dv_name)
                                                    .icon(pinGPS);
                                            marker = googleMap.addMarker(markerOption);
                                            arrMarker.add(marker);
                                        } else {
                                            marker.setPosition(new LatLng(latitude, longitude));
                                        }

                                        // The info panel only shows the selected device.
                                        if(selectedMarker>-1 && arrMarker.get(selectedMarker).getTitle().equals(dv_name)) {
                                            textName.setText(dv_name);
                                            textSpeed.setText(speed);
                                            textGas.setText(oil);
                                        }
                                    }
                                    // Records the selected marker's position. After the first poll
                                    // lastLocation is non-null, so later follow moves use the 2000
                                    // ms animation.
                                    Location currentLocation = new Location("End Point");
                                    if(selectedMarker>-1) {
                                        currentLocation.setLatitude(arrMarker.get(selectedMarker).getPosition().latitude);
                                        currentLocation.setLongitude(arrMarker.get(selectedMarker).getPosition().longitude);
                                    }
                                    // Applies on every poll the same camera rules as viewAll and
                                    // viewCameraMap.
                                    if(isZoom) {
                                        if(arrMarker.size()>1) {
                                            LatLngBounds bounds = new LatLngBounds.Builder()
                                                    .include(new LatLng(maxlat, maxlng))
                                                    .include(new LatLng(minlat, minlng))
                                                    .build();
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
                                        } else {
                                            selectedMarker = 0;
                                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(arrMarker.get(selectedMarker).getPosition(), googleMap.getCameraPosition().zoom));
                                        }
                                    } else if(selectedMarker > -1) {
                                        if (lastLocation == null) {
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(arrMarker.get(selectedMarker).getPosition(), googleMap.getCameraPosition().zoom));
                                        } else {
                                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(arrMarker.get(selectedMarker).getPosition())
                                                .zoom(googleMap.getCameraPosition().zoom).build();
                                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
                                        }
                                    }
                                    lastLocation = currentLocation;
                                } catch (JSONException jex) {
                                    jex.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Runs even when the parse above failed, so the address of the
                                // current selection is still refreshed.
                                if(selectedMarker>-1) {
                                    try {
                                        // The query sends the marker's coordinates as lat and lon.
                                        new GetJSONGPSAddress().execute(application.geoUrl + "address?lat=" + arrMarker.get(selectedMarker).getPosition().latitude + "&lon=" + arrMarker.get(selectedMarker).getPosition().longitude);
                                    } catch (Exception ex) { }
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("doInBackground", ex.getMessage());
            }
        }
    }

    /**
     * Fetches the user's object list, rebuilds the spinner from it and then starts a tracker poll.
     */
    private class GetJSONGPSObject extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;
        protected String doInBackground(String... urls) {
            String responseText = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(application.siteUrl + "webservice_getObject.php")
                        .post(credentialsForm())
                        .build();
                Response response = client.newCall(request).execute();
                responseText = response.body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return responseText;
        }
        protected void onProgressUpdate(Integer... progress) {
        }
        protected void onPreExecute() {
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Loading...");
        }
        protected void onPostExecute(String response) {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // arrImei collects the same labels as spinnerArray.
                arrImei = new ArrayList<String>();
                arrImei.add("ทั้งหมด");
                jarrGPS = new JSONArray(response);
                if(jarrGPS == null) {
                    return;
                }
                for(int i=0; i<jarrGPS.length(); i++) {
                    JSONObject jobj = jarrGPS.getJSONObject(i);
                    arrImei.add(jobj.getString("object_number"));
                }
                // Allocates one slot per object plus the "ALL" entry; with three objects, the
                // array holds four labels and spinnerMap keys 0 to 3.
                spinnerArray = new String[jarrGPS.length()+1];
                spinnerArray[0] = "ทั้งหมด";
                spinnerMap = new HashMap<Integer, String>();
                spinnerMap.put(0, "ALL");
                for(int i=0; i<jarrGPS.length(); i++) {
                    JSONObject jobj = jarrGPS.getJSONObject(i);
                    spinnerMap.put(i+1, jobj.getString("object_id"));
                    spinnerArray[i+1] = jobj.getString("object_number");
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this,android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerImei.setAdapter(adapter);
                selectedObject = "ALL";
                // From here on, spinner selections take effect.
                isFirstLoad = false;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("doInBackground", ex.getMessage());
                // On failure the spinner keeps its previous entries and no extra poll starts,
                // though the timer keeps polling.
                return;
            }
            try {
                // Polls at once so markers appear without waiting for the next timer tick, now
                // that device names are known.
                new GetJSONGPSData().execute((String) null);
            } catch (Exception ex) {
            }
        }
    }
}
