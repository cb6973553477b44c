package com.raltalor.purple.android.kiosk.purple;

import io.reactivex.d.g;

@kotlin.k(a = {1, 1, 13})
final class KotlinConsumer implements g {
   private final kotlin.c.a.b_2 function;

   KotlinConsumer(kotlin.c.a.b_2 function) {
      this.function = function;
   }

   @Override
   public final void accept(Object value) {
      Object result = this.function.invoke(value);
      kotlin.c.b.j.a(result, "invoke(...)");
   }
}
