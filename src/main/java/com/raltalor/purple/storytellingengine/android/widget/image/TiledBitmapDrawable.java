/*
 * Wraps a bitmap so it can be drawn even when it is larger than the texture limit. needsTiling
 * decides at construction: when tiling is needed, the bitmap is cut into tileSize squares (smaller
 * at the right and bottom edges) stored row by row, and the superclass receives a null bitmap.
 * Drawing, alpha, color filter, opacity, intrinsic size and transparency checks then branch on the
 * tiled flag, using the tile list and the paint field instead of the BitmapDrawable state. Tile
 * (x, y) sits at index y * tilesWide + x in both draw and isRegionTransparent.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.raltalor.purple.storytellingengine.android.StorytellingEngineManager;
import com.raltalor.purple.storytellingengine.android.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A tiled representation of a bitmap to bypass texture size limitations.
 * <p/>
 * If the bitmap is bigger than the allowed texture size (or very large in bytes), it will be tiled into several
 * smaller parts which are drawn individually. If it's smaller, the original bitmap will be used.
 */
public class TiledBitmapDrawable extends BitmapDrawable {

    private static final Logger LOG = LoggerFactory.getLogger(TiledBitmapDrawable.class);

    /**
     * Used only when tiled; holds the alpha and color filter for that mode.
     */
    private final Paint paint = new Paint();
    private final Rect tileRect = new Rect();
    private final RectF tileRectF = new RectF();

    private final boolean tiled;

    private final List<Bitmap> tiles = new ArrayList<>();
    /**
     * Each tile edge equals the engine's maximum texture size, so every tile fits in one texture.
     */
    private final int tileSize = StorytellingEngineManager.getMaxTextureSize();

    private final int bitmapHeight;
    private final int bitmapWidth;

    public TiledBitmapDrawable(Resources res, Bitmap bitmap) {
        // A tiled bitmap is not passed to BitmapDrawable, so the super methods see no bitmap and
        // the overrides below take over.
        super(res, needsTiling(bitmap) ? null : bitmap);
        // Scaling to the bitmap's own density leaves its pixel size unchanged.
        bitmapHeight = bitmap.getScaledHeight(bitmap.getDensity());
        bitmapWidth = bitmap.getScaledWidth(bitmap.getDensity());
        if (needsTiling(bitmap)) {
            tiled = true;
            final float h = bitmapHeight;
            final float w = bitmapWidth;
            // Example: a 5000x3000 bitmap with tileSize 2048 gives 2 rows by 3 columns; the last
            // column is 904 wide and the last row 952 high.
            final int tilesHigh = (int) Math.ceil(h / tileSize);
            final int tilesWide = (int) Math.ceil(w / tileSize);
            for (int y = 0; y < tilesHigh; y++) {
                for (int x = 0; x < tilesWide; x++) {
                    final int left = x * tileSize;
                    final int top = y * tileSize;
                    final int width = (int) Math.min(tileSize, w - left);
                    final int height = (int) Math.min(tileSize, h - top);
                    Bitmap b = Bitmap.createBitmap(bitmap, left, top, width, height);
                    // createBitmap can return the source itself for a full-size region; the copy
                    // keeps the tile separate from the source, and RGB_565 stores no alpha.
                    if (b == bitmap) {
                        LOG.warn("got same bitmap from create bitmap -> making copy");
                        b = b.copy(Bitmap.Config.RGB_565, false);
                    }
                    tiles.add(b);
                }
            }
        }
        else {
            tiled = false;
        }
    }

    @Override
    public void draw(Canvas canvas) {

        if (!tiled) {
            super.draw(canvas);
            return;
        }

        final float h = bitmapHeight;
        final float w = bitmapWidth;
        final int tilesHigh = (int) Math.ceil(h / tileSize);
        final int tilesWide = (int) Math.ceil(w / tileSize);

        final Rect bounds = getBounds();
        final float boundsWidth = bounds.width();
        final float boundsHeight = bounds.height();
        // Factors map bitmap pixels to bounds; a 5000 wide bitmap in 1000 px bounds gives xFactor
        // 0.2, so the tile starting at 2048 starts at 409.6, which becomes 409 when stored in the
        // int rect.
        final float xFactor = boundsWidth / w;
        final float yFactor = boundsHeight / h;

        final int tileCount = tilesHigh * tilesWide;
        for (int i = 0; i < tileCount; i++) {
            final int y = i / tilesWide;
            final int x = i % tilesWide;

            final Bitmap b = tiles.get(i);
            if (b == null) {
                continue;
            }

            final float bLeft = x * tileSize;
            final float bTop = y * tileSize;
            final float bRight = Math.min(bLeft + b.getWidth(), bLeft + tileSize);
            final float bBottom = Math.min(bTop + b.getHeight(), bTop + tileSize);

            tileRect.set((int) bLeft, (int) bTop, (int) bRight, (int) bBottom);

            tileRect.top *= yFactor;
            tileRect.left *= xFactor;
            tileRect.bottom *= yFactor;
            tileRect.right *= xFactor;

            tileRectF.set(tileRect);
            // Tiles that lie wholly outside the clip are skipped.
            if (!canvas.quickReject(tileRectF, Canvas.EdgeType.BW)) {
                canvas.drawBitmap(b, null, tileRect, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // When tiled, alpha goes to the paint used for the tiles, because the superclass holds no
        // bitmap.
        if (tiled) {
            paint.setAlpha(alpha);
        }
        else {
            super.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (tiled) {
            paint.setColorFilter(cf);
        }
        else {
            super.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        if (tiled) {
            // Tiles may contain transparency, so the drawable reports itself as translucent.
            return PixelFormat.TRANSLUCENT;
        }
        return super.getOpacity();
    }

    @Override
    public int getIntrinsicHeight() {
        if (tiled) {
            return bitmapHeight;
        }
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (tiled) {
            return bitmapWidth;
        }
        return super.getIntrinsicWidth();
    }

    /**
     * The rect is in bitmap pixels; when tiled, only the tile holding its top-left corner is
     * tested.
     */
    public boolean isRegionTransparent(Rect rect) {
        if (tiled) {
            final int left = rect.left;
            final int top = rect.top;
            final int right = rect.right;
            final int bottom = rect.bottom;
            final int row = top / tileSize;
            final int col = left / tileSize;
            final int bw = bitmapWidth;
            final int tilesWide = (int) Math.ceil(bw / (float) tileSize);
            final Bitmap tile = tiles.get(tilesWide * row + col);
            // Converts to coordinates inside that tile; for example, left 2050 with tileSize 2048
            // gives col 1 and l 2, and right and bottom are limited to the tile's size.
            final int l = left - col * tileSize;
            final int t = top - row * tileSize;
            final int w = Math.min(tile.getWidth(), right - col * tileSize);
            final int h = Math.min(tile.getHeight(), bottom - row * tileSize);
            return BitmapUtils.isTransparent(tile, new Rect(l, t, w, h));
        }
        else {
            return BitmapUtils.isTransparent(getBitmap(), rect);
        }
    }

    private static boolean needsTiling(Bitmap bitmap) {
        final int maxTextureSize = StorytellingEngineManager.getMaxTextureSize();
        // A 100 MiB byte-count limit makes very large bitmaps tile even when both sides fit the
        // texture size.
        final int upperLimit = 100 * 1024 * 1024;
        final boolean overLimit = bitmap.getByteCount() > upperLimit;
        return bitmap.getWidth() > maxTextureSize || bitmap.getHeight() > maxTextureSize || overLimit;
    }
}
