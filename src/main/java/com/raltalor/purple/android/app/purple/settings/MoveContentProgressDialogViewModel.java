/*
 * Runs a content move between two storage paths and lets any number of subscribers watch it.
 * moveContent returns a deferred observable; the first subscription launches
 * ContentManager.moveContent on the io scheduler and pipes it into a one-element ReplaySubject,
 * and every subscription receives a hidden view of that subject. The inner filter decides which
 * packages the move includes.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.KioskManager;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import mu.KLogging;

/**
 * Wrapper for obtaining the {@link io.reactivex.Observable} for `ContentManager.moveContent`
 * operations, replaying the latest state to new subscribers.
 */
public final class MoveContentProgressDialogViewModel extends ViewModel {
   public static final MoveContentProgressDialogViewModel.ViewModelCompanion Companion = new MoveContentProgressDialogViewModel.ViewModelCompanion();
   /**
    * Holds only the latest MoveOperation, so a late subscriber gets the current progress and then
    * later events, not the full history.
    */
   private final ReplaySubject<ContentManager.MoveOperation> replaySubject;
   /**
    * Non-null once a move has started; it then holds the subject that subscribeWith returned.
    */
   private Observable<ContentManager.MoveOperation> moveContentObservable;
   private final ContentManager contentManager;
   private final KioskManager kioskManager;

   public MoveContentProgressDialogViewModel(ContentManager contentManager, KioskManager kioskManager) {
      super();
      this.contentManager = contentManager;
      this.kioskManager = kioskManager;
      ReplaySubject<ContentManager.MoveOperation> subject = ReplaySubject.createWithSize(1);
      this.replaySubject = subject;
   }

   public final Observable<ContentManager.MoveOperation> getMoveContentObservable() {
      return this.moveContentObservable;
   }

   public final void setMoveContentObservable(Observable<ContentManager.MoveOperation> moveContentObservable) {
      this.moveContentObservable = moveContentObservable;
   }

   public final Observable<ContentManager.MoveOperation> moveContent(final StoragePath oldStoragePath, final StoragePath newStoragePath) {
      // defer delays all work until subscription, so calling moveContent without subscribing
      // starts nothing.
      Observable<ContentManager.MoveOperation> observable = Observable.defer(new Callable<Observable<ContentManager.MoveOperation>>() {
         @Override
         public Observable<ContentManager.MoveOperation> call() {
            return this.getObservable();
         }

         public final Observable<ContentManager.MoveOperation> getObservable() {
            // Only the first subscription starts a move: after moveContent(A, B) has been
            // subscribed, a subscribed moveContent(C, D) replays the A to B move and ignores C and
            // D.
            if(MoveContentProgressDialogViewModel.this.getMoveContentObservable() == null) {
               // subscribeOn(Schedulers.io()) keeps the move off the caller's thread, and
               // subscribeWith returns the ReplaySubject itself, which is what gets stored.
               MoveContentProgressDialogViewModel.this.setMoveContentObservable(MoveContentProgressDialogViewModel.this.contentManager.moveContent(oldStoragePath, newStoragePath, (Function1<ContentPackage, Boolean>) new ContentPackageFilter()).subscribeOn(Schedulers.io()).subscribeWith(MoveContentProgressDialogViewModel.this.replaySubject));
            }

            // hide() hands out a plain Observable, so subscribers cannot push events into the
            // shared subject.
            return MoveContentProgressDialogViewModel.this.replaySubject.hide();
         }

         // Selects the packages to move: fully downloaded, not promo content and not excluded.
         final class ContentPackageFilter extends Lambda implements Function1 {
            @Override
            public Object invoke(Object contentPackage) {
               return Boolean.valueOf(this.accept((ContentPackage)contentPackage));
            }

            public final boolean accept(ContentPackage it) {
               // The package state is read for the source path.
               ContentPackageState state = MoveContentProgressDialogViewModel.this.contentManager.getContentPackageState(oldStoragePath, it);
               // For example, a fully downloaded promo package is skipped, as is any package in a
               // state other than DOWNLOAD_COMPLETE or one flagged as excluded from moves.
               return !ContentPackagePromoKt.isPromoContent(it) && state == ContentPackageState.DOWNLOAD_COMPLETE && !it.isExcludedFromMove();
            }

            ContentPackageFilter() {
               // Arity 1 matches the single ContentPackage argument of Function1.
               super(1);
            }
         }
      });
      return observable;
   }

   public static final class ViewModelCompanion extends KLogging {
      private ViewModelCompanion() {
      }
   }
}
