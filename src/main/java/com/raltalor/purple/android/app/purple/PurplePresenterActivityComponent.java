/*
 * Declares a Dagger subcomponent that injects a PurplePresenterActivity with bindings from
 * PurplePresenterModule; callers pass the module to the builder, then call build() to get the
 * component.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterModule;

import dagger.Subcomponent;

@Subcomponent(modules = {PurplePresenterModule.class})
public interface PurplePresenterActivityComponent {
    void inject(PurplePresenterActivity activity);

    @Subcomponent.Builder
    public interface Builder {
        Builder purplePresenterModule(PurplePresenterModule module);
        PurplePresenterActivityComponent build();
    }
}
