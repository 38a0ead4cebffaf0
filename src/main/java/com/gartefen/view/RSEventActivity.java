/*
 * Shows one event passed in the launching intent as the parcelable extra "event": its blurred
 * cover image, title, time, description, check-in state, buy button, external link and a map pin.
 * onCreate wires up the views and callbacks, then posts processEvent to run 50 ms later.
 * processEvent fills the views. When the event carries no location, it asks GarteFenAPI for the
 * full event, and onEventDetailCallback swaps that record in and shows the map. onMapReady places
 * the pin and, once fine-location permission is granted, turns on the my-location layer, which
 * also lets getDirections open navigation. Check-in is a round trip: eventCheckin opens the QR
 * scanner, onResume sends any code the application object holds, and completeCheckin updates the
 * row and sends the local "update_events" broadcast.
 */
package com.gartefen.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gartefen.R;
import com.gartefen.api.RSBitmapCache;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseEvent;
import com.gartefen.api.response.RSResponseEventI;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RSEventActivity extends RSBaseActivity implements OnMapReadyCallback, RSResponseImageI, RSResponseEventI, RSResponseStoreI {

    public float radius = 0.3f;
    public float downSampling = 3.0f;

    private RSResponseEvent callbackEvent;
    private FrameLayout map_container, eventCheckinContainer;
    private TextView eventCheckinTitle;
    private RSResponseStore callback;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /**
     * Boxed flag set to true only in setMyLocationEnabled; getDirections reads it to decide
     * whether to launch navigation.
     */
    private Boolean storeLocationEnabled;
    private RSResponseImage callbackImage;
    private RSNetworkImageView eventImage;
    private TextView eventTitle, eventDate;
    /**
     * Starts as the record from the launching intent. onEventDetailCallback replaces it with the
     * full record, and completeCheckin marks it as checked in.
     */
    private RSEvent event;
    private ProgressBar eventLoadingBar;

    private FrameLayout buyButtonContainer;
    private Button buyButton;
    private ScrollView scroll_view;

    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set View
        this.setContentView(R.layout.rs_activity_event);

        Intent intent = getIntent();
        // Every later method reads fields of this object, so the activity expects the launcher to
        // put an RSEvent under "event".
        event = (RSEvent) intent.getParcelableExtra("event");

        // Callback for store and check-in responses
        callback = new RSResponseStore(this);

        setupToolbar("Local Event");

        // Callbacks for image and event detail responses
        callbackImage = new RSResponseImage(this);
        callbackEvent = new RSResponseEvent(this);

        eventLoadingBar = (ProgressBar) findViewById(R.id.eventLoadingBar);
        // Tints both drawables white. If either call throws, the exception is ignored and the bar
        // is still shown, untinted or half-tinted.
        try {
            eventLoadingBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
            eventLoadingBar.getProgressDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {}
        eventLoadingBar.setVisibility(View.VISIBLE);


        // A check-in handed over by the launcher only produces a toast: success style when it
        // earned a new reward, warning style otherwise.
        RSCheckin checkin = (RSCheckin) intent.getParcelableExtra("checkin");
        if (checkin != null) {
            if (checkin.hasNewReward) RSApplication.getInstance().toastSuccess(this, checkin.answerMessage);
            else RSApplication.getInstance().toastWarning(this, checkin.answerMessage);
        }

        eventCheckinContainer = (FrameLayout) findViewById(R.id.event_checkin_container);
        eventCheckinTitle = (TextView) findViewById(R.id.event_checkin_title);

        RSBitmapCache imageCache = new RSBitmapCache();
        // Uses the API's shared Volley request queue, with an RSBitmapCache created for this
        // activity to hold decoded images.
        imageLoader = new ImageLoader(GarteFenAPI.getInstance().getRequestQueue(), imageCache);

        eventImage = (RSNetworkImageView) findViewById(R.id.eventImage);
        eventImage.setRadius(0);

        // A Handler created here posts to the current (main) thread. Filling the views therefore
        // runs after onCreate returns, about 50 ms later.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                processEvent();
            }
        }, 50);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void processEvent() {
        // Load the Event Image
        eventImage.setImageUrl(event.eventImageURL, imageLoader, "cover", this.callbackImage);

        eventTitle = (TextView) findViewById(R.id.eventTitle);
        eventTitle.setText(event.eventTitle);
        eventDate = (TextView) findViewById(R.id.eventDate);
        eventDate.setText(event.eventTime);

        TextView eventDescription = (TextView)findViewById(R.id.eventDescription);
        eventDescription.setText(event.eventDescription);

        // More Text
        if (event.eventDescription != null && event.eventDescription.length() > 120) {
            // A description longer than 120 characters becomes tappable and opens
            // RSMoreTextActivity with the title and the full text. Shorter or null descriptions
            // are not tappable.
            eventDescription.setClickable(true);
            eventDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), RSMoreTextActivity.class);
                    intent.putExtra("moreTitle", event.eventTitle);
                    intent.putExtra("moreDescription", event.eventDescription);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
                }
            });
        }

        // The check-in row is hidden when the event has no check-in. Otherwise its title is bold
        // when this user has already checked in and normal when not.
        if (event.eventSupportsCheckin) {
            eventCheckinContainer.setVisibility(View.VISIBLE);
            eventCheckinTitle.setText(event.eventCheckinMessage);
            if (event.eventCheckinByUser) eventCheckinTitle.setTypeface(null, Typeface.BOLD);
            else eventCheckinTitle.setTypeface(null, Typeface.NORMAL);
        } else eventCheckinContainer.setVisibility(View.GONE);

        FrameLayout external_link_container = (FrameLayout) findViewById(R.id.external_link_container);
        // The link row is shown only when there is a non-empty link for openInBrowser to parse.
        if (event.eventExternalLink == null || event.eventExternalLink.isEmpty()) {
            external_link_container.setVisibility(View.GONE);
        } else {
            external_link_container.setVisibility(View.VISIBLE);
        }

        // Set the buy button
        GradientDrawable submitButtonPrimary = new GradientDrawable();
        // Outline-only rounded rectangle: no fill color is set, only a 2 px stroke in the primary
        // color, and the button text uses the same color.
        submitButtonPrimary.setCornerRadius(4.0f);
        submitButtonPrimary.setStroke(2, RSApplication.getPrimaryColorStd());

        buyButton = (Button) findViewById(R.id.buyButton);
        buyButtonContainer = (FrameLayout) findViewById(R.id.buyButtonContainer);
        ViewCompat.setElevation(buyButtonContainer, 24f);

        // setBackground exists only from API 16 (Jelly Bean), so older devices use the older
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            buyButton.setBackgroundDrawable(submitButtonPrimary);
        } else {
            buyButton.setBackground(submitButtonPrimary);
        }
        buyButton.setTextColor(RSApplication.getPrimaryColorStd());
        // Buy button visibility follows eventIsFree. It is recomputed in onEventDetailCallback
        // because the full record may differ.
        isEventPaid();

        // Setup the Google Maps interface
        map_container = (FrameLayout) findViewById(R.id.map_container);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);

        // An event with no location string is treated as partial. The map stays hidden, the
        // loading bar stays up and the full record is fetched. With a location, the map loads at
        // once and the bar is hidden.
        if (event.eventLocation == null || event.eventLocation.isEmpty()) {
            map_container.setVisibility(View.GONE);
            GarteFenAPI.getInstance().getFullEvent(event.eventId, event.eventSource, callbackEvent);
            eventLoadingBar.setVisibility(View.VISIBLE);
        } else {
            map_container.setVisibility(View.VISIBLE);
            mapFragment.getMapAsync(this);

            eventLoadingBar.setVisibility(View.GONE);
        }

    }

    /**
     * Reads the current event field, so after onEventDetailCallback it reflects the full record.
     * The buy container is shown only when eventIsFree is false.
     */
    public void isEventPaid() {
        if (event.eventIsFree) {
            buyButtonContainer.setVisibility(View.GONE);
        } else {
            buyButtonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same map setup as the located branch of processEvent, run after the full event arrives. If
     * the full record still has no location, the map stays hidden.
     */
    public void completeLocationLoad() {
        // Setup the Google Maps interface
        if (event.eventLocation != null && !event.eventLocation.isEmpty()) {
            map_container.setVisibility(View.VISIBLE);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Only "cover" images are processed. The bitmap is blurred in place with RenderScript and
     * displayed, then its dominant Palette swatch sets the title and date color.
     */
    @Override
    public void completImageLoad(Bitmap bitmapImage, String tag) {
        if (tag.equalsIgnoreCase("cover")) {
            RenderScript rs = RenderScript.create(RSApplication.getInstance().getContext());

            // The output allocation takes the input's type, so copyTo can write the blurred pixels
            // back into the same bitmap. U8_4 is the four-bytes-per-pixel element that ARGB_8888
            // bitmaps use, and 25 is the largest radius ScriptIntrinsicBlur accepts.
            Allocation input = Allocation.createFromBitmap(
                    rs,
                    bitmapImage,
                    Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT
            );

            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(25);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmapImage);
            // A new RenderScript context is created for every cover, so each native object is
            // destroyed straight after use.
            input.destroy();
            output.destroy();
            script.destroy();
            rs.destroy();

            eventImage.setImageBitmap(bitmapImage);

            try {
                Palette p = Palette.from(bitmapImage).generate();
                Palette.Swatch swatch = p.getDominantSwatch();

                // Swatch text colors can carry partial alpha. OR-ing in 0xff000000 forces full
                // opacity, so 0xB3FFFFFF becomes 0xFFFFFFFF.
                int textColor = swatch.getTitleTextColor() | 0xff000000;
                eventTitle.setTextColor(textColor);
                eventDate.setTextColor(textColor);
            } catch (NullPointerException e) {
                eventTitle.setTextColor(0xffffffff);
                eventDate.setTextColor(0xffffffff);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // addMark and setMyLocationEnabled both use this reference, so neither can run usefully
        // before this callback.
        googleMap = map;
        googleMap.setBuildingsEnabled(true);
        googleMap.setTrafficEnabled(true);

        // Load the address into the map
        addMark(Double.parseDouble(event.eventLocationLatitude), Double.parseDouble(event.eventLocationLongitude));
        // When permission is missing, checkPermissions requests it and returns false. The layer is
        // then enabled later, from onRequestPermissionsResult, if the user grants it.
        if (checkPermissions()) {
            setMyLocationEnabled();
        }
    }

    /**
     * Returns true only when ACCESS_FINE_LOCATION is already granted. Otherwise it starts the
     * permission request as a side effect.
     */
    private boolean checkPermissions() {
        int permissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermissions();

        }
        return false;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                },
                REQUEST_FINE_LOCATION);

    }

    /**
     * Request code that matches the permission request to its result in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_FINE_LOCATION = 11;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Fine Location
            case REQUEST_FINE_LOCATION:
                // An interrupted request delivers an empty array. Only an explicit grant of the
                // single requested permission enables the layer.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setMyLocationEnabled();
                }
                break;
        }
    }

    /**
     * Needs googleMap to be set and the permission granted, since GoogleMap.setMyLocationEnabled
     * throws SecurityException without it. Also reveals the directions row and sets the flag
     * getDirections checks.
     */
    private void setMyLocationEnabled() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.setMyLocationEnabled(true);
        storeLocationEnabled = true;
        FrameLayout directions_container = (FrameLayout) findViewById(R.id.directions_container);
        directions_container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEventsCallback(RSHighlightStackedView events) {

    }

    /**
     * Reruns only the steps that depend on the full record: the map and the buy button. Title,
     * description and check-in views keep the values from the first record.
     */
    @Override
    public void onEventDetailCallback(RSEvent returnEvent) {
        event = returnEvent;
        completeLocationLoad();
        isEventPaid();
        eventLoadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onAPIErrorCallback(String error) {
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStoreCallback(ArrayList<RSStore> store) {

    }

    @Override
    public void onStoreDetailCallback(RSStore store) {

    }

    @Override
    public void onStoreExpandedDetailCallback(RSStoreExpanded store) {
        return;
    }

    @Override
    public void optInSuccess() {

    }

    @Override
    public void optOutSuccess() {

    }

    /**
     * Marker title is the event location title. The camera jumps straight to the pin at zoom 16,
     * without animation.
     */
    public void addMark(Double latitude, Double longitude) {
        LatLng location = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title(event.eventLocationTitle));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
    }

    /**
     * Takes a View, as a layout click handler does. An event already checked in only shows a
     * toast; otherwise the scanner opens and its code is picked up in onResume.
     */
    public void eventCheckin(View view) {
        if (event.eventCheckinByUser) {
            Toast.makeText(RSApplication.getInstance(), "Already Checked In - Thanks!", Toast.LENGTH_SHORT).show();
        } else {
            // Open Camera Scanner
            Intent intent = new Intent(this, RSQRCodeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scanner returns its code through the application object. It is sent as a check-in
        // for this event, then cleared on every resume so a code is sent at most once.
        String currentQRCode = RSApplication.getInstance().getQRCode();
        if (currentQRCode != null)
            GarteFenAPI.getInstance().checkinToEvent(event.eventId, currentQRCode, callback);
        RSApplication.getInstance().setQRCode(null);
    }

    /**
     * Only a check-in that earned a new reward changes anything. The title turns bold with the
     * answer message, and the event is marked checked in so eventCheckin stops reopening the
     * scanner.
     */
    @Override
    public void completeCheckin(RSCheckin checkin) {
        if (checkin.hasNewReward) {
            eventCheckinTitle.setTypeface(null, Typeface.BOLD);
            event.eventCheckinByUser = true;
            eventCheckinTitle.setText(checkin.answerMessage);
            Toast.makeText(RSApplication.getInstance(), checkin.answerMessage, Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(new Intent("update_events"));
        }
    }

    public void openInBrowser(View view) {
        // The link is used as given. The row that triggers this handler is visible only for a
        // non-empty link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.eventExternalLink));
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_left);
    }

    public void addToCalendar(View view) {
        // Both strings are parsed in the device's default time zone. If the end date fails, the
        // ParseException is swallowed after the begin time is already set, so the insert screen
        // opens with only a start.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Intent intent = new Intent(Intent.ACTION_INSERT);
        // Calendar event item MIME type, so ACTION_INSERT resolves to a calendar app's new-event
        // screen.
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra(CalendarContract.Events.TITLE, event.eventTitle);
        if (event.eventDescription != null) intent.putExtra(CalendarContract.Events.DESCRIPTION, event.eventDescription);
        if (event.eventLocation != null) intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.eventLocation);

        try{
            Calendar cal_start = Calendar.getInstance();
            Date start = format.parse(event.eventStartDate);
            cal_start.setTime(start);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal_start.getTimeInMillis());

            Calendar cal_end = Calendar.getInstance();
            Date end = format.parse(event.eventEndDate);
            cal_end.setTime(end);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal_end.getTimeInMillis());
        } catch (ParseException p) {}

        startActivity(intent);
    }

    public void getDirections(View view) {
        // Runs only after the my-location layer is on. The coordinates and location title go into
        // daddr, and the intent is pinned to the Maps activity by class name.
        if (storeLocationEnabled) {
            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s (%s)",
                    event.eventLocationLatitude, event.eventLocationLongitude, event.eventLocationTitle);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        }
    }

}
