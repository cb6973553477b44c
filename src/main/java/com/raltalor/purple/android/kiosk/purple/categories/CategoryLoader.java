package com.raltalor.purple.android.kiosk.purple.categories;

/**
 * The outcome of reading the app's {@code categories.xml} (the Kotlin metadata names it {@code CategoriesResult}):
 * the categories that were read, or none; and the error, when reading failed. Neither means the app has no
 * categories file.
 */
public final class CategoryLoader {

    private final CategoryList categoryList;
    private final Throwable loadError;

    public CategoryLoader(CategoryList categoryList, Throwable loadError) {
        this.categoryList = categoryList;
        this.loadError = loadError;
    }

    /**
     * The Kotlin constructor with default arguments: each bit of {@code defaults} leaves that argument at its
     * default, null (bit 1 the categories, bit 2 the error).
     */
    public CategoryLoader(CategoryList categoryList, Throwable loadError, int defaults, Object marker) {
        this((defaults & 1) != 0 ? null : categoryList, (defaults & 2) != 0 ? null : loadError);
    }

    public CategoryList getCategoryList() {
        return categoryList;
    }

    public Throwable getLoadError() {
        return loadError;
    }

    @Override
    public String toString() {
        return "CategoriesResult(categories=" + categoryList + ", error=" + loadError + ')';
    }
}
