/*
 * Sets up every screen that extends this class. onCreate reloads settings from the database,
 * applies fullscreen and the light or dark theme, inflates the layout the subclass names, and fits
 * an optional toolbar with an up button. A connectivity receiver reports back through
 * ConnectivityListener, and fonts come from the Calligraphy context wrapper.
 */
package com.caltador.latestnewsms.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.models.SettingsModel;
import com.caltador.latestnewsms.receivers.ConnectivityListener;
import com.caltador.latestnewsms.receivers.ConnectivityReceiver;

public abstract class BaseActivity extends AppCompatActivity implements ConnectivityListener {

	private ConnectivityReceiver connectivityReceiver;
	private AppData appData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        appData = (AppData) getApplicationContext();

        // refresh=true rereads the settings on every activity creation, so changes saved elsewhere
        // apply on the next screen opened.
        SettingsModel sm = appData.loadSettings(true);

        if (sm.showFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Window flags and theme must be set before setContentView, since the layout inflates with
        // whatever theme is active at that point.
        if (sm.isLightTheme()) {
            setTheme(R.style.Theme_MyLightTheme);
        } else {
            setTheme(R.style.Theme_MyDarkTheme);
        }

        setContentView(getLayoutId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        connectivityReceiver = new ConnectivityReceiver(this);
        // The receiver is created here but registered only in onResume and unregistered in
        // onPause, so broadcasts reach the listener only while the screen is in the foreground.
        connectivityReceiver.setListener(BaseActivity.this);
        
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }
	}

    protected abstract int getLayoutId();

    protected AppData getAppData() {
        return appData;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		connectivityReceiver.register(BaseActivity.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		connectivityReceiver.unregister(BaseActivity.this);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

}
