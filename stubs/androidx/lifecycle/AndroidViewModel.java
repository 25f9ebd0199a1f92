// Stand-in for androidx.lifecycle.AndroidViewModel, which only Google's Maven serves:
// a view model that keeps the Application it was made with.
package androidx.lifecycle;

import android.app.Application;

public class AndroidViewModel {

    private final Application application;

    public AndroidViewModel(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
