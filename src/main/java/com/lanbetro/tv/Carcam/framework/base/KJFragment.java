/*
 * Fixes the order of fragment view setup: the subclass returns its view from inflaterView, fields
 * marked @BindView are filled from it by id, and only then does initData run, so initData can use
 * those fields.
 */
package com.lanbetro.tv.Carcam.framework.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * A fragment that inflates its view, binds its @BindView fields from it and then runs initData.
 */
public abstract class KJFragment extends Fragment {

    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflaterView(inflater, container, savedInstanceState);
        // getDeclaredFields sees only the concrete class's own fields, so @BindView fields
        // declared in a superclass stay unset.
        for (Field field : getClass().getDeclaredFields()) {
            BindView bind = field.getAnnotation(BindView.class);
            if (bind == null)
                continue;
            try {
                field.setAccessible(true);
                // A missing id stores null without error. A field whose type does not fit the view
                // throws IllegalArgumentException.
                field.set(this, view.findViewById(bind.id()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        initData();
        return view;
    }
}
