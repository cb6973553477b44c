/*
 * Builds the hyphenated layout on API 26 and up by replacing chosen soft hyphens with a visible
 * hyphen followed by a newline, which forces the line break at that point. getHyphenatedLayout
 * splits a copy of originalText into paragraphs that keep their delimiter. It scans them in
 * parallel on the computation scheduler with trial StaticLayouts and returns, per paragraph, the
 * chosen soft hyphens as offsets in the unedited copy. After the lists are sorted back into
 * paragraph order, the replacements are applied with a running shift, removeSoftHyphens runs over
 * the whole text, and the result is laid out with the same builder settings as every trial.
 */
package com.bluejamesbond.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.util.Pair;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.widget.text.TextConstants;
import com.raltalor.purple.storytellingengine.android.widget.text.TextWidget2;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(26)
public class OreoSpannableDocumentLayout extends SpannableDocumentLayout {

    private static final Logger LOG = LoggerFactory.getLogger(OreoSpannableDocumentLayout.class);

    public OreoSpannableDocumentLayout(Context context, TextPaint paint, TextWidget2 host, IDocumentLayout.Listener listener) {
        super(context, paint, host, listener);
    }

    @Override
    protected Layout getHyphenatedLayout(final int maxWidth) {

        // Only this copy is edited; originalText is read once here.
        SpannableStringBuilder newText = new SpannableStringBuilder(originalText);
        TextPaint textPaint2 = (TextPaint) getPaint();


        // Returning early keeps charAt(length - 1) below from running on an empty string.
        if (newText.length() == 0) {
            return createStaticLayoutOreo(newText, textPaint2, maxWidth);
        }

        removeDuplicateSoftHyphens(newText);

        List<Integer> indices = tokenize2(newText, 0, newText.length(), '\n');

        List<SpannableStringBuilder> paragraphs = new ArrayList<>();

        for (int i = 0, length = indices.size(), previousIndex = 0; i < length; i++) {
            // Each paragraph ends one past its token index, clamped to the text length, so it
            // keeps its delimiter and paragraph p starts at indices[p - 1] + 1. With indices 4 and
            // 9, the first two paragraphs cover 0 to 5 and 5 to 10.
            int currentIndex = Math.min(indices.get(i) + 1, newText.length());

            paragraphs.add(SpannableStringBuilder.valueOf(newText.subSequence(previousIndex, currentIndex)));

            previousIndex = currentIndex;
        }

        // Pair::create tags each paragraph with its position; sorting by it after sequential()
        // restores document order lost on the parallel rails.
        List<Integer> modificationOps =
                Flowable.fromIterable(paragraphs)
                        .zipWith(Flowable.range(0, paragraphs.size()), Pair::create)
                        .parallel()
                        .runOn(Schedulers.computation())
                        .map(indexedParagraph -> {
                            List<Integer> newModOps = new ArrayList<>();
                            final Integer paragraphIndex = indexedParagraph.second;
                            final SpannableStringBuilder paragraph = new SpannableStringBuilder(indexedParagraph.first);
                            final SpannableStringBuilder buffer = new SpannableStringBuilder();

                            // Rebuilt after every replacement, and the loop rereads its line
                            // count, so later lines reflect the inserted newlines.
                            Layout tempLayout = createStaticLayoutOreo(paragraph, textPaint2, maxWidth);

                            int i;

                            // Counts the "-\n" replacements made so far in this paragraph; each
                            // one lengthens the paragraph by one character.
                            int removedHyphen = 0;

                            for (i = 0; i < tempLayout.getLineCount(); i++) {
                                CharSequence nextLine = getLine(tempLayout, i + 1);

                                // The candidate word is taken from line i + 1, so the scan stops
                                // once that line is empty.
                                if (TextUtils.isEmpty(nextLine)) {
                                    break;
                                }

                                // Get next word
                                List<Integer> spaces = tokenize2(nextLine, 0, nextLine.length() - 1, ' ');

                                if (spaces.isEmpty()) {
                                    continue;
                                }

                                int index = spaces.get(0);
                                CharSequence word = nextLine.subSequence(0, index);

                                // Tokenize word for soft hyphens
                                List<Integer> indices2 = tokenize2(word, 0, word.length() - 1, '\u00ad');

                                if (indices2.size() > 1) {
                                    // First word of the next line
                                    // Find the last soft hyphen at which the current line still fits
                                    final int lineStart = tempLayout.getLineStart(i);
                                    // The end of line i is where line i + 1 starts, so index +
                                    // lineEnd is the paragraph offset of the soft hyphen.
                                    final int lineEnd = tempLayout.getLineEnd(i);
                                    int lastHyphen = -1;

                                    // Every soft hyphen of the word is tried in order, stopping at
                                    // the first that no longer fits, so lastHyphen ends at the
                                    // farthest one that fits.
                                    for (int j = 0; j < indices2.size(); j++) {
                                        index = indices2.get(j);

                                        buffer.clear();
                                        buffer.append(paragraph.subSequence(lineStart, index + lineEnd + 1));

                                        int length = buffer.length();

                                        // The soft hyphen ending the trial text becomes a visible
                                        // hyphen. removeSoftHyphens then runs over the trial text
                                        // just as it runs over newText before the final layout, so
                                        // the measurement matches the final treatment.
                                        buffer.replace(length - 1, length, "-");

                                        removeSoftHyphens(buffer, 0, buffer.length());

                                        if (fitsInLineOreo(buffer, textPaint2, maxWidth)) {
                                            lastHyphen = index + lineEnd;
                                        } else {
                                            break;
                                        }
                                    }

                                    if (lastHyphen != -1) {
                                        // One character becomes two, and the newline forces the
                                        // break right after the visible hyphen.
                                        paragraph.replace(lastHyphen, lastHyphen + 1, "-\n");

                                        // Subtracting removedHyphen undoes the one-character
                                        // growth of each earlier replacement in this paragraph,
                                        // giving an offset in the unedited copy. In a paragraph
                                        // starting at 100, soft hyphens at 10 and then at 31
                                        // (after one replacement) are stored as 110 and 130.
                                        newModOps.add((paragraphIndex > 0 ? indices.get(paragraphIndex - 1) + 1 : 0) + lastHyphen - removedHyphen);

                                        removedHyphen++;
                                        tempLayout = createStaticLayoutOreo(paragraph, textPaint2, maxWidth);
                                    }
                                }
                            }

                            return Pair.create(indexedParagraph.second, newModOps);
                        })
                        .sequential()
                        .sorted((e1, e2) -> e1.first.compareTo(e2.first))
                        .flatMap(indexedOps -> Flowable.fromIterable(indexedOps.second))
                        .toList()
                        .blockingGet();

        int offset = 0;

        // Each replacement inserts one extra character, so later indices shift by the count so far
        for (Integer hyphenIndex : modificationOps) {
            // Continuing that example, the stored offsets 110 and 130 are replaced at 110 and 131.
            newText.replace(hyphenIndex + offset, hyphenIndex + offset + 1, "-\n");
            offset++;
        }

        // This runs only after the replacements because the stored offsets were measured on text
        // that still held every soft hyphen.
        removeSoftHyphens(newText, 0, newText.length());

        int length = newText.length();

        // Terminate the text with a marker unless it already ends with a newline
        if (newText.charAt(length - 1) != '\n') {
            newText.append(TextConstants.MARKER);
        }

        return createStaticLayoutOreo(newText, textPaint2, maxWidth);
    }

    /**
     * A text fits when the trial layout keeps it on one line.
     */
    private static boolean fitsInLineOreo(SpannableStringBuilder line, TextPaint textPaint, int maxWidth) {
        return createStaticLayoutOreo(line, textPaint, maxWidth).getLineCount() == 1;
    }

    /**
     * Trial and final layouts share these builder settings, so each fit test is measured the same
     * way the final text is laid out.
     */
    private static StaticLayout createStaticLayoutOreo(SpannableStringBuilder line, TextPaint textPaint, int maxWidth) {
        final StaticLayout.Builder staticLayoutBuilder = StaticLayout.Builder.obtain(line, 0, line.length(), textPaint, maxWidth);

        // Disable built-in hyphenation
        staticLayoutBuilder.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        staticLayoutBuilder.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);

        return staticLayoutBuilder.build();
    }
}
