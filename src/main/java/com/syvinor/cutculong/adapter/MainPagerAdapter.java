/*
 * Supplies a two-page pager. Page 0 is a song list built from the songs passed in, with list type
 * "TYPE_DANHSACH", and every other position is the saved list, with type "TYPE_CATNHAC".
 */
package com.syvinor.cutculong.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.a.a.data.ContentRecord;
import com.syvinor.cutculong.SongListFragment;
import com.syvinor.cutculong.data.AppInitializer;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<ContentRecord> songs =new ArrayList<>();
    Activity activity;
    public MainPagerAdapter(FragmentManager fm, Activity activity, ArrayList<ContentRecord> songs) {
        super(fm);
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }



    @Override
    public Fragment getItem(int position) {
        String type;
        ArrayList<ContentRecord> arrayList;
        if (position ==0){
            type = "TYPE_DANHSACH";
            arrayList =songs;
        } else {
            type ="TYPE_CATNHAC";
            // Read each time the fragment is built, so a recreated page shows the current saved
            // songs.
            arrayList=AppInitializer.getSavedSongs();
        }
        return SongListFragment.newInstance(arrayList,type);
    }

    @Override
    public int getCount() {
        // Must stay 2, since getItem and getPageTitle treat every position other than 0 as the
        // saved page.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        if (position == 0)
            title = "Music List ";
        else  title ="Saved";
        return title;
    }
}
