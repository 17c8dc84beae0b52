package app.velsatro;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.form2.FormException;
import app.repository.AccountRepository;
import app.support.TodoListManager;
import com.c2s.formlib.data.TodoListData;
import responses.TodoListResponse;

/**
 * Loads the to-do list plan of an inbox item: downloaded, then stored with its tasks.
 */
public class QcI18nViewModel extends AndroidViewModel
{
    /**
     * A single thread, so jobs run one after another off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private MutableLiveData<TodoListResponse> todoList;

    public QcI18nViewModel(@NonNull Application app)
    {
        super(app);
    }

    public LiveData<TodoListResponse> getI18nLive(final String inboxItemId)
    {
        if (todoList == null)
        {
            todoList = new MutableLiveData<>();
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    TodoListResponse response = new TodoListResponse();
                    try
                    {
                        TodoListData data = new TodoListManager().refreshTodoList(inboxItemId);
                        response.todoList = new AccountRepository().findByName(data.id);
                    }
                    catch (FormException e)
                    {
                        // The ordinal depends on the declaration order of the error enum's
                        // constants.
                        response.errorCode = e.getErrorCode().ordinal();
                        response.errorMessage = e.getDetailMessage();
                    }
                    // postValue is used because this runs on the executor thread.
                    todoList.postValue(response);
                }
            });
        }
        return todoList;
    }

    @Override
    protected void onCleared()
    {
        super.onCleared();
        // shutdown does not interrupt a running job, so a post can still arrive after this.
        executor.shutdown();
    }
}
