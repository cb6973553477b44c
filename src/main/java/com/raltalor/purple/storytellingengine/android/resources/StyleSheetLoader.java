/*
 * Loads the engine's configured stylesheet from the FileStore in one of two parsed forms and keeps
 * it for later lookups. The constructor parses either the cz.vutbr.web StyleSheet, when selection
 * is enabled, or the CSSOM document. The other form is parsed lazily on first request. StyleSheet
 * results are shared through the cache keyed by absolute path, while the CSSOM document is held
 * only by this instance. findRule searches that document for a style rule named by a bare class
 * name or by class.selector.
 */
package com.raltalor.purple.storytellingengine.android.resources;

import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.cache.Cache;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

import cz.vutbr.web.css.CSSException;
import cz.vutbr.web.css.CSSFactory;
import cz.vutbr.web.css.StyleSheet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StyleSheetLoader {

	private static final Logger LOG = LoggerFactory.getLogger(StyleSheetLoader.class);

	private final FileStore source;

	private final String path;

	/**
	 * CSSOM form. It stays null while the file is missing or fails to parse, in which case every
	 * getDocument call parses again.
	 */
	private CSSStyleSheet document;

	private final Cache<StyleSheet> styleSheetCache;

	private StyleSheet styleSheet;

	public StyleSheetLoader(final Cache<StyleSheet> styleSheetCache, final EngineConfig config, final FileStore source) {
		this.styleSheetCache = styleSheetCache;
		this.source = source;
		this.path = config.getStyleSheetName();
		// Runs in the constructor, so building a loader reads and parses the file immediately.
		load(config);
	}

	/**
	 * Synchronised like getStyleSheet and getDocument, so each form is initialised at most once
	 * per instance while it parses successfully.
	 */
	public synchronized CSSStyleDeclaration findRule(final String className, final String selector) {
		CSSStyleSheet doc = getDocument();
		return findRuleInDocument(doc, className, selector);
	}

	public synchronized StyleSheet getStyleSheet() {
		if (styleSheet == null) {
			styleSheet = parseStyleSheet();
		}
		return styleSheet;
	}

	private void load(EngineConfig config) {
		if (config.isSelectionEnabled()) {
			getStyleSheet();
		} else {
			getDocument();
		}
	}

	private String resolvePath() {
		String ret;
		try {
			ret = source.getAbsolutePath(path);
		} catch (FileNotFoundException e) {
			// Falls back to the raw configured path as the cache key when the store cannot resolve
			// it.
			ret = path;
		}
		return ret;
	}

	private StyleSheet parseStyleSheet() {
		final String absolutePath = resolvePath();
		// A cache hit skips the existence check and the file read entirely, even for a different
		// loader instance.
		if (styleSheetCache.contains(absolutePath)) {
			return styleSheetCache.get(absolutePath);
		}

		StyleSheet result = null;
		// A null or empty configured name, or a missing file, yields null without logging.
		if (!TextUtils.isEmpty(path) && source.exists(path)) {
			try {
				try (InputStream in = source.openStream(path)) {
					final String content = org.apache.commons.io.IOUtils.toString(in, Charsets.UTF_8);
					result =  CSSFactory.parseString(content, null);
					// Only successful parses are cached; a failure leaves no entry, so the next
					// call retries.
					styleSheetCache.put(absolutePath, result);
				}
			} catch (IOException | CSSException e) {
				LOG.error("error: {}", e.getMessage(), e);
			}
		}
		return result;
	}

	private synchronized CSSStyleSheet getDocument() {
		if (document == null) {
			document = parseDocument();
		}
		return document;
	}

	private CSSStyleSheet parseDocument() {
		CSSStyleSheet result = null;
		if (!TextUtils.isEmpty(path) && source.exists(path)) {
			try {
				try (InputStream in = source.openStream(path)) {
					// This local InputSource shadows the source field until the end of the block;
					// the FileStore stream was already opened above.
					InputSource source = new InputSource(new InputStreamReader(in, "UTF-8"));
					com.steadystate.css.parser.CSSOMParser parser = new com.steadystate.css.parser.CSSOMParser();
					result = parser.parseStyleSheet(source, null, null);
                }
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
			}
		}
		return result;
	}

	private CSSStyleDeclaration findRuleInDocument(final CSSStyleSheet doc, final String className, final String selector) {
		if (doc != null) {
			CSSRuleList rules = doc.getCssRules();
			int count = rules.getLength();
			for (int i = 0; i < count; i++) {
				// Returns the first matching rule in document order, so earlier rules win over
				// later duplicates. The type code 1 below is CSSRule.STYLE_RULE.
				CSSRule rule = rules.item(i);
				// only style rules are matched
				if (rule.getType() == 1) {
					CSSStyleRule styleRule = (CSSStyleRule) rule;
					CSSStyleDeclaration ret = matchRule(className, selector, styleRule);
					if (ret != null) {
						return ret;
					}
				}
			}
		}
		return null;
	}

	private CSSStyleDeclaration matchRule(final String className, final String selector, final CSSStyleRule styleRule) {
		String styleRuleSelector = styleRule.getSelectorText();
		// With className "button" and an empty selector, rule "button" matches. With selector
		// "primary", rule "button" returns null and only a dotted rule can match.
		if (styleRuleSelector.equals(className) && TextUtils.isEmpty(selector)) {
            return styleRule.getStyle();
        } else if (styleRuleSelector.contains(".")) {
            // "button.primary" splits into ["button","primary"] and matches className "button"
            // with selector "primary". "a.b.c" has three parts and never matches. ".primary"
            // splits into ["","primary"] and matches only an empty className.
            String[] selectors = styleRuleSelector.split("\\.");
            if (selectors.length == 2) {
                if (selectors[0].equals(className) && selectors[1].equals(selector)) {
                    return styleRule.getStyle();
                }
            } else {
                return null;
            }
        }
		return null;
	}
}
