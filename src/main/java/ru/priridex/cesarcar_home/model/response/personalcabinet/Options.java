package ru.priridex.cesarcar_home.model.response.personalcabinet;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * Top-level response holding the options of one pin under "Options".
 */
public class Options {

    @SerializedName(value = "Options")
    private Collection<Option> options;

    public Collection<Option> getOptions() {
        return this.options;
    }
}
