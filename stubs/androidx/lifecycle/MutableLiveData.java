// Stand-in for androidx.lifecycle.MutableLiveData, which only Google's Maven serves:
// a value that is set on the main looper and handed to its observers there.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MutableLiveData<T> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Observer<? super T>> observers = new CopyOnWriteArrayList<>();
    private volatile T value;

    public T getValue() {
        return value;
    }

    public void postValue(T value) {
        mainHandler.post(() -> {
            this.value = value;
            for (Observer<? super T> observer : observers) {
                observer.onChanged(value);
            }
        });
    }

    /**
     * Unlike LiveData, a value already set is not delivered.
     */
    public void observeForever(Observer<? super T> observer) {
        observers.add(observer);
    }
}
