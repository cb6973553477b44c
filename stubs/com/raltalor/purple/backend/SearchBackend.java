/*
 * Stand-in for the maker's search endpoint (not available; SearchAPI names it): GET {base}/search, served by
 * KioskBackendServer. It searches the served catalog (the folder's kiosk.xml) and the page texts of its issues.
 *
 *  - query=PHRASE  the words to look for (400 when missing or blank); matched case-insensitively in the issue's
 *                  displayName and in each page's title and text;
 *  - issueId=ID    only search that issue;
 *  - fuzzy=true    a word of four letters or more also matches a word of the text one edit away;
 *  - findAll=true  a page (or issue name) matches only when all words match, else any word is enough;
 *  - sortPages=true  the pages of an issue by number of hits (most first), else by page index.
 * Page texts are the folder's pages/ISSUE_ID.json: [{"label": "1", "title": "...", "text": "..."}, ...], a page's
 * index being its position. The answer is JSON: [{"issueId": ID, "pages": [{"index", "label", "title",
 * "excerpt"}]}], issues in catalog order, the excerpt with the first match in <b></b>.
 */
package com.raltalor.purple.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class SearchBackend {

    static final String PATH = "/search";

    private static final int EXCERPT_CONTEXT = 40;

    private final File folder;

    SearchBackend(File folder) {
        this.folder = folder;
    }

    /** @return the JSON answer, or null when the query is missing (a bad request) */
    byte[] search(Map<String, String> params) throws Exception {
        final String query = params.get("query");
        if (query == null || query.trim().isEmpty()) {
            return null;
        }
        final String[] words = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        final boolean fuzzy = Boolean.parseBoolean(params.get("fuzzy"));
        final boolean findAll = Boolean.parseBoolean(params.get("findAll"));
        final boolean sortPages = Boolean.parseBoolean(params.get("sortPages"));
        final String onlyIssue = params.get("issueId");

        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        final NodeList issues = factory.newDocumentBuilder()
                .parse(new File(folder, KioskBackendServer.CATALOG_FILE)).getElementsByTagName("issue");

        final JsonArray answer = new JsonArray();
        for (int i = 0; i < issues.getLength(); i++) {
            final Element issue = (Element) issues.item(i);
            final String issueId = issue.getAttribute("issueId");
            if (onlyIssue != null && !onlyIssue.equals(issueId)) {
                continue;
            }
            final List<JsonObject> pages = new ArrayList<>();
            final List<Integer> hits = new ArrayList<>();
            final JsonArray pageTexts = pageTexts(issueId);
            for (int index = 0; index < pageTexts.size(); index++) {
                final JsonObject page = pageTexts.get(index).getAsJsonObject();
                final String title = string(page, "title");
                final String text = string(page, "text");
                final int count = hits(title + " " + text, words, fuzzy, findAll);
                if (count > 0) {
                    final JsonObject result = new JsonObject();
                    result.addProperty("index", index);
                    result.addProperty("label", page.has("label") ? string(page, "label") : String.valueOf(index + 1));
                    result.addProperty("title", title);
                    result.addProperty("excerpt", excerpt(text.isEmpty() ? title : text, words, fuzzy));
                    int at = pages.size();
                    if (sortPages) {
                        while (at > 0 && hits.get(at - 1) < count) {
                            at--;
                        }
                    }
                    pages.add(at, result);
                    hits.add(at, count);
                }
            }
            final NodeList names = issue.getElementsByTagName("displayName");
            final String name = names.getLength() > 0 ? names.item(0).getTextContent() : "";
            if (pages.isEmpty() && hits(name, words, fuzzy, findAll) == 0) {
                continue;
            }
            final JsonObject result = new JsonObject();
            result.addProperty("issueId", issueId);
            final JsonArray pageArray = new JsonArray();
            pages.forEach(pageArray::add);
            result.add("pages", pageArray);
            answer.add(result);
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private JsonArray pageTexts(String issueId) throws Exception {
        final File file = new File(new File(folder, "pages"), issueId + ".json");
        if (!file.isFile()) {
            return new JsonArray();
        }
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static String string(JsonObject object, String name) {
        final JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /** @return the number of hits of the words in the text, 0 when it doesn't match */
    private static int hits(String text, String[] words, boolean fuzzy, boolean findAll) {
        final String[] tokens = text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        int total = 0;
        for (String word : words) {
            int count = 0;
            for (String token : tokens) {
                if (matches(token, word, fuzzy)) {
                    count++;
                }
            }
            if (count == 0 && findAll) {
                return 0;
            }
            total += count;
        }
        return total;
    }

    private static boolean matches(String token, String word, boolean fuzzy) {
        if (token.isEmpty()) {
            return false;
        }
        return token.contains(word) || fuzzy && word.length() >= 4 && oneEditApart(token, word);
    }

    private static boolean oneEditApart(String a, String b) {
        if (Math.abs(a.length() - b.length()) > 1) {
            return false;
        }
        int i = 0;
        int j = 0;
        int edits = 0;
        while (i < a.length() && j < b.length()) {
            if (a.charAt(i) == b.charAt(j)) {
                i++;
                j++;
                continue;
            }
            if (++edits > 1) {
                return false;
            }
            if (a.length() > b.length()) {
                i++;
            } else if (a.length() < b.length()) {
                j++;
            } else {
                i++;
                j++;
            }
        }
        return edits + (a.length() - i) + (b.length() - j) <= 1;
    }

    /** Some text around the first match, the matching word in bold. */
    private static String excerpt(String text, String[] words, boolean fuzzy) {
        final java.util.regex.Matcher tokens = java.util.regex.Pattern.compile("[\\p{L}\\p{N}]+").matcher(text);
        while (tokens.find()) {
            final String token = tokens.group().toLowerCase(Locale.ROOT);
            for (String word : words) {
                if (matches(token, word, fuzzy)) {
                    final int from = Math.max(0, tokens.start() - EXCERPT_CONTEXT);
                    final int to = Math.min(text.length(), tokens.end() + EXCERPT_CONTEXT);
                    return (from > 0 ? "…" : "") + text.substring(from, tokens.start()) + "<b>" + tokens.group() + "</b>"
                            + text.substring(tokens.end(), to) + (to < text.length() ? "…" : "");
                }
            }
        }
        return text.substring(0, Math.min(text.length(), 2 * EXCERPT_CONTEXT));
    }
}
