package np.ua.awis_mobile.util;

import androidx.core.util.Pair;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus (one instance from AppModule): events are (name, value) pairs.
 */
public class RxBus {

    private final Subject<Pair<String, Object>, Pair<String, Object>> mBus =
            new SerializedSubject<>(PublishSubject.<Pair<String, Object>>create());

    public void send(Pair<String, Object> event) {
        mBus.onNext(event);
    }

    public Observable<Pair<String, Object>> toObserverable() {
        return mBus;
    }
}
