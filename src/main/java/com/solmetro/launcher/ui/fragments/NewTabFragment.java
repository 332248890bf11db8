package com.solmetro.launcher.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.controller.LauncherController;
import com.solmetro.launcher.launchpad.adapter.QuickActionAdapter;
import com.solmetro.launcher.launchpad.layout.GridMetrics;

/**
 * The "new" tab: the quick actions (sections of the container apps) to start from.
 */
public class NewTabFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), GridMetrics.getColumnCount(inflater.getContext())));
        list.setAdapter(new QuickActionAdapter(requireActivity(), LauncherController.peekInstance().getSectionHolder()));
        return list;
    }
}
