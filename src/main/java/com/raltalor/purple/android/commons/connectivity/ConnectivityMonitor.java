package com.raltalor.purple.android.commons.connectivity;

/**
 * The {@link ConnectivityService} as the kiosk and the presenters have it injected.
 */
public interface ConnectivityMonitor extends ConnectivityService
{
}
