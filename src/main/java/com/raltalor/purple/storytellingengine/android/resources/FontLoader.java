/*
 * Resolves a font name to a Typeface by trying fonts/<name>.ttf, then fonts/<name>.otf, through
 * the FontResolver. Each result is memoised in the shared cache under its file name. When neither
 * file yields a typeface, the name is reported once to the logger and to the engine's story log,
 * and null is returned.
 */
package com.raltalor.purple.storytellingengine.android.resources;

import android.graphics.Typeface;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.cache.Cache;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontLoader implements FontProvider {

	private static final Logger LOG = LoggerFactory.getLogger(FontLoader.class);

	private final StorytellingEngine engine;

	private final FontResolver source;

	private final Cache<Typeface> typefaceCache;

	/**
	 * Names already reported as missing, used only so each unknown name is warned about once; it
	 * grows by one entry per distinct unknown name.
	 */
	private final List<String> missingFonts = new ArrayList<>();

	public FontLoader(final StorytellingEngine engine, final Cache<Typeface> typefaceCache, final FontResolver source) {
		this.engine = engine;
		this.typefaceCache = typefaceCache;
		this.source = source;
	}

	@Override
    public Typeface getTypeface(final String name) {
		// For name "Serif" the lookups are key Serif.ttf at fonts/Serif.ttf, then key Serif.otf at
		// fonts/Serif.otf.
		final String fontFileName = name + ".ttf";
		Typeface typeface = loadTypeface(fontFileName, "fonts/" + fontFileName);
		if (typeface == null) {
			LOG.debug("Could not find ttf font for {}, trying otf", name);
			final String fontOtfFileName = name + ".otf";
			typeface = loadTypeface(fontOtfFileName, "fonts/" + fontOtfFileName);
		}
		if (typeface == null && !missingFonts.contains(name)) {
            LOG.warn("Font {} is unavailable", name);
            missingFonts.add(name);
            engine.getLog().log(StorytellingLog.LogMessage.builder("Font").level(StorytellingLog.LogMessage.LogLevel.WARN).message(String.format("Unknown font '%s'", name)).build());
        }
		return typeface;
	}

	private Typeface loadTypeface(final String name, final String path) {
		// Keyed by file name rather than path, so the .ttf and .otf variants get separate entries.
		// A null result from createTypeface is stored here as well.
		if (!typefaceCache.contains(name)) {
			final Typeface typeface = createTypeface(path);
			typefaceCache.put(name, typeface);
			return typeface;
		} else {
			return typefaceCache.get(name);
		}
	}

	private Typeface createTypeface(final String path) {
		Typeface res;
		try {
			res = source.loadTypeface(path);
		} catch (Exception e) {
			LOG.warn("Could not create typeface for {}: {}", path, e.getMessage());
			res = null;
		}
		return res;
	}

}
