// Stand-in for androidx.lifecycle.Observer, which only Google's Maven serves.
package androidx.lifecycle;

public interface Observer<T> {

    void onChanged(T value);
}
