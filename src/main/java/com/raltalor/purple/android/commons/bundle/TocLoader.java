/*
 * Reads one TOC XML file from the content source into a PKTOC and attaches the file's content
 * creator, which ContentBundleMapper uses to decide compatibility mode.
 */
package com.raltalor.purple.android.commons.bundle;

import com.raltalor.purple.android.commons.bundle.bean.PKBeanFactory;
import com.raltalor.purple.android.commons.bundle.bean.model.Beans;
import com.raltalor.purple.android.content.ContentProvider;

import de.artifacts.purplekit.PKArray;
import de.artifacts.purplekit.PKContentCreator;
import de.artifacts.purplekit.PKTOC;
import de.artifacts.purplekit.PKTOCEntry;

import java.io.InputStream;

public class TocLoader extends BaseLoader<PKTOC> {

    public TocLoader(final ContentProvider contentSource, final PKBeanFactory beanFactory) {
        super(contentSource, beanFactory);
    }

    public PKTOC loadToc(final String filePath) throws Exception {
        // Try-with-resources closes the stream whether loading finishes or fails.
        try (final InputStream is = contentSource.openStream(filePath)) {
            final Beans tocBeans = beanFactory.readBeans(is);
            // The creator bean is looked up by the name PKCONTENTCREATOR, apart from the entry
            // array, which is the last bean read and is tagged with the file path.
            final PKContentCreator contentCreator =
                    (PKContentCreator) beanFactory.getBeanInstance(tocBeans.getBean("PKCONTENTCREATOR"));
            tocBeans.getLastBean().setId(filePath);
            final PKArray pkEntries = (PKArray) beanFactory.getBeanInstance(tocBeans.getLastBean());
            final PKTOC pkToc = new PKTOC(pkEntries.getData().toArray(new PKTOCEntry[pkEntries.getCount()]));
            pkToc.setContentCreator(contentCreator);
            return pkToc;
        }
    }
}
