package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Category;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CategoryDao extends BaseCategoryDao {
	private final RoomDatabase __db;

	public CategoryDao(RoomDatabase __db) {
		this.__db = __db;
	}

	@Override
	public Single<List<Category>> getAll() {
		final String _sql = "SELECT * FROM categories";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		return Single.fromCallable(new Callable<List<Category>>() {
			@Override
			public List<Category> call() throws Exception {
				final Cursor _cursor = __db.query(_statement);
				try {
					final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
					final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
					final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
					final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
					final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
					while(_cursor.moveToNext()) {
						final Category _item = new Category();
						_item.setId(_cursor.getString(_cursorIndexOfId));
						_item.setName(_cursor.getString(_cursorIndexOfName));
						_item.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
						_item.setParentId(_cursor.getString(_cursorIndexOfParentId));
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				_statement.release();
			}
		});
	}
}
