/*
 * Builds the hyphenated layout on API 23 and up. For each wrapped line it looks at the first word
 * of the following line and picks the farthest of its soft hyphens at which the current line, plus
 * that word prefix and a visible hyphen, still fits on one line. getHyphenatedLayout splits a copy
 * of originalText into paragraphs and checks them in parallel on the computation scheduler with
 * trial StaticLayouts. It gathers the newText offsets of the chosen soft hyphens in paragraph
 * order, turns those characters into visible hyphens, and lays out the result with the same
 * builder settings used for every trial.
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

@TargetApi(23)
public class MarshmallowSpannableDocumentLayout extends SpannableDocumentLayout {

    public MarshmallowSpannableDocumentLayout(Context context, TextPaint paint, TextWidget2 host, IDocumentLayout.Listener listener) {
        super(context, paint, host, listener);
    }

    @Override
    protected Layout getHyphenatedLayout(final int maxWidth) {

        // Only this copy is edited; originalText is read once here.
        SpannableStringBuilder newText = new SpannableStringBuilder(originalText);
        TextPaint textPaint2 = (TextPaint) getPaint();

        // Returning early keeps charAt(length2 - 1) below from running on an empty string.
        if (newText.length() == 0) {
            return createStaticLayoutMarshmallowAndHigher(newText, textPaint2, maxWidth);
        }

        removeDuplicateSoftHyphens(newText);

        // Paragraph p spans from indices[p - 1] (0 for p = 0) to indices[p], so indices[p - 1]
        // converts a paragraph offset into a newText offset.
        List<Integer> indices = tokenize(newText, 0, newText.length(), '\n');

        List<SpannableStringBuilder> paragraphs = new ArrayList<>();

        for (int i = 0, length = indices.size(), previousIndex = 0; i < length; i++) {
            int currentIndex = indices.get(i);

            paragraphs.add(SpannableStringBuilder.valueOf(newText.subSequence(previousIndex, currentIndex)));

            previousIndex = currentIndex;
        }

        // Pair::create tags each paragraph with its position. The map returns that position with
        // its hyphen offsets, and after sequential() the pairs are sorted by position because the
        // parallel rails finish in any order.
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
                            // count, so later lines are judged on the edited paragraph.
                            Layout tempLayout = createStaticLayoutMarshmallowAndHigher(paragraph, textPaint2, maxWidth);
                            int i;

                            for (i = 0; i < tempLayout.getLineCount(); ++i) {
                                // The candidate word comes from the start of line i + 1, so line i
                                // is only handled while that next line has text.
                                CharSequence nextLine = getLine(tempLayout, i + 1);

                                if (TextUtils.isEmpty(nextLine)) {
                                    break;
                                }

                                // Get next word
                                List<Integer> spaces = tokenize(nextLine, 0, nextLine.length() - 1, ' ');

                                // A next line with no space gives no candidate word and is
                                // skipped.
                                if (spaces.isEmpty()) {
                                    continue;
                                }

                                int index = spaces.get(0);
                                CharSequence word = nextLine.subSequence(0, index);

                                // Tokenize word for soft hyphens
                                List<Integer> indices2 = tokenize(word, 0, word.length() - 1, '\u00ad');

                                if (indices2.size() > 1) {
                                    // First word of the next line
                                    // Find the last soft hyphen at which the current line still fits
                                    final int lineStart = tempLayout.getLineStart(i);
                                    // The end of line i is where line i + 1 begins, so lineEnd +
                                    // index is the paragraph offset of a soft hyphen at word
                                    // offset index.
                                    final int lineEnd = tempLayout.getLineEnd(i);
                                    int lastHyphen = -1;

                                    // Soft hyphens are tried from the first one forward, stopping
                                    // at the first that no longer fits, so lastHyphen ends at the
                                    // farthest one that fits; every entry of indices2 except the
                                    // last is tried. With lineEnd 20 and entries 3, 6 and 9, only
                                    // 3 and 6 are tried, and if 3 fits but 6 does not, lastHyphen
                                    // is 23.
                                    for (int j = 0; j < indices2.size() - 1; j++) {
                                        index = indices2.get(j);

                                        buffer.clear();
                                        // The trial text is line i plus the word prefix through
                                        // the soft hyphen; its last character then becomes a
                                        // visible hyphen.
                                        buffer.append(paragraph.subSequence(lineStart, lineEnd + index + 1));

                                        int length = buffer.length();

                                        buffer.replace(length - 1, length, "-", 0, HYPHEN_LENGTH);

                                        if (fitsInLineMarshmallow(buffer, textPaint2, maxWidth)) {
                                            lastHyphen = lineEnd + index;
                                        } else {
                                            break;
                                        }
                                    }

                                    if (lastHyphen != -1) {
                                        paragraph.replace(lastHyphen, lastHyphen + 1, "-", 0, HYPHEN_LENGTH);
                                        // The stored value is an absolute newText offset: the
                                        // paragraph's start plus lastHyphen.
                                        newModOps.add((paragraphIndex > 0 ? indices.get(paragraphIndex - 1) : 0) + lastHyphen);

                                        // Relaid so the following iterations read their lines from
                                        // the edited paragraph.
                                        tempLayout = createStaticLayoutMarshmallowAndHigher(paragraph, textPaint2, maxWidth);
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

        // Replace the chosen soft hyphens with visible hyphens
        for (Integer hyphenIndex : modificationOps) {
            newText.replace(hyphenIndex, hyphenIndex + 1, "-", 0, HYPHEN_LENGTH);
        }

        int length2 = newText.length();

        // Terminate the text with a marker unless it already ends with a newline
        if (newText.charAt(length2 - 1) != '\n') {
            newText.append(TextConstants.MARKER);
        }

        return createStaticLayoutMarshmallowAndHigher(newText, textPaint2, maxWidth);
    }

    /**
     * A text fits when the trial layout keeps it on a single line.
     */
    private static boolean fitsInLineMarshmallow(SpannableStringBuilder line, TextPaint textPaint, int maxWidth) {
        return createStaticLayoutMarshmallowAndHigher(line, textPaint, maxWidth).getLineCount() == 1;
    }

    /**
     * Platform hyphenation is off, so hyphens come only from the soft hyphens replaced here. Trial
     * and final layouts share these settings, so fits are measured the same way the final text is
     * laid out.
     */
    private static StaticLayout createStaticLayoutMarshmallowAndHigher(SpannableStringBuilder line, TextPaint textPaint, int maxWidth) {
        StaticLayout.Builder staticLayoutBuilder = StaticLayout.Builder.obtain(line, 0, line.length(), textPaint, maxWidth);
        staticLayoutBuilder.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        staticLayoutBuilder.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);

        return staticLayoutBuilder.build();
    }


}
