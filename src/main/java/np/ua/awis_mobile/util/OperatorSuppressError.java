package np.ua.awis_mobile.util;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Passes items and completion on, but hands an error to the given action instead of the
 * subscriber.
 */
public final class OperatorSuppressError<T> implements Observable.Operator<T, T> {

    private final Action1<Throwable> mOnError;

    public OperatorSuppressError(Action1<Throwable> onError) {
        mOnError = onError;
    }

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> child) {
        return new Subscriber<T>(child) {
            @Override
            public void onCompleted() {
                child.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                mOnError.call(e);
            }

            @Override
            public void onNext(T t) {
                child.onNext(t);
            }
        };
    }
}
