package com.raltalor.purple.android.kiosk.purple.model.domain;

import com.raltalor.purple.android.kiosk.purple.model.network.BaseIssueDto;

/**
 * The {@code promoContent} element of the kiosk: the teaser package.
 */
public class PromoContentDto extends BaseIssueDto {
}
