/*
 * A DialogFragment whose whole content is a ProgressBar built in code, with no layout. newInstance
 * passes no arguments, so every instance looks the same.
 */
package com.obtetro.coloringbynumber.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Spinner shown while a picture is downloaded.
 */
public class LoadProgressDialogFg extends DialogFragment {

    public static LoadProgressDialogFg newInstance() {
        return new LoadProgressDialogFg();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A ProgressBar created with only a context shows the platform's default indeterminate
        // spinner.
        return new ProgressBar(inflater.getContext());
    }
}
