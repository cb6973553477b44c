/*
 * Reads one pages XML file from the content source and turns its parsed beans into a PKPages set.
 */
package com.raltalor.purple.android.commons.bundle;

import com.raltalor.purple.android.commons.bundle.bean.PKBeanFactory;
import com.raltalor.purple.android.commons.bundle.bean.model.Beans;
import com.raltalor.purple.android.content.ContentProvider;

import de.artifacts.purplekit.PKArray;
import de.artifacts.purplekit.PKPage;
import de.artifacts.purplekit.PKPages;

import java.io.InputStream;

public class PagesLoader extends BaseLoader<PKPages> {

    public PagesLoader(final ContentProvider contentSource, final PKBeanFactory beanFactory) {
        super(contentSource, beanFactory);
    }

    /**
     * Try-with-resources closes the stream even when parsing fails. The last bean read is tagged
     * with the file path as its id and must be a PKArray of PKPage, or the cast throws
     * ClassCastException.
     */
    public PKPages loadPages(final String filePath) throws Exception {
        try (final InputStream is = contentSource.openStream(filePath)) {
            final Beans pagesBeans = beanFactory.readBeans(is);
            pagesBeans.getLastBean().setId(filePath);
            final PKArray pkPages = (PKArray) beanFactory.getBeanInstance(pagesBeans.getLastBean());
            return new PKPages(pkPages.getData().toArray(new PKPage[pkPages.getCount()]));
        }
    }
}
