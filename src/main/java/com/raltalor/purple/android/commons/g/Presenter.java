package com.raltalor.purple.android.commons.g;

/**
 * PresenterHolder calls restoreState only on a newly created presenter, and may pass null when
 * nothing was saved. saveState values go into a Bundle, so they must be Serializable.
 */
public interface Presenter<T> {
	
	/**
	 * Used to attach the view to the presenter.
	 */
	void attachView(T t);
	
	/**
	 * Should be called in {@link android.app.Activity#onCreate(Bundle)}
	 */
	void onCreate();
	
	/**
	 * Should be called in {@link android.app.Activity#onCreate(Bundle)}
	 */
	void restoreState(PresenterState state);
	
	/**
	 * Should be called in {@link android.app.Activity#onStart()}
	 */
	void onStart();
	
	/**
	 * Should be called in {@link android.app.Activity#onSaveInstanceState(Bundle)}
	 */
	void saveState(PresenterState state);
	
	/**
	 * Should be called in {@link android.app.Activity#onResume()}
	 */
	void onResume();
	
	/**
	 * Should be called in {@link android.app.Activity#onPause()}
	 */
	void onPause();
	
	/**
	 * Should be called in {@link android.app.Activity#onDestroy()}
	 */
	void onDestroy();
	
	/**
	 * Used to detach the view from the presenter and release the reference.
	 */
	void detachView();
}
