package app.velsatro;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.formdata.TodoListTask;
import app.formdata.TodoListTaskEdit;
import app.repository.MessageRepository;

/**
 * Answers entered for the tasks of a to-do list, keyed by TodoListTask.getTaskKey().
 */
public class FormDataViewModel extends AndroidViewModel
{
    private final MessageRepository repository = new MessageRepository();

    public FormDataViewModel(@NonNull Application app)
    {
        super(app);
    }

    public LiveData<TodoListTaskEdit> getFormData(TodoListTask task)
    {
        // Nothing is cached here; each call asks the repository again.
        return repository.observeMessage(task.getTaskKey());
    }

    public void saveFormData(TodoListTaskEdit data)
    {
        repository.saveAsync(data);
    }
}
