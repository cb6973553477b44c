/*
 * Rebuilds the document text so that lines ending in a soft hyphen get a visible hyphen or other
 * edits, then returns a StaticLayout of the result. getHyphenatedLayout copies originalText and
 * splits it into paragraphs at newline indices. Each paragraph is checked on the RxJava
 * computation scheduler against a trial StaticLayout of maxWidth and yields ModificationOp edits,
 * whose offsets are shifted by the paragraph's start. The edit lists are put back into paragraph
 * order and applied to the copy one by one. The calling thread blocks until every paragraph has
 * been processed.
 */
package com.bluejamesbond.text;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.widget.text.TextConstants;
import com.raltalor.purple.storytellingengine.android.widget.text.TextWidget2;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LollipopSpannableDocumentLayout extends SpannableDocumentLayout {

    public LollipopSpannableDocumentLayout(Context context, TextPaint paint, TextWidget2 host, IDocumentLayout.Listener listener) {
        super(context, paint, host, listener);
    }

    /**
     * One edit on the document copy: the characters from start up to end are replaced by text, so
     * equal start and end is an insertion and an empty text is a deletion.
     */
    protected static class ModificationOp {

        int start;
        int end;
        String text;

        public static ModificationOp replace(final int start, final int end, final String text) {

            ModificationOp op = new ModificationOp();
            op.start = start;
            op.end = end;
            op.text = text;

            return op;
        }
    }

    /**
     * Pairs a paragraph's position with the edits found for it, so the results of the parallel map
     * can be sorted back into document order.
     */
    protected static class IndexedParagraphOps {

        int index;
        List<ModificationOp> ops;

        public IndexedParagraphOps(int index, List<ModificationOp> ops) {
            this.index = index;
            // The list is copied, so later changes to the caller's list do not reach this object.
            this.ops = new ArrayList<>(ops);
        }

        /**
         * Equality needs the same index and equal ops lists; ModificationOp does not override
         * equals, so two lists match only when they hold the same op objects in the same order.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }

            IndexedParagraphOps that = (IndexedParagraphOps) o;

            if (this.index != that.index) {
                return false;
            }

            return this.ops != null ? this.ops.equals(that.ops) : that.ops == null;

        }

        @Override
        public int hashCode() {
            int result = this.index;

            result = 31 * result + (this.ops != null ? this.ops.hashCode() : 0);
            return result;
        }
    }

    /**
     * Carries a paragraph's position through the parallel map, where arrival order is lost.
     */
    protected static class IndexedParagraph {

        int index;
        SpannableStringBuilder paragraph;

        public IndexedParagraph(int index, SpannableStringBuilder paragraph) {
            this.index = index;
            this.paragraph = paragraph;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || this.getClass() != o.getClass()) {
                return false;
            }

            IndexedParagraph that = (IndexedParagraph) o;

            if (this.index != that.index) {
                return false;
            }

            return this.paragraph != null ? this.paragraph.equals(that.paragraph) : that.paragraph == null;

        }

        @Override
        public int hashCode() {
            int result = this.index;

            result = 31 * result + (this.paragraph != null ? this.paragraph.hashCode() : 0);
            return result;
        }
    }

    @Override
    protected Layout getHyphenatedLayout(final int maxWidth) {

        // Every edit goes to this copy; originalText is only read.
        SpannableStringBuilder newText = new SpannableStringBuilder(this.originalText);
        TextPaint textPaint = (TextPaint) getPaint();
        // Empty text is laid out unchanged, which also keeps the final charAt(length2 - 1) check
        // from running on an empty string.
        if (newText.length() == 0) {
            return createStaticLayout(newText, textPaint, maxWidth);
        }

        removeDuplicateSoftHyphens(newText);

        // Paragraph i spans from indices[i - 1] (0 for the first) to indices[i], so indices[i - 1]
        // is the value added below as extra to turn an offset inside paragraph i into an offset in
        // newText.
        List<Integer> indices = tokenize2(newText, 0, newText.length(), '\n');

        List<SpannableStringBuilder> paragraphs = new ArrayList<>();

        for (int i = 0, length = indices.size(), previousIndex = 0; i < length; i++) {
            int currentIndex = indices.get(i);

            paragraphs.add(SpannableStringBuilder.valueOf(newText.subSequence(previousIndex, currentIndex)));

            previousIndex = currentIndex;
        }

        // zipWith tags each paragraph with its position and parallel().runOn spreads the
        // paragraphs over computation threads. Rails finish in any order, so
        // sequential().sorted(...) restores paragraph order before flatMap concatenates the edits
        // and blockingGet waits for the full list.
        List<ModificationOp> modificationOps =
                Flowable.fromIterable(paragraphs)
                        .zipWith(Flowable.range(0, paragraphs.size()), (text, index) -> new IndexedParagraph(index, text))
                        .parallel()
                        .runOn(Schedulers.computation())
                        .map(indexedParagraph -> {
                            // Each paragraph works on its own copy and its own buffers; indices,
                            // textPaint and maxWidth are the only outside values it reads.
                            List<ModificationOp> newModOps = new ArrayList<>();
                            final Integer paragraphIndex = indexedParagraph.index;
                            final SpannableStringBuilder paragraph = new SpannableStringBuilder(indexedParagraph.paragraph);
                            final SpannableStringBuilder newWord = new SpannableStringBuilder();
                            final SpannableStringBuilder buffer = new SpannableStringBuilder();

                            Layout tempLayout = createStaticLayout(paragraph, textPaint, maxWidth);

                            // tempLayout is rebuilt after every edit and the loop bound rereads
                            // its line count, so later lines are judged as the edited paragraph
                            // now wraps them.
                            for (int i = 0; i < tempLayout.getLineCount(); i++) {
                                // lineStart is the line's offset inside the paragraph; every
                                // paragraph offset computed below starts from it.
                                int lineStart = tempLayout.getLineStart(i);

                                // Stop when the next line is empty
                                if (TextUtils.isEmpty(getLine(tempLayout, i + 1))) {
                                    break;
                                }

                                CharSequence currentLine = getLine(tempLayout, i);
                                int length = currentLine.length();
                                int lastIndex = length - 1;

                                // Check if current line ends in a soft hyphen
                                boolean addHyphen = currentLine.charAt(lastIndex) == '\u00ad';

                                if (addHyphen) {
                                    // Create new word with hyphen
                                    newWord.clear();
                                    newWord.append(currentLine);
                                    newWord.replace(newWord.length() - 1, newWord.length(), "-", 0, "-".length());
                                    // When the line still fits with its trailing soft hyphen
                                    // swapped for a visible one, the else branch makes that swap.
                                    // Otherwise the last word is split at an earlier soft hyphen
                                    // or gets a marker.
                                    if (!fitsInLine(newWord, textPaint, maxWidth)) {
                                        // Get word
                                        int start = Math.max(0, TextUtils.lastIndexOf(currentLine, ' ')) + 1;

                                        CharSequence word = currentLine.subSequence(start, length - 1);

                                        // Find a hyphen to replace to make the word fit on line
                                        // Tokenize word for soft hyphens
                                        List<Integer> indices2 = tokenize2(word, 0, word.length(), '\u00ad');

                                        // No soft hyphens in word
                                        if (indices2.isEmpty()) {
                                            int extra = 0;

                                            if (paragraphIndex > 0) {
                                                extra = indices.get(paragraphIndex - 1);
                                            }

                                            // Insert a marker before the word and drop the trailing soft hyphen
                                            int insertAt = lineStart + start;
                                            paragraph.replace(insertAt, insertAt, TextConstants.MARKER);
                                            newModOps.add(ModificationOp.replace(insertAt + extra, insertAt + extra, TextConstants.MARKER));

                                            int appendAt = lineStart + length + 1;
                                            paragraph.replace(appendAt - 1, appendAt, "");
                                            newModOps.add(ModificationOp.replace(appendAt - 1 + extra, appendAt + extra, ""));

                                            // The paragraph is laid out again so that the
                                            // remaining lines are read from the edited text.
                                            tempLayout = createStaticLayout(paragraph, textPaint, maxWidth);
                                        } else {
                                            // Insert hyphen if that word fits now
                                            // Iterate each syllable to see if word fits
                                            // If we've iterated through all possible syllables and none fit, the word is not hyphenated

                                            int extra = 0;

                                            if (paragraphIndex > 0) {
                                                extra = indices.get(paragraphIndex - 1);
                                            }

                                            // Soft hyphens are tried from the last one backwards,
                                            // so the longest prefix that fits with a visible
                                            // hyphen wins. If no prefix fits, this line is left
                                            // unchanged.
                                            for (int j = indices2.size() - 1; j >= 0; j--) {
                                                int index = indices2.get(j);

                                                // partial runs from the line start through the soft
                                                // hyphen at word offset index. With start 4 and
                                                // index 2 it is the line's first 7 characters, and
                                                // its last character is then swapped for a hyphen.
                                                CharSequence partial = currentLine.subSequence(0, index + 1 + start);

                                                buffer.clear();
                                                buffer.append(partial);

                                                // new word = subword + hyphen
                                                buffer.replace(buffer.length() - 1, buffer.length(), "-", 0, HYPHEN_LENGTH);

                                                if (fitsInLine(buffer, textPaint, maxWidth)) {
                                                    // insertAt - 1 is that soft hyphen's offset in the
                                                    // paragraph: with lineStart 10, start 4 and index 2
                                                    // it is 16.
                                                    int insertAt = lineStart + start + index + 1;
                                                    paragraph.replace(insertAt - 1, insertAt, "-", 0, HYPHEN_LENGTH);
                                                    newModOps.add(ModificationOp.replace(insertAt - 1 + extra, insertAt + extra, "-"));

                                                    tempLayout = createStaticLayout(paragraph, textPaint, maxWidth);

                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // The trailing soft hyphen sits at lineStart + length - 1
                                        // and is replaced in place by the visible hyphen.
                                        int insertAt = lineStart + length;
                                        paragraph.replace(insertAt - 1, insertAt, "-", 0, HYPHEN_LENGTH);

                                        int extra = paragraphIndex > 0 ? indices.get(paragraphIndex - 1) : 0;
                                        newModOps.add(ModificationOp.replace(insertAt - 1 + extra, insertAt + extra, "-"));

                                        tempLayout = createStaticLayout(paragraph, textPaint, maxWidth);
                                    }
                                }
                            }

                            return new IndexedParagraphOps(indexedParagraph.index, newModOps);
                        })
                        .sequential()
                        .sorted((e1, e2) -> Integer.valueOf(e1.index).compareTo(e2.index))
                        .flatMap(indexedOps -> Flowable.fromIterable(indexedOps.ops))
                        .toList()
                        .blockingGet();

        // Ops are applied in the collected order. Each op's offsets are a position in its edited
        // paragraph plus that paragraph's start in the unedited copy.
        for (ModificationOp modificationOp : modificationOps) {
            newText.replace(modificationOp.start, modificationOp.end, modificationOp.text, 0, modificationOp.text.length());
        }

        int length2 = newText.length();

        // Terminate the text with a marker unless it already ends with a newline
        if (newText.charAt(length2 - 1) != '\n') {
            newText.replace(length2, length2, TextConstants.MARKER);
        }

        // The final layout uses the same paint and width as the trial layouts, so it wraps as they
        // predicted.
        return createStaticLayout(newText, textPaint, maxWidth);
    }

}
