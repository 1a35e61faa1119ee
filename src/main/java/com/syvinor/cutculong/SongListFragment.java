/*
 * Builds one pager tab. newInstance packs a song list and a list-type string into the fragment's
 * arguments, and onCreateView reads them back and passes them to a SongListAdapter in a vertical
 * RecyclerView. Because the songs travel as Parcelable arguments, they are still there when the
 * system recreates the fragment from its saved arguments.
 */
package com.syvinor.cutculong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.data.ContentRecord;
import com.syvinor.cutculong.adapter.SongListAdapter;

import java.util.ArrayList;

/**
 * One tab: the songs and the list type from its arguments, shown through SongListAdapter.
 */
public class SongListFragment extends Fragment {
    private static final String ARG_SONGS = "songs";
    private static final String ARG_TYPE = "type";

    /**
     * The arguments are the only way data reaches this fragment; onCreateView dereferences
     * getArguments() without a check, so it must be created here.
     */
    public static SongListFragment newInstance(ArrayList<ContentRecord> songs, String type) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_SONGS, songs);
        args.putString(ARG_TYPE, type);
        SongListFragment fragment = new SongListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song_list, container, false);
        RecyclerView list = view.findViewById(R.id.song_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Besides the activity, the adapter gets the layout's tvLoadingAds view.
        SongListAdapter adapter = new SongListAdapter(getActivity(), view.findViewById(R.id.tvLoadingAds));
        list.setAdapter(adapter);
        ArrayList<ContentRecord> songs = getArguments().getParcelableArrayList(ARG_SONGS);
        adapter.setSongs(songs, getArguments().getString(ARG_TYPE));
        return view;
    }
}
