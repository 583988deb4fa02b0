/*
 * Shared contract for model objects that expose a long identifier.
 */
package ru.priridex.cesarcar_home.model;

public interface Identifiable {

    long getId();

}
