package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * An {@code asset} element: an additional file of an issue.
 */
public class AssetDto extends DownloadDto {
}
