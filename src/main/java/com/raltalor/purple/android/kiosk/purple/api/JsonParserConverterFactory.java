package com.raltalor.purple.android.kiosk.purple.api;

import com.raltalor.purple.android.kiosk.purple.model.domain.CatalogDto;
import com.raltalor.purple.android.kiosk.purple.parser.KioskDtoParser;
import com.raltalor.purple.android.kiosk.purple.parser.XmlNodeParserRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.ResponseBody;

import org.w3c.dom.Document;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter of the kiosk API: reads the XML kiosk document ({@code kiosk.xml}) into a {@link CatalogDto}
 * through the parsers of {@link XmlNodeParserRegistry}. Other types are left to the next converter.
 */
public final class JsonParserConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != CatalogDto.class) {
            return null;
        }
        return JsonParserConverterFactory::parseCatalog;
    }

    static CatalogDto parseCatalog(ResponseBody body) throws IOException {
        try (InputStream stream = body.byteStream()) {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setExpandEntityReferences(false);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document document = builder.parse(stream);
            final KioskDtoParser parser = XmlNodeParserRegistry.INSTANCE.getParser("kiosk");
            return parser.parse(document.getDocumentElement());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Could not read the kiosk document", e);
        }
    }
}
