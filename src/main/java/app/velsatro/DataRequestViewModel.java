/*
 * Saves a data request by passing the form id, source table name, item name and multi-select flag
 * to an upsert on FormValueRepository, and creates the repository again if the field is null.
 */
package app.velsatro;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.repository.FormValueRepository;

public class DataRequestViewModel extends AndroidViewModel
{
    private FormValueRepository repository = new FormValueRepository();

    public DataRequestViewModel(@NonNull Application app)
    {
        super(app);
    }

    public void saveRequest(String formId, String fromTableName, String itemName, Boolean multiSelect)
    {
        if (repository == null)
            repository = new FormValueRepository();
        repository.upsertValue(formId, fromTableName, itemName, multiSelect);
    }
}
