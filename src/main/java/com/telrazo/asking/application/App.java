/*
 * Builds, once per process, the Retrofit-backed Engine that every screen reaches through
 * App.getInstance().getEngine(), and publishes the instance in a static field. Android runs
 * Application.onCreate before any activity is created, so the engine exists by the time screens
 * ask for it. Requests pass through an OkHttp interceptor that turns non-2xx replies into
 * IOExceptions. Gson parses the bodies, and callbacks are posted to the main looper.
 */
package com.telrazo.asking.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.telrazo.asking.constants.ConstantsUrl;
import com.telrazo.asking.engine.Engine;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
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
        // ToastUtil and BaseFragment read this through getInstance, which returns null until this
        // line runs.
        sInstance = this;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL whose path does not end in "/", so a value given through
        // asking.base_url must end with one.
        mEngine = new Retrofit.Builder()
                .baseUrl(System.getProperty("asking.base_url", ConstantsUrl.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // A reply with an HTTP error status has no body for onResponse to read, so it
                // goes to the callbacks' onFailure instead.
                .client(new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Response response = chain.proceed(chain.request());
                        if (!response.isSuccessful()) {
                            // isSuccessful covers codes 200 to 299. Any other reply, such as a
                            // 404, is closed because it is never passed on, and is then thrown as
                            // "HTTP 404".
                            response.close();
                            throw new IOException("HTTP " + response.code());
                        }
                        return response;
                    }
                }).build())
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
