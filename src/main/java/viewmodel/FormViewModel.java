package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.c2s.formlib.data.TodoListData;

/**
 * State of the form screen shared by its fragments: the to-do list loaded by the form.
 */
public class FormViewModel extends ViewModel {
    private final MutableLiveData<TodoListData> todoListData = new MutableLiveData<>();

    public void setTodoListData(TodoListData data) {
        todoListData.postValue(data);
    }

    public LiveData<TodoListData> getTodoListData() {
        return todoListData;
    }
}
