package com.belnenex.browser.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.base.fragment.BaseFragment;
import com.belnenex.browser.R;

/**
 * A fragment whose layout holds a list: the RecyclerView with the id recyclerview.
 */
public abstract class MyListFragment extends BaseFragment {

    protected RecyclerView recyclerView;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview);
    }
}
