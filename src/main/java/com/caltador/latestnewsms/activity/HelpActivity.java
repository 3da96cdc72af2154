/*
 * Shows a swipeable help screen with a row of eight dot indicators, one filled for the current
 * page, and a skip button that acts like back. When AppData's shared connectivity flag reads
 * online, it also fetches an intro-ad description as JSON and parses it with Gson. It then
 * downloads the ad image through the image loader and saves it as a PNG in the cache directory,
 * recording the saved path on the model. The page listener is added in onCreate and removed in
 * onDestroy.
 */
package com.caltador.latestnewsms.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cz.msebera.android.httpclient.Header;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.helpers.AdManager;
import com.caltador.latestnewsms.utils.LogTagHelper;
import com.caltador.latestnewsms.models.IntroAdModel;
import com.caltador.latestnewsms.models.ObjectResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class HelpActivity extends FragmentActivity {

    private static final String TAG = LogTagHelper.makeLogTag("HelpActivity");

    private ViewPager viewPager;
	private HelpPagerAdapter pagerAdapter;
	static int pageCount = 8;
	
	private ImageView circle1;
	private ImageView circle2;
	private ImageView circle3;
	private ImageView circle4;
	private ImageView circle5;
	private ImageView circle6;
	private ImageView circle7;
	private ImageView circle8;
	
	private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Null until an ad response arrives. Its saved image path is set only later, after the image
     * download finishes.
     */
    IntroAdModel introAd;
    private AppData appData;
    private AdManager adManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appData = (AppData) getApplicationContext();
        adManager = AdManager.getInstance(getApplicationContext());

        setContentView(R.layout.activity_help);

        ImageButton ibSkip = (ImageButton) findViewById(R.id.ib_skip);
        ibSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skip closes the help screen the same way the back key does.
                onBackPressed();
            }

        });

		circle1 = (ImageView) findViewById(R.id.iv_circle_1);
		circle2 = (ImageView) findViewById(R.id.iv_circle_2);
		circle3 = (ImageView) findViewById(R.id.iv_circle_3);
		circle4 = (ImageView) findViewById(R.id.iv_circle_4);
		circle5 = (ImageView) findViewById(R.id.iv_circle_5);
		circle6 = (ImageView) findViewById(R.id.iv_circle_6);
		circle7 = (ImageView) findViewById(R.id.iv_circle_7);
		circle8 = (ImageView) findViewById(R.id.iv_circle_8);

        pagerAdapter = new HelpPagerAdapter(this, getSupportFragmentManager());

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// ViewPager positions start at 0 while indicators are numbered from 1, hence the
				// +1. For example, selecting page index 2 fills the third dot.
				updateIndicators(position + 1);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	}
			
			@Override
			public void onPageScrollStateChanged(int state) { }

        };

		viewPager.addOnPageChangeListener(pageChangeListener);
        // onPageSelected is not delivered for the page shown at start, so the first dot is marked
        // directly.
        updateIndicators(1);

        // Relies on AppData's static flag as last set by setConnected. When it is false, no ad is
        // requested on this screen.
        if (appData.isConnected()) {
            loadIntroAd();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
        appData.trackScreen(getString(R.string.TAG_HELP));
	}
	
	private void updateIndicators(int position) {
		// Takes a 1-based position. Exactly one dot gets the filled shape and the rest the
		// outline; a value outside 1 to 8 leaves all eight outlined.
		if(position == 1) {
			circle1.setBackgroundResource(R.drawable.shape_circle);
		} else {
			circle1.setBackgroundResource(R.drawable.shape_circle_outline);
		}
		
		if(position == 2) {
			circle2.setBackgroundResource(R.drawable.shape_circle);
		} else {
			circle2.setBackgroundResource(R.drawable.shape_circle_outline);
		}
		
		if(position == 3) {
			circle3.setBackgroundResource(R.drawable.shape_circle);
		} else {
			circle3.setBackgroundResource(R.drawable.shape_circle_outline);
		}
		
		if(position == 4) {
			circle4.setBackgroundResource(R.drawable.shape_circle);
		} else {
			circle4.setBackgroundResource(R.drawable.shape_circle_outline);
		}
		
		if(position == 5) {
			circle5.setBackgroundResource(R.drawable.shape_circle);
		} else {
			circle5.setBackgroundResource(R.drawable.shape_circle_outline);
		}
		
		if(position == 6) {
			circle6.setBackgroundResource(R.drawable.shape_circle);
		} else {
			circle6.setBackgroundResource(R.drawable.shape_circle_outline);
		}
		
		if(position == 7) {
			circle7.setBackgroundResource(R.drawable.shape_circle);
		} else {
			circle7.setBackgroundResource(R.drawable.shape_circle_outline);
		}
		
		if(position == 8) {
			circle8.setBackgroundResource(R.drawable.shape_circle);
		} else {
			circle8.setBackgroundResource(R.drawable.shape_circle_outline);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (viewPager != null && pageChangeListener != null) {
			// Removes the listener added in onCreate so the pager no longer calls back into this
			// activity.
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
	}

    private void loadIntroAd() {
		// The shared AdManager sends the request to its intro-ad URL, with null as the third
		// argument. parseResponse below turns the body into the typed response. onFailure does
		// nothing, leaving introAd as it was.
		adManager.sendRequest(HelpActivity.this, adManager.getIntroAdUrl(), null, new BaseJsonHttpResponseHandler<ObjectResponse<IntroAdModel>>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseBody, ObjectResponse<IntroAdModel> response) {
                // The image is fetched only after the model arrives, because its URL comes from
                // the response.
                introAd = response.getData();

                ImageLoader.getInstance().loadImage(introAd.getUrlImage(), new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // saveBitmap returns null when saving fails, so the stored path can be
                        // null even after a completed download.
                        introAd.setSavedImagePath(saveBitmap(loadedImage));
                    }

                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable error, String responseBody, ObjectResponse<IntroAdModel> errorResponse) {

            }

            @Override
            protected ObjectResponse<IntroAdModel> parseResponse(
                    String responseBody, boolean isFailure) {

                // Setting modifiers replaces Gson's default exclusion of transient and static
                // fields. Only transient fields are skipped, and static fields are handled like
                // any other.
                Gson gson = new GsonBuilder()
                        .serializeNulls()
                        .excludeFieldsWithModifiers(Modifier.TRANSIENT)
                        .create();

                // TypeToken keeps the generic argument so Gson builds an ObjectResponse holding an
                // IntroAdModel, not raw maps.
                Type type = new TypeToken<ObjectResponse<IntroAdModel>>() {}.getType();
                return gson.fromJson(responseBody, type);
            }

        });
	}

    private String saveBitmap(Bitmap loadedImage) {
        String path = null;

        if (loadedImage != null) {
            try {
                String absPath = appData.getCacheDirectory().getAbsolutePath();
                File file = new File(absPath, "intro_ad.png");

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value of 95 has no effect on the output.
                    loadedImage.compress(Bitmap.CompressFormat.PNG, 95, fos);
                    fos.flush();
                }

                path = "file://" + file.getPath();
            } catch (IOException e) {
                Log.e(TAG, "Error while saving bitmap to image");
            }
        }

        return  path;
    }

}
