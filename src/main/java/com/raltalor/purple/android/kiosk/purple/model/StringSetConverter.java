package com.raltalor.purple.android.kiosk.purple.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import kotlin.Metadata;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import mu.KLogging;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u001a\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\"\n\u0002\b\u0003\u0018\0 \b2\u00020\u0001:\u0001\bB\u0005\u00a2\u0006\u0002\u0010\u0002J\u001a\u0010\u0003\u001a\u0004\u0018\u00010\u00042\u000e\u0010\u0005\u001a\n\u0012\u0004\u0012\u00020\u0004\u0018\u00010\u0006H\u0007J\u0018\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\u00040\u00062\b\u0010\u0005\u001a\u0004\u0018\u00010\u0004H\u0007\u00a8\u0006\t", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/model/StringSetConverter;",
        "", "()V", "fromStringSet", "", "strings", "", "toStringSet", "Companion", "kiosk-purple-models_release"})
public final class StringSetConverter {
    public static final Companion Companion = new Companion();

    public final String fromStringSet(Set<String> set) {
        String str = null;
        if (set == null) {
            return str;
        }
        StringWriter stringWriter = new StringWriter();
        Closeable w = new JsonWriter(stringWriter);
        Throwable th = null;
        try {
            JsonWriter it = (JsonWriter) w;
            try {
                it.beginArray();
                for (String value : set) {
                    it.value(value);
                }
                it.endArray();
                it.close();
            } catch (IOException e) {
                Companion.getLogger().error(e, CreateJsonErrorMessage.instance);
            }
            return stringWriter.toString();
        } catch (Throwable th2) {
            th = th2;
            throw th2;
        } finally {
            CloseableKt.closeFinally(w, th);
        }
    }

    public final Set<String> toStringSet(String value) {
        if (value == null) {
            return SetsKt.emptySet();
        }
        HashSet<String> strings = new HashSet<>();
        Closeable r = new JsonReader(new StringReader(value));
        Throwable th = null;
        try {
            JsonReader it = (JsonReader) r;
            try {
                it.beginArray();
                while (it.hasNext()) {
                    strings.add(it.nextString());
                }
                it.endArray();
            } catch (IOException e) {
                Companion.getLogger().error(e, ParseJsonErrorMessage.instance);
            }
            return strings;
        } catch (Throwable th2) {
            th = th2;
            throw th2;
        } finally {
            CloseableKt.closeFinally(r, th);
        }
    }

    @Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/model/StringSetConverter$Companion;",
            "Lmu/KLogging;", "()V", "kiosk-purple-models_release"})
    public static final class Companion extends KLogging {
        private Companion() {
        }
    }
}
