/*
 * Exposes the inbox items for the application key, observed through
 * PreferenceRepository.observeByName and cached in this view model.
 */
package app.velsatro;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.core.BaseApplication;
import app.repository.PreferenceRepository;
import model.InboxItem;

/**
 * Inbox items of the signed-in user.
 */
public class InboxViewModel extends AndroidViewModel
{
    private LiveData<List<InboxItem>> inboxList;

    public InboxViewModel(@NonNull Application app)
    {
        super(app);
    }

    public LiveData<List<InboxItem>> getInboxList()
    {
        // The key is read only on the first call; later calls return the same LiveData.
        if (inboxList == null)
            inboxList = new PreferenceRepository().observeByName(BaseApplication.getAppKey());
        return inboxList;
    }
}
