package com.raltalor.purple.storytellingengine.android.resources;

import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.cache.Cache;
import com.steadystate.a.a.a.a.l;
import com.steadystate.a.a.b.a.g;
import com.steadystate.a.a.b.a.h;
import com.steadystate.a.a.b.a.i;
import com.steadystate.a.a.b.a.j;
import com.steadystate.a.a.b.a.k;

import cz.vutbr.web.Config;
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

	static {
		Config.LOGGING_ENABLED = false;
	}

	private static final Logger LOG = LoggerFactory.getLogger(StyleSheetLoader.class);

	private final FileStore source;

	private final String path;

	private k document;

	private final Cache<StyleSheet> styleSheetCache;

	private StyleSheet styleSheet;

	public StyleSheetLoader(final Cache<StyleSheet> styleSheetCache, final EngineConfig config, final FileStore source) {
		this.styleSheetCache = styleSheetCache;
		this.source = source;
		this.path = config.getStyleSheetName();
		load(config);
	}

	public synchronized i findRule(final String className, final String selector) {
		k doc = getDocument();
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
			ret = path;
		}
		return ret;
	}

	private StyleSheet parseStyleSheet() {
		final String absolutePath = resolvePath();
		if (styleSheetCache.contains(absolutePath)) {
			return styleSheetCache.get(absolutePath);
		}

		StyleSheet result = null;
		if (!TextUtils.isEmpty(path) && source.exists(path)) {
			try {
				try (InputStream in = source.openStream(path)) {
					final String content = org.apache.commons.io.IOUtils.toString(in, Charsets.UTF_8);
					result =  CSSFactory.parseString(content, null);
					styleSheetCache.put(absolutePath, result);
				}
			} catch (IOException | CSSException e) {
				LOG.error("error: {}", e.getMessage(), e);
			}
		}
		return result;
	}

	private synchronized k getDocument() {
		if (document == null) {
			document = parseDocument();
		}
		return document;
	}

	private k parseDocument() {
		k result = null;
		if (!TextUtils.isEmpty(path) && source.exists(path)) {
			try {
				try (InputStream in = source.openStream(path)) {
					l source = new l(new InputStreamReader(in, "UTF-8"));
					com.steadystate.css.parser.CSSOMParser parser = new com.steadystate.css.parser.CSSOMParser();
					result = parser.a(source, null, null);
                }
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
			}
		}
		return result;
	}

	private i findRuleInDocument(final k doc, final String className, final String selector) {
		if (doc != null) {
			h rules = doc.e();
			int count = rules.b();
			for (int i = 0; i < count; i++) {
				g rule = rules.a(i);
				// only style rules are matched
				if (rule.b() == 1) {
					j styleRule = (j) rule;
					i ret = matchRule(className, selector, styleRule);
					if (ret != null) {
						return ret;
					}
				}
			}
		}
		return null;
	}

	private i matchRule(final String className, final String selector, final j styleRule) {
		String styleRuleSelector = styleRule.d();
		if (styleRuleSelector.equals(className) && TextUtils.isEmpty(selector)) {
            return styleRule.e();
        } else if (styleRuleSelector.contains(".")) {
            String[] selectors = styleRuleSelector.split("\\.");
            if (selectors.length == 2) {
                if (selectors[0].equals(className) && selectors[1].equals(selector)) {
                    return styleRule.e();
                }
            } else {
                return null;
            }
        }
		return null;
	}
}
