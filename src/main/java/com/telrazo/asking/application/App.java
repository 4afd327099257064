package com.telrazo.asking.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telrazo.asking.constants.ConstantsUrl;
import com.telrazo.asking.engine.Engine;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the one Engine every screen talks to the backend through. The system
 * property asking.base_url points it at another backend than ConstantsUrl.BASE_URL.
 */
public class App extends Application {

    private static App sInstance;
    private Engine mEngine;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mEngine = new Retrofit.Builder()
                .baseUrl(System.getProperty("asking.base_url", ConstantsUrl.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they are run on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(Engine.class);
    }

    public Engine getEngine() {
        return mEngine;
    }
}
