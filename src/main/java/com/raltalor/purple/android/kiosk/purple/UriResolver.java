/*
 * Declares one operation that maps a publication together with a download to an Android Uri.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.net.Uri;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Download;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

public interface UriResolver {
    Uri resolve(Publication publication, Download download);
}
