package com.raltalor.purple.android.app.purple.bookmarks;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

@Metadata(
   mv = {1, 1, 13},
   d1 = {"\0D\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0012\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\0\n\0\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0013\u0010\u0007\u001a\u00020\b2\b\u0010\t\u001a\u0004\u0018\u00010\nH\u0096\u0002J\b\u0010\u000b\u001a\u00020\fH\u0016J(\u0010\r\u001a\u00020\u000e2\u0006\u0010\u000f\u001a\u00020\u00102\u0006\u0010\u0011\u001a\u00020\u000e2\u0006\u0010\u0012\u001a\u00020\f2\u0006\u0010\u0013\u001a\u00020\fH\u0014J\u0010\u0010\u0014\u001a\u00020\u00152\u0006\u0010\u0016\u001a\u00020\u0017H\u0016R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0018"},
   d2 = {"Lcom/raltalor/purple/android/app/purple/bookmarks/BookmarkThumbnailTransformation;", "Lcom/bumptech/glide/load/resource/bitmap/BitmapTransformation;", "()V", "ID", "", "ID_BYTES", "", "equals", "", "other", "", "hashCode", "", "transform", "Landroid/graphics/Bitmap;", "pool", "Lcom/bumptech/glide/load/engine/bitmap_recycle/BitmapPool;", "toTransform", "outWidth", "outHeight", "updateDiskCacheKey", "", "messageDigest", "Ljava/security/MessageDigest;", "app-purple_release"}
)
public final class BookmarkThumbnailTransformation extends BitmapTransformation {
   public static final BookmarkThumbnailTransformation INSTANCE;
   private static final byte[] ID_BYTES;

   private BookmarkThumbnailTransformation() {
   }

   // Crops bitmaps narrower than 4:3 from the top down to a 4:3 aspect ratio.
   @Override
   protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
      Intrinsics.checkParameterIsNotNull(pool, "pool");
      Intrinsics.checkParameterIsNotNull(toTransform, "toTransform");
      int width = toTransform.getWidth();
      int height = toTransform.getHeight();
      float targetRatio = 1.3333334F;
      float widthF = (float) width;
      if (widthF / height < targetRatio) {
         Bitmap cropped = Bitmap.createBitmap(toTransform, 0, 0, width, (int) (widthF / targetRatio));
         Intrinsics.checkExpressionValueIsNotNull(cropped, "Bitmap.createBitmap(toTr…h / targetRatio).toInt())");
         return cropped;
      }

      return toTransform;
   }

   @Override
   public boolean equals(Object other) {
      boolean isSame;
      if (other instanceof BookmarkThumbnailTransformation) {
         isSame = true;
      } else {
         isSame = false;
      }

      return isSame;
   }

   @Override
   public int hashCode() {
      return ("4:3-crop").hashCode();
   }

   @Override
   public void updateDiskCacheKey(MessageDigest messageDigest) {
      Intrinsics.checkParameterIsNotNull(messageDigest, "messageDigest");
      messageDigest.update(ID_BYTES);
   }

   static {
      BookmarkThumbnailTransformation instance = new BookmarkThumbnailTransformation();
      INSTANCE = instance;
      byte[] idBytes = ("4:3-crop").getBytes(Charsets.UTF_8);
      Intrinsics.checkExpressionValueIsNotNull(idBytes, "(this as java.lang.String).getBytes(charset)");
      ID_BYTES = idBytes;
   }
}
