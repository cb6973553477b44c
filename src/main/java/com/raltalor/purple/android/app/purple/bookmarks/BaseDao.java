package com.raltalor.purple.android.app.purple.bookmarks;

@kotlin.Metadata(
   mv = {1, 1, 13},
   d1 = "\0\"\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\0\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0011\n\u0002\b\u0003\bf\u0018\0*\u0004\b\0\u0010\u00012\u00020\u0002J\u0015\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00028\0H'\u00a2\u0006\u0002\u0010\u0006J\u0015\u0010\u0007\u001a\u00020\b2\u0006\u0010\u0005\u001a\u00028\0H'\u00a2\u0006\u0002\u0010\tJ!\u0010\u0007\u001a\u00020\b2\u0012\u0010\u0005\u001a\n\u0012\u0006\b\u0001\u0012\u00028\u00000\n\"\u00028\0H'\u00a2\u0006\u0002\u0010\u000bJ\u0015\u0010\f\u001a\u00020\b2\u0006\u0010\u0005\u001a\u00028\0H'\u00a2\u0006\u0002\u0010\t\u00a8\u0006\r",
   d2 = {"Lcom/raltalor/purple/android/app/purple/bookmarks/BaseDao;", "T", "", "delete", "", "obj", "(Ljava/lang/Object;)I", "insert", "", "(Ljava/lang/Object;)V", "", "([Ljava/lang/Object;)V", "update", "app-purple_release"}
)
public abstract interface BaseDao<T extends Object> {

   public abstract void insert(T obj);

   public abstract void update(T obj);

   public abstract int delete(T obj);
}
