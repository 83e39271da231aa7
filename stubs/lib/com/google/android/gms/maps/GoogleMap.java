// Stand-in for Google Maps' GoogleMap: keeps the lines and markers added to it; a snapshot is the
// view with them drawn over it, the points projected into the camera's bounds.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View view;
    private final List<PolylineOptions> lines = new ArrayList<PolylineOptions>();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;

    GoogleMap(View view) {
        this.view = view;
    }

    /** Nothing taps the stand-in, so the listener is never called. */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void addPolyline(PolylineOptions options) {
        lines.add(options);
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void clear() {
        lines.clear();
        markers.clear();
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        LatLngBounds.Builder all = new LatLngBounds.Builder();
        for (PolylineOptions line : lines)
            for (LatLng p : line.getPoints())
                all.include(p);
        for (MarkerOptions m : markers)
            all.include(m.getPosition());
        LatLngBounds b = camera != null ? camera.bounds : all.build();
        int pad = camera != null ? camera.padding : 0;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (b != null) {
            for (PolylineOptions line : lines) {
                Path path = new Path();
                for (LatLng p : line.getPoints()) {
                    PointF at = at(b, p, w, h, pad);
                    if (path.isEmpty())
                        path.moveTo(at.x, at.y);
                    else
                        path.lineTo(at.x, at.y);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF1565C0);
            for (MarkerOptions m : markers) {
                PointF at = at(b, m.getPosition(), w, h, pad);
                canvas.drawCircle(at.x, at.y, 10, paint);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    /** Where p falls in a w x h picture showing b (north up), padding kept clear. */
    private static PointF at(LatLngBounds b, LatLng p, int w, int h, int pad) {
        double lat = b.northeast.latitude - b.southwest.latitude, lng = b.northeast.longitude - b.southwest.longitude;
        double fx = lng == 0 ? 0.5 : (p.longitude - b.southwest.longitude) / lng;
        double fy = lat == 0 ? 0.5 : (b.northeast.latitude - p.latitude) / lat;
        return new PointF((float) (pad + fx * (w - 2 * pad)), (float) (pad + fy * (h - 2 * pad)));
    }
}
