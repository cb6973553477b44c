package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.kiosk.purple.model.network.IssueSearchResult;

import java.util.List;

import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The backend's full-text search over the kiosk's issues and their pages. {@link SearchQueryInterceptor} adds the
 * {@code fuzzy}, {@code sortPages} and {@code findAll} options to every request.
 */
public interface SearchAPI {

    /**
     * @param query   the search phrase
     * @param issueId only search this issue; {@code null} searches all issues
     * @return the issues that matched, each with its matching pages
     */
    @GET("search")
    Single<List<IssueSearchResult>> search(@Query("query") String query, @Query("issueId") String issueId);
}
