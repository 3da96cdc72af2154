/*
 * Feeds a fragment pager with help pages. The texts come from the help_pages string array, read
 * once in the constructor. Each page is a new HelpPageFragment that receives its text in its
 * arguments Bundle under the key "text" and shows it as centered white text.
 */
package com.caltador.latestnewsms.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltador.latestnewsms.R;

/**
 * The help screen's pages, one for each of HelpActivity's indicators.
 */
public class HelpPagerAdapter extends FragmentPagerAdapter {

    private final String[] pages;

    public HelpPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The array must hold at least HelpActivity.pageCount strings, because getItem indexes it
        // by pager position up to that count.
        pages = context.getResources().getStringArray(R.array.help_pages);
    }

    @Override
    public Fragment getItem(int position) {
        HelpPageFragment page = new HelpPageFragment();
        Bundle args = new Bundle();
        // The text travels in the arguments rather than a field because the framework restores
        // arguments when it recreates the fragment.
        args.putString("text", pages[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return HelpActivity.pageCount;
    }

    /**
     * One help page: its text in the middle of the screen.
     */
    public static class HelpPageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setGravity(Gravity.CENTER);
            // setPadding takes pixels, while setTextSize(22) uses the default sp unit, so the
            // padding does not scale with the device's density.
            text.setPadding(48, 48, 48, 48);
            text.setTextSize(22);
            text.setTextColor(Color.WHITE);
            text.setText(getArguments().getString("text"));
            return text;
        }
    }
}
