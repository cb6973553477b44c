/*
 * Stand-in for the maker's entitlement (sign-in) and receipt verification endpoints (not available),
 * served by KioskBackendServer on loopback. A plain sign-in: it knows only the accounts a test's own
 * call added, refuses any other credentials, and grants nothing unless a test registered the account,
 * code or store product that grants it.
 *
 *  - POST v3/entitlement/login (form username[, password]) -> {accessToken, refreshToken, roles}; 403 for
 *    unknown credentials.
 *  - GET v3/entitlement/verifyLogin?accessToken -> {accessToken, roles}; 403 when the token is unknown or expired.
 *  - POST entitlement/oauth/refresh?refreshToken -> a new {accessToken, refreshToken}; 403 for an unknown token.
 *  - POST v2/entitlement/logout (form accessToken: the refresh or the access token) -> 200; the account's tokens end.
 *  - POST v3/subscription/{productId}/verify (JSON {receiptData, providerType}) -> Receipt JSON
 *    {issueIds, productIds, invalidCodes, reset}:
 *      providerType subscriptionCode: receiptData.receipt is a comma list of codes; unknown codes come back in invalidCodes;
 *      providerType entitlement: receiptData.receipt is the access token; 403 when it is not a live token;
 *      any other providerType is a store receipt for productId: 403 unless the product was registered and a receipt is sent.
 * Errors answer {errorCode, errorMessage}.
 */
package com.raltalor.purple.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class EntitlementBackend {

    private static final String VERIFY_PREFIX = "/v3/subscription/";

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Grant> codes = new LinkedHashMap<>();
    private final Map<String, Grant> storeProducts = new LinkedHashMap<>();
    private final Map<String, Account> accessTokens = new LinkedHashMap<>();
    private final Map<String, Account> refreshTokens = new LinkedHashMap<>();

    /** Adds an account (password null: the username alone signs in) and what its entitlement grants. */
    public synchronized void addAccount(String username, String password, List<String> roles, List<String> issueIds, List<String> publicationIds) {
        accounts.put(username, new Account(username, password, roles, new Grant(issueIds, publicationIds)));
    }

    /** Registers a subscription or coupon code and what it grants. */
    public synchronized void addCode(String code, List<String> issueIds, List<String> publicationIds) {
        codes.put(code.toUpperCase(java.util.Locale.ROOT), new Grant(issueIds, publicationIds));
    }

    /** Registers a store product whose receipts the backend accepts, and what it grants. */
    public synchronized void addStoreProduct(String productId, List<String> issueIds, List<String> publicationIds) {
        storeProducts.put(productId, new Grant(issueIds, publicationIds));
    }

    /** Ends all access tokens (as their expiry would); refresh tokens stay valid. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Ends all refresh tokens. */
    public synchronized void revokeRefreshTokens() {
        refreshTokens.clear();
    }

    boolean handles(String path) {
        return path.startsWith("/v3/entitlement/") || path.equals("/v2/entitlement/logout")
                || path.equals("/entitlement/oauth/refresh") || path.startsWith(VERIFY_PREFIX);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseForm(body));
        }
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.equals("/v3/entitlement/login") && post) {
            Account account = accounts.get(params.get("username"));
            if (account == null || (account.password != null && !account.password.equals(params.get("password")))) {
                error(exchange, 403, 2, "Invalid credentials");
            } else {
                json(exchange, 200, session(account, true));
            }
        } else if (path.equals("/v3/entitlement/verifyLogin")) {
            Account account = accessTokens.get(params.get("accessToken"));
            if (account == null) {
                error(exchange, 403, 4, "Access token invalid");
            } else {
                JsonObject session = new JsonObject();
                session.addProperty("accessToken", params.get("accessToken"));
                session.add("roles", gson.toJsonTree(account.roles));
                json(exchange, 200, session);
            }
        } else if (path.equals("/entitlement/oauth/refresh") && post) {
            Account account = refreshTokens.remove(params.get("refreshToken"));
            if (account == null) {
                error(exchange, 403, 4, "Refresh token invalid");
            } else {
                json(exchange, 200, session(account, true));
            }
        } else if (path.equals("/v2/entitlement/logout") && post) {
            String token = params.get("accessToken");
            Account account = accessTokens.containsKey(token) ? accessTokens.get(token) : refreshTokens.get(token);
            if (account != null) {
                accessTokens.values().removeIf(a -> a == account);
                refreshTokens.values().removeIf(a -> a == account);
            }
            respond(exchange, 200, "text/plain", new byte[0]);
        } else if (path.startsWith(VERIFY_PREFIX) && path.endsWith("/verify") && post) {
            String productId = path.substring(VERIFY_PREFIX.length(), path.length() - "/verify".length());
            verify(exchange, productId, new JsonParser().parse(body.isEmpty() ? "{}" : body).getAsJsonObject());
        } else {
            error(exchange, 405, 8, "Not supported: " + exchange.getRequestMethod() + " " + path);
        }
    }

    private void verify(HttpExchange exchange, String productId, JsonObject request) throws IOException {
        String type = request.has("providerType") ? request.get("providerType").getAsString() : "";
        JsonObject data = request.has("receiptData") ? request.getAsJsonObject("receiptData") : new JsonObject();
        String receipt = data.has("receipt") ? data.get("receipt").getAsString() : "";
        Grant granted = new Grant(new ArrayList<>(), new ArrayList<>());
        List<String> invalid = new ArrayList<>();
        if ("subscriptionCode".equals(type)) {
            for (String code : receipt.split(",")) {
                String key = code.trim().toUpperCase(java.util.Locale.ROOT);
                if (key.isEmpty()) {
                    continue;
                }
                Grant grant = codes.get(key);
                if (grant == null) {
                    invalid.add(key);
                } else {
                    granted.add(grant);
                }
            }
        } else if ("entitlement".equals(type)) {
            Account account = accessTokens.get(receipt);
            if (account == null) {
                error(exchange, 403, 4, "Access token invalid");
                return;
            }
            granted.add(account.grant);
        } else {
            Grant grant = storeProducts.get(productId);
            if (grant == null || receipt.isEmpty()) {
                error(exchange, 403, 4, "Receipt not valid for " + productId);
                return;
            }
            granted.add(grant);
        }
        JsonObject answer = new JsonObject();
        answer.add("issueIds", gson.toJsonTree(new ArrayList<>(granted.issueIds)));
        answer.add("productIds", gson.toJsonTree(new ArrayList<>(granted.publicationIds)));
        if (!invalid.isEmpty()) {
            answer.addProperty("invalidCodes", String.join(",", invalid));
        }
        answer.addProperty("reset", true);
        json(exchange, 200, answer);
    }

    private JsonObject session(Account account, boolean withRefresh) {
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, account);
        JsonObject session = new JsonObject();
        session.addProperty("accessToken", accessToken);
        if (withRefresh) {
            String refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, account);
            session.addProperty("refreshToken", refreshToken);
        }
        session.add("roles", gson.toJsonTree(account.roles));
        return session;
    }

    private void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorMessage", message);
        json(exchange, status, error);
    }

    private void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
        respond(exchange, status, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(key, value);
            }
        }
        return params;
    }

    private static final class Account {
        final String username;
        final String password;
        final List<String> roles;
        final Grant grant;

        Account(String username, String password, List<String> roles, Grant grant) {
            this.username = username;
            this.password = password;
            this.roles = roles != null ? roles : new ArrayList<>();
            this.grant = grant;
        }
    }

    private static final class Grant {
        final Set<String> issueIds = new LinkedHashSet<>();
        final Set<String> publicationIds = new LinkedHashSet<>();

        Grant(List<String> issueIds, List<String> publicationIds) {
            if (issueIds != null) {
                this.issueIds.addAll(issueIds);
            }
            if (publicationIds != null) {
                this.publicationIds.addAll(publicationIds);
            }
        }

        void add(Grant other) {
            issueIds.addAll(other.issueIds);
            publicationIds.addAll(other.publicationIds);
        }
    }
}
