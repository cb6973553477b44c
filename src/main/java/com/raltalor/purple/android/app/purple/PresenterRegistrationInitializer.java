/*
 * Runs presenter setup as an initialization task. On the io scheduler it takes the presenter list
 * from a PresenterManager, initializes each presenter with the application and registers it for
 * activity lifecycle callbacks. It then reports completion or failure on the main thread. The
 * provider is resolved only when the task runs.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.presenter.LicensesPresenter;
import com.raltalor.purple.android.presenter.PresenterManager;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Provider;

public class PresenterRegistrationInitializer extends InitializationTask {
    private final Application application;
    private final Provider<PresenterManager> presenterProvider;

    public PresenterRegistrationInitializer(Application application, Provider<PresenterManager> presenterManagerProvider) {
        this.application = application;
        this.presenterProvider = presenterManagerProvider;
    }

    @Override
    protected void run(final InitializationCallback callback) {
        Completable.fromAction(this::registerPresenterCallbacks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::complete, callback::fail);
    }

    private void registerPresenterCallbacks() throws Exception {
        List<LicensesPresenter> list = presenterProvider.get().getPresenters();
        // An exception from one presenter stops the loop, leaving later presenters unregistered,
        // and the error reaches callback.fail.
        for (int i = 0, n = list.size(); i < n; i++) {
            LicensesPresenter presenter = list.get(i);
            presenter.init(application);
            application.registerActivityLifecycleCallbacks(presenter);
        }
    }
}
