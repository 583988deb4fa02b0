/*
 * Receives taps from activation rows: one call per switch change or button tap, and one for the
 * settings row.
 */
package ru.priridex.cesar.home.ui.detectors;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.ui.detectors.model.DetectorActivationEntity;

public interface OnActivationListener {

    void onActivationClick(@NotNull DetectorActivationEntity entity);

    void onSettingsClick();
}
