/*
 * A factory contract that must return a non-null Model.
 */
package com.dravera.android.androidframework.model.model_creators;

import androidx.annotation.NonNull;

import com.dravera.android.androidframework.model.base.Model;

public interface ModelCreator {
    @NonNull
    Model createModel();
}
