/*
 * Fallback page of MyPagerAdapter for a position past the known tabs (trip details, creator,
 * co-riders, chat). It has nothing of its own to show, so it shows a card with the page's number.
 */
package com.branezo.yome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SuperAwesomeCardFragment extends Fragment {
    private static final String ARG_POSITION = "position";

    private int position;

    public SuperAwesomeCardFragment() {
        // Required empty public constructor
    }

    /**
     * @param position the pager position of this page, counted from 0
     */
    public static SuperAwesomeCardFragment newInstance(int position) {
        SuperAwesomeCardFragment fragment = new SuperAwesomeCardFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_super_awesome_card, container, false);
        TextView cardText = (TextView) parent.findViewById(R.id.card_text);
        cardText.setText("Page " + (position + 1));
        return parent;
    }
}
