/*
 * Renders the first page of a PDF source into a grid of fixed-size bitmap tiles sized to the
 * current view, and shows a scaled thumbnail of the page until those tiles exist. load() starts a
 * background task that reads the page size in points and, when thumbnail caching is on, loads or
 * renders a PNG thumbnail, then marks the renderer ready. Each draw() call first asks for tiles
 * covering an enlarged area around the visible rectangle, then paints cached tiles or thumbnail
 * slices. Tile work runs on an executor looked up by the cache folder path. Tiles are handed back
 * as each one finishes and are kept in a map keyed by row-major grid index. recycle() cancels the
 * tasks and frees the thumbnail, the pool and the cached tiles.
 */
package com.raltalor.purple.storytellingengine.android.widget.pdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.support.v4.util.Pair;
import android.util.SparseBooleanArray;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineManager;
import com.raltalor.purple.storytellingengine.android.util.AsyncLoadTask;
import com.raltalor.purple.storytellingengine.android.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * setViewSize must be called before draw can produce tiles, because the tile grid, the fit ratio
 * and the thumbnail mapping all come from viewWidth and viewHeight; with a zero size the grid
 * loops never run.
 */
public class PdfPageRenderer {

    /**
     * Called after the thumbnail loads and whenever tiles are applied, so the owner can redraw.
     */
    public interface OnUpdateListener {

        void onUpdated();
    }

    /**
     * Upper bound on the thumbnail's fitted side; renderThumbnail also caps it at the device's
     * maximum texture size.
     */
    public static final int CANVAS_TEXTURE_MAX_SIZE = 4096;

    /**
     * Edge length of a tile bitmap, lowered to the device's maximum texture size in the
     * constructor.
     */
    public static final int TILE_TEXTURE_MAX_SIZE = 512;

    static final Logger logger = LoggerFactory.getLogger(PdfPageRenderer.class);

    final StorytellingEngine context;

    final PdfModel pdfSource;

    final PdfPageRenderer.OnUpdateListener listener;

    /**
     * Maps a grid index (row * columns + column, with columns = ceil(viewWidth / tileWidth)) to
     * its rendered tile; tile task callbacks write it, and drawing reads and prunes it.
     */
    final Map<Integer, PdfPageRenderer.PageTile> tileCache = new ConcurrentHashMap<Integer, PageTile>(16);

    /**
     * Tiles that recycleTile keeps for reuse; obtainTile takes from the front.
     */
    final List<PageTile> tilePool = new CopyOnWriteArrayList<PageTile>();

    /**
     * Scratch rectangles reused on every draw so no Rect is allocated per cell; tileRect is the
     * destination and sourceRect the thumbnail slice.
     */
    final Rect tileRect = new Rect();

    final Rect sourceRect = new Rect();

    final Paint backgroundPaint = new Paint();

    private final ExecutorService executor;

    /**
     * When true, drawing and tile rendering skip grid cells that do not intersect the requested
     * rectangle.
     */
    final boolean onlyVisible;

    /**
     * Page size in PDF points, set by the thumbnail task; it stays zero until then, which keeps
     * ready false.
     */
    float pageWidth;

    float pageHeight;

    /**
     * View size that the cached tiles were rendered for; zero means no tiles apply, and drawTiles
     * falls back to the thumbnail.
     */
    int renderedWidth;

    int renderedHeight;

    final int tileWidth;

    final int tileHeight;

    /**
     * Current view size, which defines both the tile grid and the scale used to fit the page.
     */
    int viewWidth;

    int viewHeight;

    /**
     * Zero means no background is painted under the cells.
     */
    int backgroundColor;

    /**
     * Scaled page image shown in place of missing tiles; it stays null when thumbnail caching is
     * off, because loadOrRender then returns null.
     */
    Bitmap thumbnail;

    /**
     * Set once the thumbnail task reports a positive page size; draw does nothing before that.
     */
    boolean ready;

    boolean cacheThumbnails;

    /**
     * Incremented for each bitmap obtainTile allocates and decremented when recycleTile frees one;
     * clearPool resets it.
     */
    private int pooledCount;

    /**
     * Non-null while a thumbnail load is in flight, which turns load() into a no-op.
     */
    PdfPageRenderer.ThumbnailTask thumbnailTask;

    /**
     * Latest tile task, kept after it stops so requestTiles can compare its view size and see
     * whether it has finished.
     */
    PdfPageRenderer.TileLoadTask tileTask;

    /**
     * Expanded request rectangle from the previous draw, used to work out the scroll direction.
     */
    private Rect previousRect;

    /**
     * Tiles are square, min(512, max texture size) on each side. The executor is obtained from the
     * widget registry with the path from getCacheDirPath as its key.
     */
    public PdfPageRenderer(StorytellingEngine context, PdfModel pdfSource, PdfPageRenderer.OnUpdateListener listener, boolean onlyVisible) {
        this.context = context;
        this.pdfSource = pdfSource;
        this.listener = listener;
        this.onlyVisible = onlyVisible;

        pageWidth = 0;
        pageHeight = 0;
        tileWidth = Math.min(TILE_TEXTURE_MAX_SIZE, StorytellingEngineManager.getMaxTextureSize());
        tileHeight = Math.min(TILE_TEXTURE_MAX_SIZE, StorytellingEngineManager.getMaxTextureSize());

        executor = context.getEngineManager().getWidgetRegistry().getSingleThreadExecutor(getCacheDirPath());
    }

    /**
     * Nothing is painted until load() has finished. Tile requests go out before painting, so each
     * draw uses the tiles already cached while new ones render in the background.
     */
    public void draw(Canvas canvas, Rect visibleRect, float renderScale) {
        if (!ready) {
            return;
        }

        requestTiles(visibleRect, renderScale);
        drawTiles(canvas, visibleRect);
    }

    /**
     * Only an orientation flip resets renderedWidth, which makes drawTiles show the thumbnail
     * instead of rescaling tiles from the other orientation. Any size change also makes
     * requestTiles start a cache-clearing task, because the old task's view size no longer
     * matches.
     */
    public void setViewSize(int width, int height) {
        boolean wasLandscape = viewWidth > viewHeight;
        boolean isLandscape = width > height;

        if (wasLandscape != isLandscape) {
            renderedWidth = 0;
        }

        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Does nothing while a load is running or once the renderer is ready; recycle() clears both
     * guards, so the page can be loaded again afterwards.
     */
    public void load() {
        if (ready || thumbnailTask != null) {
            return;
        }

        thumbnailTask = new PdfPageRenderer.ThumbnailTask();
        thumbnailTask.execute();
    }

    /**
     * A stopped tile task has already finished, so only a running one is cancelled. Both task
     * references are dropped so that load() and requestTiles start fresh.
     */
    public void recycle() {
        if (thumbnailTask != null || tileTask != null) {
            if (thumbnailTask != null) {
                thumbnailTask.cancelTask();
                thumbnailTask = null;
            }

            if (tileTask != null) {
                if (!tileTask.isStopped()) {
                    tileTask.cancelTask();
                }

                tileTask = null;
            }
        }

        // The field is cleared before the bitmap is recycled, so a later draw finds null rather
        // than a recycled bitmap.
        if (thumbnail != null) {
            Bitmap bitmap = thumbnail;
            thumbnail = null;
            bitmap.recycle();
        }

        clearPool();
        clearTileCache();

        // Clearing ready keeps draw inert until load() runs again.
        ready = false;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundPaint.setColor(backgroundColor);
    }

    /**
     * Checks only the tile under the top-left corner of the visible rectangle. If that tile is not
     * cached, the answer is true; otherwise it is whatever BitmapUtils.isTransparent reports for
     * the part of that tile the rectangle covers. The column count here is derived from pageWidth.
     */
    public boolean needsRender(Rect visibleRect) {
        int tileWidth = this.tileWidth;
        int tileHeight = this.tileHeight;
        int visibleLeft = visibleRect.left;
        int visibleTop = visibleRect.top;
        int visibleRight = visibleRect.right;
        int visibleBottom = visibleRect.bottom;

        int column = visibleLeft / tileWidth;
        int row = visibleTop / tileHeight;
        // Example: a visible left of 600 and top of 100 with 512-pixel tiles give column 1 and row
        // 0, so the index is 1.
        int tileIndex = column + row * (int) Math.ceil(pageWidth / tileWidth);

        PdfPageRenderer.PageTile firstVisibleTile = tileCache.get(tileIndex);
        if (firstVisibleTile != null) {
            Bitmap bitmap = firstVisibleTile.bitmap;
            int tileLeft = tileWidth * column;
            int tileTop = tileHeight * row;
            int cutRight = Math.min(bitmap.getWidth(), visibleRight - tileLeft);
            int cutBottom = Math.min(bitmap.getHeight(), visibleBottom - tileTop);

            // The cut is in the tile's own coordinates. With tileLeft 512, a visible left of 600
            // and a visible right of 1000, it spans x 88 to 488, and the bitmap width also limits
            // it.
            Rect tileCutRect = new Rect(visibleLeft - tileLeft, visibleTop - tileTop, cutRight, cutBottom);
            return BitmapUtils.isTransparent(bitmap, tileCutRect);
        }

        return true;
    }

    public void setCacheThumbnails(boolean cacheThumbnails) {
        this.cacheThumbnails = cacheThumbnails;
    }

    /**
     * The request area is the visible rectangle grown by half its size on every side. A 1080x1920
     * rectangle at the origin asks for (-540,-960)-(1620,2880), so tiles just off screen are ready
     * before scrolling reaches them. A new task starts only when none exists, when the view size
     * changed, or when the previous task has stopped and tiles are missing at scale 1.
     */
    private void requestTiles(Rect visibleRect, float renderScale) {
        Rect copy = new Rect(visibleRect);
        copy.inset(-visibleRect.width() / 2, -visibleRect.height() / 2);

        int viewWidth = this.viewWidth;
        int viewHeight = this.viewHeight;
        if (tileTask == null || tileTask.getViewWidth() != viewWidth || tileTask.getViewHeight() != viewHeight) {
            // View size changed: cancel the old task and render the visible area anew
            if (tileTask != null && !tileTask.isStopped()) {
                tileTask.cancel(true);
            }

            tileTask = new PdfPageRenderer.TileLoadTask(viewWidth, viewHeight, true);
            // Shrinking back by the same halves restores exactly the visible rectangle, so with
            // onlyVisible set the cache-clearing first render covers only what is on screen.
            copy.inset(visibleRect.width() / 2, visibleRect.height() / 2);
            tileTask.executeOnExecutor(executor, copy);
        } else if (hasMissingTiles(copy) && Float.compare(renderScale, 1.0f) == 0) {
            // A running task is never replaced in this branch; a new one starts only after the
            // previous task has set its stopped flag.
            if (tileTask != null && tileTask.isStopped()) {
                if (previousRect != null) {
                    int deltaX = copy.left - previousRect.left;
                    int deltaY = copy.top - previousRect.top;
                    // Example: the expanded rectangle moved from left 0 to left 300 with its top
                    // unchanged, so deltaX is 300 and deltaY is 0. Horizontal is then true and
                    // both reverse flags are true, giving a column-by-column pass from left to
                    // right, each column top to bottom.
                    boolean horizontal = Math.abs(deltaX) > Math.abs(deltaY);

                    tileTask = new PdfPageRenderer.TileLoadTask(viewWidth, viewHeight, deltaX >= 0, deltaY >= 0, horizontal);
                } else {
                    tileTask = new PdfPageRenderer.TileLoadTask(viewWidth, viewHeight);
                }

                tileTask.executeOnExecutor(executor, copy);
            }
        }

        // Stored on every call, even when no task starts, so the direction always reflects the
        // latest movement.
        previousRect = copy;
    }

    /**
     * Key for the executor lookup: the content provider's cache folder path, or the config id when
     * that folder cannot be resolved.
     */
    private String getCacheDirPath() {
        try {
            return context.getConfig().getContentProvider().getCacheFolder().getAbsolutePath();
        } catch (IOException e) {
            return context.getConfig().getId();
        }
    }

    /**
     * Walks the view-sized grid in the same row-major order used for tile indices and returns true
     * at the first cell that intersects rect but has no cached tile.
     */
    private boolean hasMissingTiles(Rect rect) {
        int viewWidth = this.viewWidth;
        int viewHeight = this.viewHeight;

        int tileWidth = this.tileWidth;
        int tileHeight = this.tileHeight;

        int tileCount = 0;
        for (int y = 0; y < viewHeight; y += tileHeight) {
            for (int x = 0; x < viewWidth; x += tileWidth) {
                if (rect.intersects(x, y, x + tileWidth, y + tileHeight)) {
                    PageTile tile = tileCache.get(tileCount);
                    if (tile == null) {
                        return true;
                    }
                }

                // The index advances for every cell, intersecting or not, so it stays aligned with
                // the indices TileLoadTask assigns.
                tileCount++;
            }
        }

        return false;
    }

    /**
     * Works in one of two modes. When tiles have been rendered for some view width, the tile grid
     * is scaled to the current view, and each cell shows its cached tile or, if that tile is
     * absent, recycled or from another width, the matching thumbnail slice. With no rendered
     * tiles, the thumbnail alone is drawn cell by cell at view scale.
     */
    private void drawTiles(Canvas canvas, Rect visibleRect) {
        int renderedWidth = this.renderedWidth;
        int renderedHeight = this.renderedHeight;

        Rect tileRect = this.tileRect;

        int viewWidth = this.viewWidth;
        int viewHeight = this.viewHeight;

        int tileWidth = this.tileWidth;
        int tileHeight = this.tileHeight;

        Bitmap thumbnail = this.thumbnail;

        // Clipping to the view stops edge cells, which extend past the view, from painting outside
        // it.
        canvas.clipRect(0, 0, viewWidth, viewHeight);

        if (renderedWidth > 0) {
            // Scales from the width the tiles were rendered at to the current view width; the
            // height uses the same factor so the aspect ratio is kept. Example: tiles rendered for
            // 1080 and drawn into 540 give 0.5, so a 512 tile covers 256 pixels and the tile at x
            // 512 lands at 256.
            float widthRatio = (float) viewWidth / renderedWidth;
            int drawTileWidth = (int) Math.ceil(tileWidth * widthRatio);
            int drawTileHeight = (int) Math.ceil(tileHeight * widthRatio);

            int tileCount = 0;
            for (int y = 0; y < renderedHeight; y += tileHeight) {
                for (int x = 0; x < renderedWidth; x += tileWidth) {
                    int drawX = (int) (widthRatio * x);
                    int drawY = (int) (widthRatio * y);
                    tileRect.set(drawX, drawY, drawX + drawTileWidth, drawY + drawTileHeight);

                    if (!onlyVisible
                        || visibleRect.intersects(tileRect.left, tileRect.top, tileRect.right, tileRect.bottom)) {

                        PdfPageRenderer.PageTile tile = tileCache.get(tileCount);
                        // A tile rendered for another width belongs to a different grid scale, so
                        // it is dropped from the cache and the thumbnail covers that cell until a
                        // new tile arrives.
                        if (tile == null || tile.bitmap.isRecycled() || tile.sourceWidth != renderedWidth) {
                            tileCache.remove(tileCount);

                            if (thumbnail != null) {
                                drawTileBorder(canvas, tileRect);

                                drawThumbnailPart(thumbnail,
                                                  canvas,
                                                  tileRect,
                                                  viewWidth,
                                                  viewHeight,
                                                  drawTileWidth,
                                                  drawTileHeight,
                                                  drawY,
                                                  drawX);
                            }
                        } else {
                            drawTileBorder(canvas, tileRect);
                            canvas.drawBitmap(tile.bitmap, null, tileRect, null);
                        }
                    }

                    tileCount++;
                }
            }
        } else if (thumbnail != null) {
            for (int y = 0; y < viewHeight; y += tileHeight) {
                for (int x = 0; x < viewWidth; x += tileWidth) {
                    tileRect.set(x, y, x + tileWidth, y + tileHeight);

                    if (!onlyVisible
                        || visibleRect.intersects(tileRect.left, tileRect.top, tileRect.right, tileRect.bottom)) {

                        drawTileBorder(canvas, tileRect);
                        drawThumbnailPart(thumbnail, canvas, tileRect, viewWidth, viewHeight, tileWidth, tileHeight, y, x);
                    }
                }
            }
        }
    }

    /**
     * Fills the cell with the background colour before the tile or thumbnail is drawn, so the
     * colour shows through transparent areas; skipped when no colour is set.
     */
    private void drawTileBorder(Canvas canvas, Rect tileRect) {
        if (backgroundColor != 0) {
            canvas.drawRect(tileRect, backgroundPaint);
        }
    }

    /**
     * Maps a cell from view coordinates to thumbnail pixels using only the height ratio, and
     * clamps the destination to the view edges. Example: a thumbnail 792 high in a view 1920 high
     * gives a ratio of 0.4125, so a 512 cell at x 512, y 0 reads thumbnail x 211 to 422 and y 0 to
     * 211 after integer truncation.
     */
    private void drawThumbnailPart(Bitmap thumbnail,
                                   Canvas canvas,
                                   Rect tileRect,
                                   int viewWidth,
                                   int viewHeight,
                                   float tileWidth,
                                   float tileHeight,
                                   float y,
                                   float x) {
        int thumbWidth = thumbnail.getWidth();
        int thumbHeight = thumbnail.getHeight();

        float ratio = (float) thumbHeight / viewHeight;
        int offsetX = (int) (x * ratio);
        int offsetY = (int) (y * ratio);
        int maxX = Math.min(thumbWidth, (int) (offsetX + tileWidth * ratio));
        int maxY = Math.min(thumbHeight, (int) (offsetY + tileHeight * ratio));

        Rect thumbRect = sourceRect;
        thumbRect.set(offsetX, offsetY, maxX, maxY);

        tileRect.right = Math.min(tileRect.right, viewWidth);
        tileRect.bottom = Math.min(tileRect.bottom, viewHeight);

        canvas.drawBitmap(thumbnail, thumbRect, tileRect, null);
    }

    /**
     * Renders the page scaled by ratio and shifted by the negative tile offset, so the bitmap's
     * top-left shows the page pixel at (bitmapOffsetX, bitmapOffsetY). Example: a 612x792 pt page
     * at ratio 1.765 is drawn at about 1080x1398, and an offset of (512, 512) fills the tile with
     * the region that starts there.
     */
    void renderTile(PdfiumCore pdfiumCore, PdfDocument document, int bitmapOffsetX, int bitmapOffsetY, Bitmap bitmap, float ratio) {
        int pageWidth = (int) Math.ceil(this.pageWidth * ratio);
        int pageHeight = (int) Math.ceil(this.pageHeight * ratio);
        pdfiumCore.renderPageBitmap(document,
                              bitmap,
                              0,
                              -bitmapOffsetX,
                              -bitmapOffsetY,
                              pageWidth,
                              pageHeight,
                              false);
    }

    /**
     * Reuses a pooled tile when one is available; otherwise it allocates a new tileWidth x
     * tileHeight ARGB bitmap and counts it. It is synchronized together with recycleTile and
     * clearPool because all three touch the pool and the counter.
     */
    synchronized PdfPageRenderer.PageTile obtainTile() {
        PdfPageRenderer.PageTile tile;
        if (tilePool.isEmpty()) {
            Bitmap bitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
            tile = new PageTile(bitmap);
            pooledCount++;
        } else {
            tile = tilePool.remove(0);
        }
        return tile;
    }

    synchronized void recycleTile(PdfPageRenderer.PageTile tile) {
        if (tile != null && !tile.bitmap.isRecycled()) {
            if (pooledCount >= 0) {
                pooledCount--;
                tile.bitmap.recycle();
            } else {
                tilePool.add(tile);
            }
        }
    }

    /**
     * Recycles every pooled bitmap and resets the counter; tiles still held in the cache are
     * handled separately by clearTileCache.
     */
    private synchronized void clearPool() {
        for (PdfPageRenderer.PageTile tile : tilePool) {
            tile.bitmap.recycle();
        }

        tilePool.clear();
        pooledCount = 0;
    }

    private void clearTileCache() {
        int size = tileCache.size();
        for (int i = 0; i < size; i++) {
            PdfPageRenderer.PageTile tile = tileCache.get(i);
            if (tile != null) {
                tile.bitmap.recycle();
            }
        }
        tileCache.clear();
    }

    /**
     * A rendered tile bitmap together with its grid index and the view width it was rendered for;
     * drawTiles compares sourceWidth with renderedWidth to reject tiles from an older grid.
     */
    static class PageTile {

        public final Bitmap bitmap;

        public int index;

        public int sourceWidth;

        PageTile(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * Runs once per load(): reads the page size in points and gets the thumbnail, checking for
     * cancellation before and after that expensive step; onSuccess writes the result into
     * pageWidth, pageHeight and thumbnail.
     */
    private class ThumbnailTask extends PdfDocumentTask<Void, Void, PdfPageRenderer.RenderResult> {

        protected ThumbnailTask() {
            super(0);
        }

        @Override
        protected PdfPageRenderer.RenderResult doWithPage(PdfiumCore pdfiumCore,
                                                          PdfDocument document,
                                                          String pdfFilename,
                                                          int pageIndex,
                                                          Void... params) {
            float pageWidth = pdfiumCore.getPageWidthPoint(document, pageIndex);
            float pageHeight = pdfiumCore.getPageHeightPoint(document, pageIndex);
            // The size is kept as a rectangle from the origin, so onSuccess reads the width and
            // height from it.
            RectF size = new RectF();
            size.right = pageWidth;
            size.bottom = pageHeight;

            if (isCancelled()) {
                return null;
            }

            Bitmap bitmap = loadOrRender(pdfiumCore, document, pdfFilename, pageWidth, pageHeight);

            if (isCancelled()) {
                return null;
            }

            return new PdfPageRenderer.RenderResult(size, bitmap);
        }

        @Override
        protected void onSuccess(PdfPageRenderer.RenderResult result) {
            // doWithPage returns null when cancelled, and such a result leaves the renderer
            // unchanged.
            if (result == null) {
                return;
            }

            RectF size = result.getSize();
            pageWidth = size.width();
            pageHeight = size.height();
            thumbnail = result.getBitmap();

            // A page of zero size never becomes ready, so draw stays inert for it.
            ready = pageWidth > 0 && pageHeight > 0;

            listener.onUpdated();
        }

        @Override
        protected void onFailure(Exception e) {
            logger.warn("onException[e={}]", e.getMessage(), e);
        }

        @Override
        protected void onFinished() {
            // Cleared after every outcome so that a later load() is not blocked.
            thumbnailTask = null;
        }

        /**
         * Without thumbnail caching this returns null, so no thumbnail is shown. With caching, a
         * cached PNG is used when it exists and decodes; otherwise the page is rendered and the
         * result is written to the cache.
         */
        private Bitmap loadOrRender(PdfiumCore pdfiumCore, PdfDocument document, String pdfFilename, float pageWidth, float pageHeight) {
            Bitmap bitmap = null;

            if (cacheThumbnails) {
                if (hasCachedThumb(pdfFilename)) {
                    bitmap = loadCachedThumb(pdfFilename);
                }

                if (bitmap == null) {
                    bitmap = renderThumbnail(pdfiumCore, document, pageHeight, pageWidth);
                    saveThumbnail(bitmap, pdfFilename);
                }
            }

            return bitmap;
        }

        /**
         * An empty file counts as missing, which forces a fresh render.
         */
        private boolean hasCachedThumb(String pdfFilename) {
            File file = getThumbFile(pdfFilename);
            return (file != null && file.exists() && file.isFile() && file.length() > 0L);
        }

        /**
         * Deletes any old file first and skips the write if that delete fails. A failed PNG
         * compression deletes the partial file so hasCachedThumb will not pick it up later.
         * Quality 100 has no effect for PNG, which is lossless.
         */
        @SuppressLint("NewApi")
        private void saveThumbnail(Bitmap bitmap, String pdfFilename) {
            File thumbFile = getThumbFile(pdfFilename);
            if (thumbFile == null) {
                return;
            }

            if (thumbFile.exists() && !thumbFile.delete()) {
                logger.warn("Cached thumbnail already exists and could not delete file");
                return;
            }

            try (FileOutputStream outStream = new FileOutputStream(thumbFile, false)) {
                boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                if (!success) {
                    String pdfKey = pdfSource.getId();
                    logger.warn("Could not save thumbnail for {} to cache", pdfKey);

                    if (!thumbFile.delete()) {
                        logger.warn("Could not delete cached thumbnail for {}", pdfKey);
                    }
                }
            } catch (IOException e) {
                logger.warn("Could not save thumbnail to cache: {}", e.getMessage());
            }
        }

        /**
         * BitmapFactory.decodeFile returns null for a file it cannot decode, and loadOrRender then
         * renders the page afresh.
         */
        private Bitmap loadCachedThumb(String pdfFilename) {
            File thumbFile = getThumbFile(pdfFilename);
            if (thumbFile != null && thumbFile.exists()) {
                return BitmapFactory.decodeFile(thumbFile.toString());
            }
            return null;
        }

        /**
         * Thumbnails live in a pdf_thumbs folder under the cache folder, named after the PDF's
         * base name with a png extension. Returns null if the cache folder cannot be resolved.
         */
        private File getThumbFile(String pdfFilename) {
            try {
                File cacheDir = context.getConfig().getContentProvider().getCacheFolder();
                File thumbDir = new File(cacheDir, "pdf_thumbs");
                thumbDir.mkdirs();

                String thumbName = org.apache.commons.io.FilenameUtils.getBaseName(pdfFilename);
                return new File(thumbDir, String.format("%s.png", thumbName));
            } catch (IOException e) {
                logger.warn("Could get thumbnail cache file: {}", e.getMessage());
            }

            return null;
        }

        /**
         * Fits the page into a square of maxWidth but never enlarges it beyond its size in points.
         * Example: with a 4096 limit, a 612x792 page has scale min(6.69, 5.17) = 5.17, clamped to
         * 1, so the bitmap is 612x792; an 8000x6000 page gets 0.512 and becomes about 4096x3072.
         */
        private Bitmap renderThumbnail(PdfiumCore pdfiumCore, PdfDocument document, float pageHeight, float pageWidth) {
            final float maxWidth = Math.min(CANVAS_TEXTURE_MAX_SIZE, StorytellingEngineManager.getMaxTextureSize());
            final float scale = Math.min(maxWidth / pageWidth, maxWidth / pageHeight);

            float ratio = Math.min(scale, 1.0f);
            int width = (int) Math.ceil(ratio * pageWidth);
            int height = (int) Math.ceil(ratio * pageHeight);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            pdfiumCore.renderPageBitmap(document, bitmap, 0, 0, 0, width, height, false);
            return bitmap;
        }

        public void cancelTask() {
            this.cancel(true);
        }
    }

    /**
     * Carries the page size in points and the thumbnail, which may be null, from the background
     * step to onSuccess.
     */
    private static class RenderResult {

        private final RectF size;

        private final Bitmap bitmap;

        RenderResult(RectF size, Bitmap bitmap) {
            this.size = size;
            this.bitmap = bitmap;
        }

        public RectF getSize() {
            return size;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Base class for tile tasks. Callers never receive null from renderTiles. The stopped flag,
     * set on failure or by a subclass when it finishes, tells requestTiles whether a follow-up
     * task may start.
     */
    private abstract class TileTask extends PdfPageRenderer.PdfDocumentTask<Object, List<Pair<Integer, PdfPageRenderer.PageTile>>, List<Pair<Integer, PdfPageRenderer.PageTile>>> {

        private boolean stopped;

        @Override
        protected List<Pair<Integer, PdfPageRenderer.PageTile>> doWithPage(PdfiumCore pdfiumCore,
                                                                                       PdfDocument document,
                                                                                       String pdfFilename,
                                                                                       int pageIndex,
                                                                                       Object... params) {
            return renderOrEmpty(pdfiumCore, document, pdfFilename, pageIndex, params);
        }

        protected TileTask() {
            super(0);
        }

        /**
         * Substitutes an empty list for null so the result is never null; onSuccess treats an
         * empty list as no work and just stops.
         */
        protected List<Pair<Integer, PdfPageRenderer.PageTile>> renderOrEmpty(PdfiumCore pdfiumCore,
                                                                              PdfDocument document,
                                                                              String pdfFilename,
                                                                              int pageIndex,
                                                                              Object... params) {
            List<Pair<Integer, PdfPageRenderer.PageTile>> renderResult = renderTiles(pdfiumCore,
                                                                                     document,
                                                                                     params);
            if (renderResult == null) {
                return new ArrayList<Pair<Integer, PdfPageRenderer.PageTile>>();
            }

            return renderResult;
        }

        protected abstract List<Pair<Integer, PdfPageRenderer.PageTile>> renderTiles(PdfiumCore pdfiumCore,
                                                                                     PdfDocument document,
                                                                                     Object... params);

        public void stop() {
            stopped = true;
        }

        @Override
        protected void onFailure(Exception e) {
            logger.warn("onFailure[e={}]", e.getMessage(), e);
            // Marking the task stopped after a failure lets requestTiles schedule another attempt
            // on a later draw.
            stop();
        }

        public boolean isStopped() {
            return stopped;
        }

        public void cancelTask() {
            this.cancel(true);
        }
    }

    /**
     * Renders the view-sized tile grid for one view size in an order set by three flags. It skips
     * cells that are already cached and hands tiles back both one at a time as progress and as a
     * final list. The clearCache variant renders every cell, sends no per-tile progress, and
     * replaces the whole cache at once when done.
     */
    private class TileLoadTask extends PdfPageRenderer.TileTask {

        private final int viewWidth;

        private final int viewHeight;

        /**
         * reverseX true walks columns left to right and false walks them right to left; reverseY
         * does the same for rows, top to bottom when true; swapAxes makes columns the outer loop.
         */
        private final boolean reverseY;

        private final boolean reverseX;

        private final boolean swapAxes;

        /**
         * When true, no cell counts as already cached, and the cache is emptied before these tiles
         * are applied.
         */
        private boolean clearCache;

        private final SparseBooleanArray pendingTiles = new SparseBooleanArray();

        TileLoadTask(int viewWidth, int viewHeight, boolean reverseX, boolean reverseY, boolean swapAxes) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;

            this.reverseX = reverseX;
            this.reverseY = reverseY;
            this.swapAxes = swapAxes;
            this.clearCache = false;
        }

        /**
         * Default order: rows top to bottom as the outer loop, with columns right to left within
         * each row.
         */
        TileLoadTask(int viewWidth, int viewHeight) {
            this(viewWidth, viewHeight, false, true, false);
        }

        TileLoadTask(int viewWidth, int viewHeight, boolean clearCache) {
            this(viewWidth, viewHeight, false, true, false);
            this.clearCache = clearCache;
        }

        /**
         * Records which grid cells already hold a tile before rendering starts; true means the
         * cell is cached and will not be redrawn. Cells get the same row-major indices used by
         * drawTiles and hasMissingTiles.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pendingTiles.clear();

            boolean clearCache = this.clearCache;
            int tileWidth = PdfPageRenderer.this.tileWidth;
            int tileHeight = PdfPageRenderer.this.tileHeight;
            int tileCount = 0;
            for (int y = 0; y < viewHeight; y += tileHeight) {
                for (int x = 0; x < viewWidth; x += tileWidth) {
                    PageTile tile = tileCache.get(tileCount);
                    pendingTiles.put(tileCount, tile != null && !clearCache);
                    tileCount++;
                }
            }
        }

        @Override
        protected List<Pair<Integer, PageTile>> renderTiles(PdfiumCore pdfiumCore, PdfDocument document, Object... params) {
            List<Pair<Integer, PageTile>> pages = new ArrayList<Pair<Integer, PdfPageRenderer.PageTile>>();
            Rect visibleRect = (Rect) params[0];

            int tileWidth = PdfPageRenderer.this.tileWidth;
            int tileHeight = PdfPageRenderer.this.tileHeight;
            float pageWidth = PdfPageRenderer.this.pageWidth;
            float pageHeight = PdfPageRenderer.this.pageHeight;
            // Scale that fits the whole page inside the view. Example: a 612x792 pt page in a
            // 1080x1920 view gives min(1.765, 2.424) = 1.765.
            float ratio = Math.min((float) viewWidth / pageWidth, (float) viewHeight / pageHeight);

            if (!clearCache) {
                // Release cached tiles that are outside the requested area
                int tileCount = 0;
                for (int y = 0; y < viewHeight; y += tileHeight) {
                    for (int x = 0; x < viewWidth; x += tileWidth) {
                        if (isCancelled()) {
                            return pages;
                        }

                        // Cells that were never cached, or that still lie inside the request, are
                        // left alone. Each remaining cell gets an (index, null) pair, which
                        // applyTiles treats as remove and recycle.
                        if (!pendingTiles.get(tileCount)
                            || visibleRect.intersects(x, y, x + tileWidth, y + tileHeight)) {
                            tileCount++;
                            continue;
                        }

                        pages.add(new Pair(tileCount, null));
                        tileCount++;
                    }
                }
                // Published before rendering begins. The same pairs also stay in the final list,
                // and applying them a second time finds nothing left to remove.
                publishProgress(pages);
            }

            // Grid size in cells, rounded up so a partial column or row at the edge still gets a
            // tile: 1080 / 512 gives 3 columns and 1920 / 512 gives 4 rows.
            int maxX = (int) Math.ceil((float) viewWidth / tileWidth);
            int maxY = (int) Math.ceil((float) viewHeight / tileHeight);

            // Render missing tiles in the order given by the scroll direction
            int outerMax = swapAxes ? maxX : maxY;
            int innerMax = swapAxes ? maxY : maxX;
            for (int outer = 0; outer < outerMax; outer++) {
                for (int inner = 0; inner < innerMax; inner++) {
                    int rowCount = swapAxes ? outer : inner;
                    int columnCount = swapAxes ? inner : outer;

                    if (!reverseX) {
                        // In this loop rowCount holds the column and columnCount holds the row, as
                        // the offsets below show.
                        rowCount = maxX - rowCount - 1;
                    }

                    if (!reverseY) {
                        columnCount = maxY - columnCount - 1;
                    }

                    // Example: with 3 columns, rowCount 2 and columnCount 1 give index 1 * 3 + 2 =
                    // 5 and a page offset of (1024, 512), the same index onPreExecute gave that
                    // cell.
                    int tileCount = columnCount * maxX + rowCount;
                    int bitmapOffsetX = rowCount * tileWidth;
                    int bitmapOffsetY = columnCount * tileHeight;

                    if (isCancelled()) {
                        return pages;
                    }

                    // Cells flagged as cached in onPreExecute are skipped.
                    Boolean pending = pendingTiles.get(tileCount);
                    if (pending == null || pending) {
                        continue;
                    }

                    if (onlyVisible && !visibleRect.intersects(bitmapOffsetX,
                                                               bitmapOffsetY,
                                                               bitmapOffsetX + tileWidth,
                                                               bitmapOffsetY + tileHeight)) {
                        continue;
                    }

                    PdfPageRenderer.PageTile tile = PdfPageRenderer.this.obtainTile();
                    tile.index = tileCount;
                    // Recording the view width lets drawTiles discard this tile once a different
                    // grid is in use.
                    tile.sourceWidth = viewWidth;

                    Bitmap bitmap = tile.bitmap;
                    renderTile(pdfiumCore, document, bitmapOffsetX, bitmapOffsetY, bitmap, ratio);
                    pages.add(new Pair(tileCount, tile));

                    // Each tile is also published on its own so it can be shown as soon as it is
                    // drawn. With clearCache the tiles wait for onSuccess, which clears the cache
                    // first.
                    List<Pair<Integer, PageTile>> pending2 = new ArrayList(1);
                    pending2.add(new Pair(tileCount, tile));
                    if (!clearCache) {
                        publishProgress(pending2);
                    }
                }
            }

            return pages;
        }

        /**
         * Always ends by setting stopped, whether or not tiles arrived, so requestTiles can start
         * the next task.
         */
        @Override
        protected void onSuccess(List<Pair<Integer, PdfPageRenderer.PageTile>> loadedTiles) {
            if (loadedTiles == null || loadedTiles.isEmpty()) {
                stop();
                return;
            }

            applyTiles(loadedTiles);
            listener.onUpdated();
            stop();
        }

        @Override
        protected void onProgressUpdate(List<Pair<Integer, PageTile>>[] loadedTiles) {
            applyTileProgress(loadedTiles);
        }

        /**
         * Only the first list is applied; every publishProgress call in this class passes exactly
         * one list.
         */
        protected void applyTileProgress(List<Pair<Integer, PageTile>>... loadedTiles) {
            super.onProgressUpdate(loadedTiles);

            if (loadedTiles.length > 0) {
                applyTiles(loadedTiles[0]);
                listener.onUpdated();
            }
        }

        public int getViewWidth() {
            return viewWidth;
        }

        public int getViewHeight() {
            return viewHeight;
        }

        /**
         * Sets renderedWidth and renderedHeight to this task's view size even for a progress
         * batch, which switches drawTiles to the new grid from then on. A pair with a null or
         * recycled tile removes that index and passes the old tile to recycleTile; a valid tile
         * replaces whatever was stored at its index.
         */
        private void applyTiles(List<Pair<Integer, PdfPageRenderer.PageTile>> loadedTiles) {
            renderedWidth = viewWidth;
            renderedHeight = viewHeight;

            if (clearCache) {
                tileCache.clear();
            }

            List<Pair<Integer, PdfPageRenderer.PageTile>> tiles = new ArrayList<Pair<Integer, PdfPageRenderer.PageTile>>(loadedTiles);
            for (Pair<Integer, PdfPageRenderer.PageTile> pair : tiles) {
                Integer index = pair.first;
                PdfPageRenderer.PageTile tile = pair.second;
                if (tile == null || tile.bitmap.isRecycled()) {
                    PdfPageRenderer.PageTile oldTile = tileCache.get(index);
                    tileCache.remove(index);
                    recycleTile(oldTile);
                } else {
                    tileCache.put(index, tile);
                }
            }
        }
    }

    /**
     * Wraps each task's work in opening the PDF: it resolves the source path, opens the file
     * read-only with Pdfium, opens the page and hands the document to doWithPage. The finally
     * block closes the document and the descriptor whatever doWithPage does.
     */
    private abstract class PdfDocumentTask<Params, Progress, Result> extends AsyncLoadTask<Params, Progress, Result> {

        protected final int pageIndex;

        protected PdfDocumentTask(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected final Result loadInBackground(Params... params) throws Exception {
            if (isCancelled()) {
                return null;
            }

            // Both the Java thread priority and the Android process-level thread priority are
            // lowered, so rendering competes less with foreground work.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            String pdfFilename = null;
            PdfDocument document = null;
            ParcelFileDescriptor descriptor = null;
            PdfiumCore pdfiumCore = null;
            try {
                pdfFilename = context.getConfig().getContentProvider().getAbsolutePath(pdfSource.getSourcePath());

                descriptor = ParcelFileDescriptor.open(new File(pdfFilename), ParcelFileDescriptor.MODE_READ_ONLY);
                pdfiumCore = new PdfiumCore(context.getEngineManager().getContext());
                document = pdfiumCore.newDocument(descriptor);

                int pageIndex = this.pageIndex;
                logger.debug("Open document {}", pdfFilename);
                long ptr = pdfiumCore.openPage(document, pageIndex);
                // A page pointer of -1 is treated as a failure to open and is thrown as an
                // IOException.
                if (ptr == -1) {
                    throw new IOException("Could not open pdf, ptr " + ptr);
                }

                logger.debug("Opened document {}, perform doWithPageContext params: {}", pdfFilename, params);
                return doWithPage(pdfiumCore, document, pdfFilename, pageIndex, params);

            } finally {
                logger.debug("Close document {}", pdfFilename);
                // The document is closed only if both Pdfium and the document were created. The
                // descriptor is closed quietly, so a close error cannot replace an exception
                // already in flight.
                if (pdfiumCore != null && document != null) {
                    pdfiumCore.closeDocument(document);
                }

                if (descriptor != null) {
                    org.apache.commons.io.IOUtils.closeQuietly(descriptor);
                }
            }
        }

        /**
         * Called with an open document and page; both implementations in this class check
         * isCancelled themselves.
         */
        protected abstract Result doWithPage(PdfiumCore pdfiumCore,
                                             PdfDocument document,
                                             String pdfFilename,
                                             int pageIndex,
                                             Params... params);
    }
}
