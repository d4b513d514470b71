// Replacement of androidx.paging's RxJava 2 list builder (paging-rxjava2 is not on Maven Central),
// written from its one caller, SearchResultPresenter: the factory's data source becomes a PagedList,
// built on an io thread and delivered on the main thread; a new list follows each invalidation.
package androidx.paging;

import androidx.arch.core.executor.ArchTaskExecutor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class RxPagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> factory;
    private final PagedList.Config config;

    public RxPagedListBuilder(DataSource.Factory<Key, Value> factory, PagedList.Config config) {
        this.factory = factory;
        this.config = config;
    }

    public Observable<PagedList<Value>> buildObservable() {
        return Observable.<PagedList<Value>>create(emitter -> {
            DataSource.InvalidatedCallback[] current = new DataSource.InvalidatedCallback[1];
            DataSource<Key, Value>[] source = new DataSource[1];
            Runnable build = new Runnable() {
                @Override
                public void run() {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    source[0] = factory.create();
                    source[0].addInvalidatedCallback(current[0]);
                    emitter.onNext(new PagedList.Builder<>(source[0], config)
                            .setNotifyExecutor(ArchTaskExecutor.getMainThreadExecutor())
                            .setFetchExecutor(ArchTaskExecutor.getIOThreadExecutor())
                            .build());
                }
            };
            current[0] = () -> ArchTaskExecutor.getIOThreadExecutor().execute(build);
            emitter.setCancellable(() -> {
                if (source[0] != null) {
                    source[0].removeInvalidatedCallback(current[0]);
                }
            });
            build.run();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
