/*
 * Hub screen callbacks to refresh, switch edit mode and show loading.
 */
package ru.priridex.cesar.home.interfaces;

public interface HubFragmentContract {
    void refreshHub();

    void setEditMode(boolean b);

    void setLoading(boolean isLoading);
}
