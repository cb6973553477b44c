package com.raltalor.purple.android.commons.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import b.c;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.c.a.a_2;
import kotlin.c.b.t;
import kotlin.c.b.v;
import kotlin.f_2;
import kotlin.g;
import kotlin.k;
import kotlin.reflect.j;
import kotlin.text.o;

@k(
   a = {1, 1, 13},
   b = "\0H\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\0\n\u0002\b\u0002\b&\u0018\0 \u001b2\u00020\u0001:\u0001\u001bB\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u000e\u001a\u00020\u000f2\b\u0010\u0010\u001a\u0004\u0018\u00010\u00112\b\u0010\u0012\u001a\u0004\u0018\u00010\u0013H\u0016J \u0010\u0014\u001a\u00020\u000f2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u001aH\u0017R#\u0010\u0005\u001a\n \u0007*\u0004\u0018\u00010\u00060\u00068BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\n\u0010\u000b\u001a\u0004\b\b\u0010\tR\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u001c",
   c = {"Lcom/raltalor/purple/android/commons/adapter/BaseFragmentStatePagerAdapter;", "Landroid/support/v4/app/FragmentStatePagerAdapter;", "fragment", "Landroid/support/v4/app/Fragment;", "(Landroid/support/v4/app/Fragment;)V", "currentPrimaryItemField", "Ljava/lang/reflect/Field;", "kotlin.jvm.PlatformType", "getCurrentPrimaryItemField", "()Ljava/lang/reflect/Field;", "currentPrimaryItemField$delegate", "Lkotlin/Lazy;", "fragmentManager", "Landroid/support/v4/app/FragmentManager;", "restoreState", "", "state", "Landroid/os/Parcelable;", "loader", "Ljava/lang/ClassLoader;", "setPrimaryItem", "container", "Landroid/view/ViewGroup;", "position", "", "item", "", "Companion", "commons_release"}
)
public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
   static final j[] $$delegatedProperties = new j[]{v.a(new t(v.a(BaseFragmentStatePagerAdapter.class), "currentPrimaryItemField", "getCurrentPrimaryItemField()Ljava/lang/reflect/Field;"))};
   private final Fragment fragment;
   private final FragmentManager fragmentManager;
   private final f_2 currentPrimaryItemField$delegate;
   public static final Companion Companion = new Companion((kotlin.c.b.g)null);

   public BaseFragmentStatePagerAdapter(Fragment fragment) {
      super(fragment.getChildFragmentManager());
      this.fragment = fragment;
      FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
      this.fragmentManager = childFragmentManager;
      this.currentPrimaryItemField$delegate = g.a((a_2)BaseFragmentStatePagerAdapter.CurrentPrimaryItemFieldProvider.INSTANCE);
   }

   @Override
   public void restoreState(Parcelable state, ClassLoader loader) {
      if(state != null) {
         Bundle bundle = (Bundle)state;
         bundle.setClassLoader(loader);
         Iterable keys = (Iterable)(new ArrayList(bundle.keySet()));
         Collection fragmentKeys = (Collection)(new ArrayList());

         for(Object element : keys) {
            String key = (String)element;
            if(o.a(key, "f", false, 2, (Object)null)) {
               fragmentKeys.add(element);
            }
         }

         for(String key : (List<String>)fragmentKeys) {
            try {
               this.fragmentManager.getFragment(bundle, key);
            } catch (IllegalStateException e) {
               Companion.b().d((a_2)(new RestoreStateErrorMessage(key, e)));
               bundle.remove(key);
            }
         }
      }

      super.restoreState(state, loader);
   }

   @Override
   @SuppressLint(
      value = {"RestrictedApi"}
   )
   public void setPrimaryItem(ViewGroup container, int position, Object item) {
      try {
         // lets the NoSuchFieldException, rethrown undeclared by the lazy field lookup, be caught below
         if(false) {
            throw (NoSuchFieldException)null;
         }

         Fragment itemFragment = (Fragment)item;
         Fragment currentPrimaryItem = (Fragment)this.getCurrentPrimaryItemField().get(this);
         if(itemFragment != currentPrimaryItem) {
            if(currentPrimaryItem != null) {
               currentPrimaryItem.setMenuVisibility(false);
               currentPrimaryItem.setUserVisibleHint(false);
            }

            itemFragment.setMenuVisibility(this.fragment.isMenuVisible());
            itemFragment.setUserVisibleHint(this.fragment.getUserVisibleHint());
            this.getCurrentPrimaryItemField().set(this, itemFragment);
         }
      } catch (NoSuchFieldException e) {
         Companion.b().a((Throwable)e, (a_2)SetPrimaryItemNoSuchFieldMessage.INSTANCE);
         super.setPrimaryItem(container, position, item);
      } catch (IllegalAccessException e) {
         Companion.b().a((Throwable)e, (a_2)SetPrimaryItemIllegalAccessMessage.INSTANCE);
         super.setPrimaryItem(container, position, item);
      }

   }

   private final Field getCurrentPrimaryItemField() {
      f_2 delegate = this.currentPrimaryItemField$delegate;
      j property = $$delegatedProperties[0];
      return (Field)delegate.a();
   }

   @k(
      a = {1, 1, 13},
      b = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003",
      c = {"Lcom/raltalor/purple/android/commons/adapter/BaseFragmentStatePagerAdapter$Companion;", "Lmu/KLogging;", "()V", "commons_release"}
   )
   public static final class Companion extends c {
      private Companion() {
      }

      public Companion(kotlin.c.b.g constructorMarker) {
         this();
      }
   }

   @k(
      a = {1, 1, 13},
      b = "\0\n\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u0001H\n\u00a2\u0006\u0002\b\u0003",
      c = {"<anonymous>", "Ljava/lang/reflect/Field;", "kotlin.jvm.PlatformType", "invoke"}
   )
   static final class CurrentPrimaryItemFieldProvider extends kotlin.c.b.k implements a_2 {
      public static final BaseFragmentStatePagerAdapter.CurrentPrimaryItemFieldProvider INSTANCE = new BaseFragmentStatePagerAdapter.CurrentPrimaryItemFieldProvider();

      @Override
      public Object invoke() {
         return this.findCurrentPrimaryItemField();
      }

      public final Field findCurrentPrimaryItemField() {
         try {
            Field field = FragmentStatePagerAdapter.class.getDeclaredField("mCurrentPrimaryItem");
            field.setAccessible(true);
            return field;
         } catch (Throwable throwable) {
            throw rethrow(throwable);
         }
      }

      CurrentPrimaryItemFieldProvider() {
         super(0);
      }

      // throws the given throwable without declaring it
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   @k(
      a = {1, 1, 13},
      b = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002",
      c = {"<anonymous>", "", "invoke"}
   )
   static final class RestoreStateErrorMessage extends kotlin.c.b.k implements a_2 {
      final String key;
      final IllegalStateException exception;

      @Override
      public Object invoke() {
         return this.buildMessage();
      }

      public final String buildMessage() {
         return "Error during restoreState with key " + this.key + ": " + this.exception.getMessage();
      }

      RestoreStateErrorMessage(String key, IllegalStateException exception) {
         super(0);
         this.key = key;
         this.exception = exception;
      }
   }

   @k(
      a = {1, 1, 13},
      b = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002",
      c = {"<anonymous>", "", "invoke"}
   )
   static final class SetPrimaryItemIllegalAccessMessage extends kotlin.c.b.k implements a_2 {
      public static final BaseFragmentStatePagerAdapter.SetPrimaryItemIllegalAccessMessage INSTANCE = new BaseFragmentStatePagerAdapter.SetPrimaryItemIllegalAccessMessage();

      @Override
      public Object invoke() {
         return this.buildMessage();
      }

      public final String buildMessage() {
         return "Could not handle setPrimaryItem";
      }

      SetPrimaryItemIllegalAccessMessage() {
         super(0);
      }
   }

   @k(
      a = {1, 1, 13},
      b = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002",
      c = {"<anonymous>", "", "invoke"}
   )
   static final class SetPrimaryItemNoSuchFieldMessage extends kotlin.c.b.k implements a_2 {
      public static final BaseFragmentStatePagerAdapter.SetPrimaryItemNoSuchFieldMessage INSTANCE = new BaseFragmentStatePagerAdapter.SetPrimaryItemNoSuchFieldMessage();

      @Override
      public Object invoke() {
         return this.buildMessage();
      }

      public final String buildMessage() {
         return "Could not handle setPrimaryItem";
      }

      SetPrimaryItemNoSuchFieldMessage() {
         super(0);
      }
   }
}
