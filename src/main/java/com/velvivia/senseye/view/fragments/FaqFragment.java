/*
 * Shows one FAQ section as a vertical list. The question and answer lists travel in the fragment
 * arguments and are handed to FaqListAdapter. The RecyclerView is built in code, with no layout
 * file, and container is not used.
 */
package com.velvivia.senseye.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.view.components.adapters.FaqListAdapter;

import java.util.ArrayList;

/**
 * One FAQ tab: the questions of one section, each with its answer.
 */
public class FaqFragment extends Fragment {

    private static final String ARG_QUESTIONS = "ARG_QUESTIONS";
    private static final String ARG_DESCRIPTIONS = "ARG_DESCRIPTIONS";

    /**
     * questions and descriptions are paired by index.
     */
    public static FaqFragment newInstance(ArrayList<String> questions, ArrayList<String> descriptions) {
        // Storing the lists in the arguments lets the framework restore them when it rebuilds the
        // fragment after a configuration change.
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_QUESTIONS, questions);
        args.putStringArrayList(ARG_DESCRIPTIONS, descriptions);

        FaqFragment fragment = new FaqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both the list and its layout manager use the inflater's context, so they pick up the
        // same theme the fragment is inflated with.
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(new FaqListAdapter(
                getArguments().getStringArrayList(ARG_QUESTIONS),
                getArguments().getStringArrayList(ARG_DESCRIPTIONS)));
        return recyclerView;
    }
}
