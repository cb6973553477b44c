package com.raltalor.purple.android.kiosk.purple.model.domain;

import com.raltalor.purple.android.kiosk.purple.model.network.CategoryDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PublicationDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code kiosk} document: publications, promo content and categories.
 */
public class CatalogDto {

    private List<PublicationDto> publications = new ArrayList<>();

    private PromoContentDto promoContent;

    private List<CategoryDto> categories = new ArrayList<>();

    public List<PublicationDto> getPublications() {
        return publications;
    }

    public void setPublications(List<PublicationDto> publications) {
        this.publications = publications;
    }

    public PromoContentDto getPromoContent() {
        return promoContent;
    }

    public void setPromoContent(PromoContentDto promoContent) {
        this.promoContent = promoContent;
    }

    public List<CategoryDto> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryDto> categories) {
        this.categories = categories;
    }
}
