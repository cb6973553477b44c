package com.raltalor.purple.android.app.purple.settings;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.StoragePath;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

/**
 * Deletes the content stored on a storage path for the "delete all content" setting and reports how far it has got,
 * replaying the latest progress to a dialog that subscribes again (after a configuration change). The app's promo
 * content stays, as it does when content is moved.
 */
public final class DeleteContentProgressDialogViewModel extends ViewModel {

   private final ContentManager contentManager;
   private final ReplaySubject<DeleteProgress> replaySubject = ReplaySubject.createWithSize(1);
   private Observable<DeleteProgress> deleteContentObservable;

   public DeleteContentProgressDialogViewModel(ContentManager contentManager) {
      this.contentManager = contentManager;
   }

   /**
    * Starts the deletion the first time it is asked for and hands out its progress: one item after each deleted
    * package; completes when all are deleted (at once when there is nothing to delete).
    */
   public final synchronized Observable<DeleteProgress> deleteContent(final StoragePath fromPath) {
      if (deleteContentObservable == null) {
         deleteContentObservable = Observable.defer(() -> {
            List<ContentPackage> packages = new ArrayList<>();
            for (ContentPackage contentPackage : contentManager.getContentPackages(fromPath)) {
               if (!ContentPackagePromoKt.isPromoContent(contentPackage)) {
                  packages.add(contentPackage);
               }
            }
            final int total = packages.size();
            return Observable.range(0, total).concatMap(index -> {
               ContentPackage contentPackage = packages.get(index);
               return contentManager.deleteVersion(contentPackage.getId(), contentPackage.getVersion())
                       .andThen(Observable.just(new DeleteProgress(index + 1, total)));
            });
         });
         deleteContentObservable.subscribeOn(Schedulers.io()).subscribe(replaySubject);
      }
      return replaySubject.hide();
   }

   /** Packages deleted so far of all there are to delete. */
   public static final class DeleteProgress {

      private final int processed;
      private final int total;

      public DeleteProgress(int processed, int total) {
         this.processed = processed;
         this.total = total;
      }

      public int processed() {
         return processed;
      }

      public int total() {
         return total;
      }

      @Override
      public String toString() {
         return "DeleteProgress{" + processed + "/" + total + "}";
      }
   }
}
