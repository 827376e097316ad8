/*
 * Tracks the device location while the screen is open. onCreate shows the newest last known fix
 * and registers every enabled provider for updates. Each fix, through onLocationChanged, updates
 * the coordinate text and the drawn picture and enables the send button. Sending redraws the
 * picture for the latest fix, writes it to a private file and returns that file's name with the
 * coordinates. onDestroy stops the updates.
 */
package com.tellevo.meet.people.dating.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tellevo.meet.people.dating.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the device's current location as a small drawn picture and returns it as "lat" and "long"
 * text, plus "image": the name of that picture, saved as a PNG in the app's private files. The
 * callers ask for the location permission before they start it.
 */
public class Location_Get_Activity extends AppCompatActivity implements View.OnClickListener, LocationListener {

    private TextView back_location, location_text;
    private ImageView location_map;
    private Button send_location;
    private LocationManager locationManager;
    /**
     * Set only in onLocationChanged, which is also the only place that enables send_location;
     * drawSpot and the send click read it.
     */
    private Location location;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_get);
        back_location = findViewById(R.id.back_location);
        location_text = findViewById(R.id.location_text);
        location_map = findViewById(R.id.location_map);
        send_location = findViewById(R.id.send_location);
        back_location.setOnClickListener(this);
        send_location.setOnClickListener(this);

        // Starts from the newest last known fix of any enabled provider, then follows updates.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
            // Updates keep arriving every 1000 ms until onDestroy, so the shown fix keeps moving.
            locationManager.requestLocationUpdates(provider, 1000, 0, this);
        }
        if (location != null) {
            // Shows a stored fix at once instead of waiting for the first update.
            onLocationChanged(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        // Prints full double precision, for example "12.9716, 77.5946".
        location_text.setText(location.getLatitude() + ", " + location.getLongitude());
        location_map.setImageBitmap(drawSpot());
        send_location.setEnabled(true);
    }

    /**
     * A plain picture of the spot: a grid, a pin in the middle and the coordinates below it.
     */
    private Bitmap drawSpot() {
        // The picture is 480 by 320 pixels, with its centre column at x = 240.
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(232, 240, 226));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 200, 200));
        // i runs 40, 80 … 440, giving 11 vertical lines. The same i draws the horizontal lines, so
        // only y = 40 to 280 (7 lines) fall inside the 320-pixel height.
        for (int i = 40; i < 480; i += 40) {
            canvas.drawLine(i, 0, i, 320, paint);
            canvas.drawLine(0, i, 480, i, paint);
        }
        paint.setColor(getResources().getColor(R.color.theme_color));
        // The pin is a theme-coloured circle of radius 18 at (240, 140) with a white centre of
        // radius 7, and the text sits below it at y = 200.
        canvas.drawCircle(240, 140, 18, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(240, 140, 7, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(22);
        paint.setTextAlign(Paint.Align.CENTER);
        // Rounds to five decimals, so 12.971598 prints as 12.97160. The default locale chooses the
        // decimal separator.
        canvas.drawText(String.format("%.5f, %.5f", location.getLatitude(), location.getLongitude()), 240, 200, paint);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_location:
                onBackPressed();
                break;
            case R.id.send_location:
                // A name based on the time in milliseconds gives each send a separate file.
                String name = "location_" + System.currentTimeMillis() + ".png";
                // The file goes in the app's private files directory, and try-with-resources
                // closes it after writing.
                try (FileOutputStream out = openFileOutput(name, Context.MODE_PRIVATE)) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    drawSpot().compress(Bitmap.CompressFormat.PNG, 100, out);
                    Intent intent = new Intent();
                    intent.putExtra("lat", String.valueOf(location.getLatitude()));
                    intent.putExtra("long", String.valueOf(location.getLongitude()));
                    intent.putExtra("image", name);
                    // A result is set only when the write succeeds; an IOException keeps the
                    // screen open with no result.
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }
}
