package app.velsatro;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import app.formdata.TodoListTask;
import app.repository.LogRepository;

/**
 * Tasks of a to-do list and their done state.
 */
public class FormListViewModel extends AndroidViewModel
{
    private final LogRepository repository = new LogRepository();

    public FormListViewModel(@NonNull Application app)
    {
        super(app);
    }

    public LiveData<List<TodoListTask>> getFormList(String todoListId)
    {
        return repository.observeEntries(todoListId);
    }

    /** Marks the task as not done. */
    public void deleteForm(String taskId)
    {
        repository.removeAsync(taskId);
    }

    /** Marks the task as done. */
    public void clearForms(String taskId)
    {
        repository.purgeAsync(taskId);
    }
}
