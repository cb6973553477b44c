package com.raltalor.purple.android.app.purple.connect.composer;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import com.raltalor.purple.android.commons.network.TaggingSocketFactory;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(mv = {1, 1, 13}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\b\u0007\u0018\u00002\u00020\u0001:\u0001\nB\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0003\u001a\u00020\u0004H\u0007J\b\u0010\u0005\u001a\u00020\u0006H\u0007J\u0012\u0010\u0007\u001a\u00020\b2\b\b\u0001\u0010\t\u001a\u00020\u0006H\u0007\u00a8\u0006\u000b", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectActivityModule;", "", "()V", "provideKioskDateFormatPattern", "", "provideOkHttpClient", "Lokhttp3/OkHttpClient;", "provideRetrofitBuilder", "Lretrofit2/Retrofit$Builder;", "okHttpClient", "Bindings", "app-purple_release"})
public final class ComposerConnectActivityModule {

    public final OkHttpClient provideOkHttpClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().socketFactory((SocketFactory) new TaggingSocketFactory()).build();
        Intrinsics.checkExpressionValueIsNotNull(okHttpClient, "OkHttpClient.Builder().a\u2026tory())\n        }.build()");
        return okHttpClient;
    }

    public final Retrofit.Builder provideRetrofitBuilder(OkHttpClient okHttpClient) {
        Intrinsics.checkParameterIsNotNull(okHttpClient, "okHttpClient");
        Retrofit.Builder builder = new Retrofit.Builder().client(okHttpClient).addConverterFactory(new JsonParserConverterFactory());
        Intrinsics.checkExpressionValueIsNotNull(builder, "Retrofit.Builder()\n     \u2026ParserConverterFactory())");
        return builder;
    }
}
