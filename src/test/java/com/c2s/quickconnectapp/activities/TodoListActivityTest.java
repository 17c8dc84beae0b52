package com.c2s.quickconnectapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.c2s.quickconnect.QuickConnectApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.formdata.TodoListTask;
import app.formdata.TodoListTaskEdit;
import app.repository.LogRepository;
import app.repository.MessageRepository;
import quickconnect.R;
import res.IdRes;
import testing.SignedIn;

/** A to-do list of the inbox: its plan from the server, then its tasks on the to-do form, next and done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuickConnectApplication.class)
public class TodoListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the text of a TextView by id; a missing view or one of another type throws.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first EditText that isShown, checking a view before its children
     * and the children in order. It returns null when no visible field exists.
     */
    private static EditText firstField(View view) {
        if (view instanceof EditText && view.isShown()) return (EditText) view;
        // The ViewGroup check sits in the loop condition, so a leaf view that is not an EditText
        // ends the loop without any iteration.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstField(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void toDoListOpensItsTasksOnTheFormAndMarksOneDone() throws Exception {
        MainActivity main = MainTabsTest.synced(app);
        TodoListActivity.start(main, "tl-1", false);
        TodoListActivity list = Robolectric.buildActivity(TodoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The title is filled asynchronously, so the test waits for non-empty text before
        // comparing it.
        SignedIn.await(() -> text(list, IdRes.todo_list_title).length() > 0);
        assertEquals("Round week 50", text(list, IdRes.todo_list_title));

        list.findViewById(IdRes.todo_list_first_button).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        // The task screen receives the list key round-week-50 under this extra, not the id tl-1
        // that was passed to start.
        assertEquals("round-week-50", started.getStringExtra("key_bundle_todo_list_id"));
        TodoListTaskActivity tasks = Robolectric.buildActivity(TodoListTaskActivity.class, started).setup().get();
        // Waits for both the form fragment and the task name, because either may still be missing
        // right after setup.
        SignedIn.await(() -> tasks.getFormFragment() != null && text(tasks, R.id.textView).length() > 0);
        assertEquals("Pump P-100", text(tasks, R.id.textView));

        // Types into the first visible field of the form; if the form has none, firstField returns
        // null and this line throws.
        firstField(tasks.findViewById(R.id.formContainer)).setText("3.2 bar");
        tasks.findViewById(R.id.btnNext).performClick();
        // Next moves to the second task, so its name replaces the first.
        assertEquals("Valve V-7", text(tasks, R.id.textView));
        // the answer of the task left is kept under its key
        LiveData<TodoListTaskEdit> answer = new MessageRepository().observeMessage("1_1");
        // A LiveData is only kept current while it has an active observer, so an empty one is
        // attached to let getValue fill in.
        answer.observeForever(edit -> { });
        SignedIn.await(() -> answer.getValue() != null);
        // The stored edit is the assertion message, so a failure shows what was actually saved.
        assertTrue(answer.getValue().editedData, answer.getValue().editedData.contains("3.2 bar"));
        // On the last task, Next is hidden and Done is available.
        assertEquals(View.GONE, tasks.findViewById(R.id.btnNext).getVisibility());
        tasks.findViewById(R.id.btnDone).performClick();
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.btnUndone).getVisibility());
        LiveData<List<TodoListTask>> stored = new LogRepository().observeEntries("round-week-50");
        stored.observeForever(list2 -> { });
        // Waits until some stored task has state 1. The loop then checks every task: only Valve
        // V-7 has state 1 and all others 0, with each task name used as the failure message.
        SignedIn.await(() -> stored.getValue() != null && stored.getValue().stream().anyMatch(task -> task.state == 1));
        for (TodoListTask task : stored.getValue()) assertEquals(task.taskName, "Valve V-7".equals(task.taskName) ? 1 : 0, task.state);
    }

    @Test
    public void toDoListWithoutTasksOpensWithoutDoneButton() throws Exception {
        MainActivity main = MainTabsTest.synced(app);
        TodoListActivity.start(main, "tl-1", false);
        TodoListActivity list = Robolectric.buildActivity(TodoListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SignedIn.await(() -> text(list, IdRes.todo_list_title).length() > 0);
        // The list's stored tasks are deleted on a separate thread that is joined before going on,
        // so the task screen opens with nothing stored.
        Thread clear = new Thread(() -> new LogRepository().deleteByName("round-week-50"));
        clear.start();
        clear.join();

        list.findViewById(IdRes.todo_list_first_button).performClick();
        TodoListTaskActivity tasks = Robolectric.buildActivity(TodoListTaskActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Waits for the form and a hidden Done button; after that, both Done and Undone must be
        // GONE.
        SignedIn.await(() -> tasks.getFormFragment() != null && tasks.findViewById(R.id.btnDone).getVisibility() == View.GONE);
        assertEquals(View.GONE, tasks.findViewById(R.id.btnDone).getVisibility());
        assertEquals(View.GONE, tasks.findViewById(R.id.btnUndone).getVisibility());
    }
}
