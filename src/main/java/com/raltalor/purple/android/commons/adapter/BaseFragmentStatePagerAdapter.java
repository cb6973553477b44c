package com.raltalor.purple.android.commons.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import mu.KLogging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

@Metadata(
   mv = {1, 1, 13},
   d1 = "\0H\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\0\n\u0002\b\u0002\b&\u0018\0 \u001b2\u00020\u0001:\u0001\u001bB\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u001c\u0010\u000e\u001a\u00020\u000f2\b\u0010\u0010\u001a\u0004\u0018\u00010\u00112\b\u0010\u0012\u001a\u0004\u0018\u00010\u0013H\u0016J \u0010\u0014\u001a\u00020\u000f2\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0019\u001a\u00020\u001aH\u0017R#\u0010\u0005\u001a\n \u0007*\u0004\u0018\u00010\u00060\u00068BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\n\u0010\u000b\u001a\u0004\b\b\u0010\tR\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u001c",
   d2 = {"Lcom/raltalor/purple/android/commons/adapter/BaseFragmentStatePagerAdapter;", "Landroid/support/v4/app/FragmentStatePagerAdapter;", "fragment", "Landroid/support/v4/app/Fragment;", "(Landroid/support/v4/app/Fragment;)V", "currentPrimaryItemField", "Ljava/lang/reflect/Field;", "kotlin.jvm.PlatformType", "getCurrentPrimaryItemField", "()Ljava/lang/reflect/Field;", "currentPrimaryItemField$delegate", "Lkotlin/Lazy;", "fragmentManager", "Landroid/support/v4/app/FragmentManager;", "restoreState", "", "state", "Landroid/os/Parcelable;", "loader", "Ljava/lang/ClassLoader;", "setPrimaryItem", "container", "Landroid/view/ViewGroup;", "position", "", "item", "", "Companion", "commons_release"}
)
public abstract class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
   static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseFragmentStatePagerAdapter.class), "currentPrimaryItemField", "getCurrentPrimaryItemField()Ljava/lang/reflect/Field;"))};
   private final Fragment fragment;
   private final FragmentManager fragmentManager;
   private final Lazy currentPrimaryItemField$delegate;
   public static final Companion Companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);

   public BaseFragmentStatePagerAdapter(Fragment fragment) {
      super(fragment.getChildFragmentManager());
      this.fragment = fragment;
      FragmentManager childFragmentManager = this.fragment.getChildFragmentManager();
      this.fragmentManager = childFragmentManager;
      this.currentPrimaryItemField$delegate = LazyKt.lazy((Function0)BaseFragmentStatePagerAdapter.CurrentPrimaryItemFieldProvider.INSTANCE);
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
            if(StringsKt.startsWith(key, "f", false)) {
               fragmentKeys.add(element);
            }
         }

         for(String key : (List<String>)fragmentKeys) {
            try {
               this.fragmentManager.getFragment(bundle, key);
            } catch (IllegalStateException e) {
               Companion.getLogger().warn((Function0)(new RestoreStateErrorMessage(key, e)));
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
         Companion.getLogger().error((Throwable)e, (Function0)SetPrimaryItemNoSuchFieldMessage.INSTANCE);
         super.setPrimaryItem(container, position, item);
      } catch (IllegalAccessException e) {
         Companion.getLogger().error((Throwable)e, (Function0)SetPrimaryItemIllegalAccessMessage.INSTANCE);
         super.setPrimaryItem(container, position, item);
      }

   }

   private final Field getCurrentPrimaryItemField() {
      Lazy delegate = this.currentPrimaryItemField$delegate;
      KProperty property = $$delegatedProperties[0];
      return (Field)delegate.getValue();
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003",
      d2 = {"Lcom/raltalor/purple/android/commons/adapter/BaseFragmentStatePagerAdapter$Companion;", "Lmu/KLogging;", "()V", "commons_release"}
   )
   public static final class Companion extends KLogging {
      private Companion() {
      }

      public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
         this();
      }
   }

   @Metadata(
      mv = {1, 1, 13},
      d1 = "\0\n\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\0\u001a\n \u0002*\u0004\u0018\u00010\u00010\u0001H\n\u00a2\u0006\u0002\b\u0003",
      d2 = {"<anonymous>", "Ljava/lang/reflect/Field;", "kotlin.jvm.PlatformType", "invoke"}
   )
   static final class CurrentPrimaryItemFieldProvider extends kotlin.jvm.internal.Lambda implements Function0 {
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

   @Metadata(
      mv = {1, 1, 13},
      d1 = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002",
      d2 = {"<anonymous>", "", "invoke"}
   )
   static final class RestoreStateErrorMessage extends kotlin.jvm.internal.Lambda implements Function0 {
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

   @Metadata(
      mv = {1, 1, 13},
      d1 = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002",
      d2 = {"<anonymous>", "", "invoke"}
   )
   static final class SetPrimaryItemIllegalAccessMessage extends kotlin.jvm.internal.Lambda implements Function0 {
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

   @Metadata(
      mv = {1, 1, 13},
      d1 = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002",
      d2 = {"<anonymous>", "", "invoke"}
   )
   static final class SetPrimaryItemNoSuchFieldMessage extends kotlin.jvm.internal.Lambda implements Function0 {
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
