/*
 * Holds the process-wide services and starts the libraries when the application is created.
 * onCreate stores the instance in a static field, then builds the preferences service before the
 * user service that is built from it; getInstance returns null until then. The request queue and
 * the analytics tracker are created on first use and then reused. The image helpers hand each load
 * to Glide, bound to the application context.
 */
package com.dallevik.entretiempos.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dallevik.entretiempos.R;
import com.dallevik.entretiempos.domain.service.UserService;
import com.dallevik.entretiempos.infraestructure.service.ParseService;
import com.dallevik.entretiempos.infraestructure.service.SharedPreferencesService;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Aplicación: guarda los servicios compartidos (usuario, preferencias, cola de requests, imágenes
 * y analytics) e inicializa las librerías al arrancar.
 */
public class EntreTiemposApp extends Application {

    /**
     * Set in onCreate and read through getInstance by code that has no context at hand.
     */
    private static EntreTiemposApp sInstance;

    private SharedPreferencesService mSharedPreferencesService;
    private UserService mUserService;
    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    public static EntreTiemposApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so getInstance returns this object for the rest of
        // onCreate and after it.
        sInstance = this;

        mSharedPreferencesService = new SharedPreferencesService(this);
        // UserService is built from the preferences service, so the preferences service has to
        // exist first.
        mUserService = new UserService(mSharedPreferencesService);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/MuseoSlab-300.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        FacebookSdk.sdkInitialize(this);
        ParseService.initialize(this);
    }

    public UserService getUserService() {
        return mUserService;
    }

    public SharedPreferencesService getSharedPreferencesService() {
        return mSharedPreferencesService;
    }

    /**
     * Creates the Volley queue on the first call and reuses it for every later request.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mRequestQueue.add(request);
    }

    public void loadImage(String url, ImageView imageView) {
        Glide.with(this).load(url).into(imageView);
    }

    public void loadCircleImage(String url, final ImageView imageView) {
        // asBitmap makes the target receive a Bitmap it can wrap, and centerCrop fills the view
        // before the bitmap is cut to a circle.
        Glide.with(this).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // The override sets the circular drawable on the view in place of the plain bitmap
                // the default target would show.
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(getResources(), resource);
                circle.setCircular(true);
                imageView.setImageDrawable(circle);
            }
        });
    }

    /**
     * Synchronized so that two threads asking at the same time still share one tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
