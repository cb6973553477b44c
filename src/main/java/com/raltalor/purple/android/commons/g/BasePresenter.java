package com.raltalor.purple.android.commons.g;

/**
 * Base implementation of {@link Presenter} that keeps a reference to the attached view
 * and provides empty lifecycle callbacks.
 */
public abstract class BasePresenter<T> implements Presenter<T> {

	/**
	 * Null while no view is attached. Check hasView before using it outside attachView/detachView.
	 */
	protected T view;
	
	@Override
	public void attachView(T view) {
		this.view = view;
	}
	
	@Override
	public void detachView() {
		this.view = null;
	}
	
	public boolean hasView() {
		return view != null;
	}
	
	/**
	 * The lifecycle callbacks do nothing here, so subclasses override only those they need.
	 */
	@Override
	public void onCreate() {
		
	}
	
	@Override
	public void restoreState(PresenterState state) {
		
	}
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void saveState(PresenterState state) {
		
	}
	
	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onPause() {
		
	}
	
	@Override
	public void onDestroy() {
		
	}
	
}
