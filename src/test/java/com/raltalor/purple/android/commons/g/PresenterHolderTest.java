package com.raltalor.purple.android.commons.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenterHolderTest {

    /** What a host activity keeps across configuration changes. */
    private static class Registry implements PresenterRegistry {
        final Map<Long, Presenter<?>> presenters = new HashMap<>();
        long next;

        @SuppressWarnings("unchecked")
        @Override
        public <T extends Presenter<?>> T getPresenter(long index) {
            return (T) presenters.get(index);
        }

        @Override
        public void putPresenter(long index, Presenter<?> presenter) {
            presenters.put(index, presenter);
        }

        @Override
        public long nextIndex() {
            return next++;
        }
    }

    private static class CounterPresenter extends BasePresenter<List<String>> {
        int count;
        boolean destroyed;

        @Override
        public void restoreState(PresenterState state) {
            if (state != null) {
                count = (Integer) state.getValues().get("count");
            }
        }

        @Override
        public void saveState(PresenterState state) {
            state.getValues().put("count", count);
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }
    }

    private static Bundle throughParcel(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            bundle.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Bundle restored = new Bundle();
            restored.readFromParcel(parcel);
            restored.setClassLoader(PresenterHolderTest.class.getClassLoader());
            return restored;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void thePresenterOutlivesItsViewAndItsStateOutlivesTheProcess() {
        Registry registry = new Registry();
        PresenterHolder<List<String>, CounterPresenter> holder = new PresenterHolder<>();
        holder.init(registry, null, CounterPresenter::new);
        List<String> view = new ArrayList<>();
        holder.attachView(view);
        holder.start();
        CounterPresenter presenter = holder.getPresenter();
        assertTrue(presenter.hasView());
        presenter.count = 5;

        // configuration change: state saved, view gone, same registry
        Bundle saved = new Bundle();
        holder.saveState(saved);
        holder.detach();
        holder.destroy(registry);
        assertTrue("a presenter whose state was saved is kept", !presenter.destroyed);
        PresenterHolder<List<String>, CounterPresenter> recreated = new PresenterHolder<>();
        recreated.init(registry, saved, CounterPresenter::new);
        assertSame(presenter, recreated.getPresenter());

        // process death: a new registry, the state comes back from the parcelled bundle
        PresenterHolder<List<String>, CounterPresenter> afterDeath = new PresenterHolder<>();
        afterDeath.init(new Registry(), throughParcel(saved), CounterPresenter::new);
        assertNotSame(presenter, afterDeath.getPresenter());
        assertEquals(5, afterDeath.getPresenter().count);

        // leaving for good: the presenter is destroyed and forgotten
        recreated.start();
        recreated.destroy(registry);
        assertTrue(presenter.destroyed);
        assertNull(registry.getPresenter(0));
    }
}
