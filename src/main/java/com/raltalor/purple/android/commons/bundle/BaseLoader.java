/*
 * Shared base for PagesLoader and TocLoader. It keeps the content source that their files are
 * opened from and the bean factory that parses them.
 */
package com.raltalor.purple.android.commons.bundle;

import com.raltalor.purple.android.commons.bundle.bean.PKBeanFactory;
import com.raltalor.purple.android.content.ContentProvider;

public abstract class BaseLoader<R> extends BundleUtils<String, R> {

    protected final PKBeanFactory beanFactory;

    protected final ContentProvider contentSource;

    protected BaseLoader(final ContentProvider contentSource, final PKBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
        this.contentSource = contentSource;
    }

}
