/*
 * Marks a connected client as an updater, adding nothing beyond RTUpdater's methods.
 */
package io.lornevex.rt.api;

public interface RTClient extends RTUpdater {

}
