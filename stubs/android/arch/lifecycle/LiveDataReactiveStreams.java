/*
 * Stand-in for android.arch.lifecycle:reactivestreams (not served): fromPublisher() turns a Reactive Streams
 * Publisher into a LiveData that subscribes while it has active observers, posts each item as its value and
 * cancels the subscription when it becomes inactive, as the library does. An error of the publisher is
 * rethrown on the main thread, as the library does.
 */
package android.arch.lifecycle;

import android.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.atomic.AtomicReference;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class LiveDataReactiveStreams {

    private LiveDataReactiveStreams() {
    }

    public static <T> LiveData<T> fromPublisher(Publisher<T> publisher) {
        return new PublisherLiveData<>(publisher);
    }

    private static final class PublisherLiveData<T> extends LiveData<T> {

        private final Publisher<T> publisher;
        private final AtomicReference<LiveDataSubscriber> subscriber = new AtomicReference<>();

        PublisherLiveData(Publisher<T> publisher) {
            this.publisher = publisher;
        }

        @Override
        protected void onActive() {
            super.onActive();
            LiveDataSubscriber s = new LiveDataSubscriber();
            subscriber.set(s);
            publisher.subscribe(s);
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            LiveDataSubscriber s = subscriber.getAndSet(null);
            if (s != null) {
                s.cancel();
            }
        }

        final class LiveDataSubscriber extends AtomicReference<Subscription> implements Subscriber<T> {

            @Override
            public void onSubscribe(Subscription s) {
                if (compareAndSet(null, s)) {
                    s.request(Long.MAX_VALUE);
                } else {
                    s.cancel();
                }
            }

            @Override
            public void onNext(T item) {
                postValue(item);
            }

            @Override
            public void onError(final Throwable t) {
                subscriber.compareAndSet(this, null);
                ArchTaskExecutor.getInstance().executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException("LiveData value was set to an error", t);
                    }
                });
            }

            @Override
            public void onComplete() {
                subscriber.compareAndSet(this, null);
            }

            void cancel() {
                Subscription s = get();
                if (s != null) {
                    s.cancel();
                }
            }
        }
    }
}
