/*
 * Shows a to-do list field as two RecyclerViews, one for pending tasks and one for done tasks,
 * plus a button that shows or hides the done list. loadTodoList fetches the tasks and splits them
 * by state: 100 goes to the done list and anything else to the to-do list. Toggling a task moves
 * it between the two adapters and sets its state to 100 or 0. Before any toggle, comment change or
 * attachment change, the task's prior state is stored in editedTasks, and getTodoListEditedData
 * reports only tasks that differ from that stored copy. Attachments take two steps: selectedTask
 * is set before the camera or chooser opens, and onAttachmentSelected applies the file to it.
 */
package com.c2s.formlib.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TodoListAdapter;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.form.field.TodoListFieldUnit;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;
import com.c2s.formlib.core.TodoTaskListener;
import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.data.TodoListData;
import com.c2s.formlib.data.TodoListEditedData;
import com.c2s.formlib.data.TodoListTaskData;
import com.c2s.formlib.data.TodoListTaskEditedData;
import com.c2s.formlib.model.IFormLibViewModelProvider;
import com.c2s.formlib.model.items.TodoListDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodoListView extends BaseFieldView implements
	View.OnClickListener,
	View.OnTouchListener,
	TodoTaskListener {
	
	private TodoListData todoList = null;
	/**
	 * Task waiting for a picked file. It is saved in the instance state, so it survives recreation
	 * of the view while the camera or chooser is open.
	 */
	private TodoListTaskData selectedTask = null;
	private boolean showDoneTask = false;
	private TodoListFieldUnit viewModel;
	private List<TodoListTaskData> todoTasks = new ArrayList<>();
	private List<TodoListTaskData> doneTasks = new ArrayList<>();
	/**
	 * Created on the first edit. It maps each task id to a copy of the task taken before its first
	 * edit, and later edits never replace that entry.
	 */
	private Map<String, TodoListTaskEditedData> editedTasks;

	private RecyclerView doneRecycler;
	private TodoListAdapter doneAdapter;
	private RecyclerView todoRecycler;
	private TodoListAdapter todoAdapter;
	private Button toggleButton;

	/**
	 * Both recyclers use this view as touch listener and as task listener. The done adapter gets 1
	 * as its third argument and the to-do adapter gets 0. setReadOnly runs last because it needs
	 * both adapters.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public TodoListView(Context context, BaseField field) {
		super(context, field);
		viewModel = (TodoListFieldUnit) this.field;
		TodoListDesc desc = (TodoListDesc) this.field.getFieldDesc();

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(LayoutRes.todoListView, this);
		toggleButton = findViewById(ResourceIds.todoListToggleDoneButton);
		todoRecycler = findViewById(ResourceIds.todoListTodoRecycler);
		doneRecycler = findViewById(ResourceIds.todoListDoneRecycler);
		doneAdapter = new TodoListAdapter(this, desc.userComment, 1);
		doneRecycler.setAdapter(doneAdapter);
		doneRecycler.setLayoutManager(new LinearLayoutManager(this.getContext()));
		todoAdapter = new TodoListAdapter(this, desc.userComment, 0);
		todoRecycler.setAdapter(todoAdapter);
		todoRecycler.setLayoutManager(new LinearLayoutManager(this.getContext()));
		doneRecycler.setOnTouchListener(this);
		todoRecycler.setOnTouchListener(this);

		applyDefaultLayout();
		initLabel(ResourceIds.todoListLabel);
		initRequiredIndicator(ResourceIds.todoListRequired);
		initHelpIcon(ResourceIds.todoListHelp);
		initImportanceIcon(ResourceIds.todoListImportance);
		applyDefaultVisibility(desc);

		setReadOnly(this.isEffectivelyReadOnly());
	}

	/**
	 * Takes the show-done flag, the done list's visibility and the button text from the
	 * descriptor, and attaches the toggle listener whether or not the view is read-only.
	 */
	private void applyDefaultVisibility(TodoListDesc desc) {
		this.showDoneTask = desc.defaultShowDoneTask;
		this.doneRecycler.setVisibility(desc.defaultShowDoneTask ? VISIBLE : GONE);
		this.toggleButton.setText(desc.defaultShowDoneTask ? StringRes.doneTasksShownLabel : StringRes.doneTasksHiddenLabel);
		this.toggleButton.setOnClickListener(this);
	}

	/**
	 * The done adapter is tried first, and the to-do adapter only when the done adapter reports no
	 * update. selectedTask is then cleared so that a later file does not land on the same task. If
	 * no task is selected, the file is dropped.
	 */
	public void onAttachmentSelected(AttachmentItemData file) {
		if (selectedTask != null) {
			if (!doneAdapter.updateTask(selectedTask, file)) {
				todoAdapter.updateTask(selectedTask, file);
			}
			setTaskAttachment(selectedTask, file);
			selectedTask = null;
		}
	}

	/**
	 * The copy is stored before the attachment is assigned, so editedTasks keeps the previous
	 * attachment to compare against.
	 */
	public void setTaskAttachment(TodoListTaskData selectedTask, AttachmentItemData file) {

		if (this.editedTasks == null) {
			this.editedTasks = new HashMap<>();
		}

		TodoListTaskEditedData ed = this.editedTasks.get(selectedTask.id);
		if (ed == null) {
			ed = new TodoListTaskEditedData(selectedTask);
			this.editedTasks.put(selectedTask.id, ed);
		}

		selectedTask.attachment = file;
	}

	/**
	 * Loads tasks only when the context is an IFormLibViewModelProvider. The adapters get the new
	 * lists, which are empty when no task was returned. The updater is notified either way.
	 */
	public void loadTodoList( String error){
		Context context = this.getContext();
		if(context instanceof IFormLibViewModelProvider) {

			// Fresh lists are built on every load. Null or empty data leaves both adapters with
			// empty lists.
			this.todoList = ((IFormLibViewModelProvider) context).getTodoListData(error);
			this.doneTasks = new ArrayList<>();
			this.todoTasks = new ArrayList<>();
			if (todoList != null && todoList.size() > 0) {
				for (TodoListTaskData task : todoList) {
					if (task.state == 100)
						this.doneTasks.add(task);
					else
						this.todoTasks.add(task);
				}
			}
			this.todoAdapter.setTasks(todoTasks);
			this.doneAdapter.setTasks(doneTasks);
		}
		this.field.getUpdater().update(this.field.hasChanged());
	}

	@Override
	public void onTaskSelected(TodoListTaskData task) {
		this.selectedTask = task;
		((TodoListFieldUnit)field).launchCamera();
	}

	@Override
	public void onTaskDeleted(TodoListTaskData task) {
		// Only the task's attachment is cleared, after its prior state is recorded; the task stays
		// in its list.
		setTaskAttachment(task, null);
	}

	@Override
	public OperatorResult getOperatorResult() {
		// Only done tasks form the result, with type code 10. If there are no done tasks, the
		// result is null.
		List<TodoListTaskData> newList = new ArrayList<>();
		if (this.doneTasks != null)
			newList.addAll(this.doneTasks);
		if (this.todoTasks != null)
			newList.addAll(this.todoTasks);
		if (this.doneTasks != null && this.doneTasks.size() > 0){
			OperatorResult result = new OperatorResult();
			result.EvalResult = this.doneTasks;
			result.EvalResultType = 10;
			return result;
		}
		return null;
	}

	/**
	 * The id, to-do list id and name are filled in only after a list has been loaded. Pending
	 * tasks are scanned first, then done tasks. A task is skipped if it is null, was never edited,
	 * or compareTo returns 0 against its stored copy. Each task that remains is added as a new
	 * copy of its current state. taskEditedData stays unset when no task qualifies.
	 */
	public TodoListEditedData getTodoListEditedData() {
		TodoListEditedData res = new TodoListEditedData();

		if (this.todoList != null) {
			res.id = this.todoList.id;
			res.todolistId = this.todoList.todoListId;
			res.name = this.todoList.name;
		}
		if (this.editedTasks != null && this.editedTasks.size() > 0) {
			List<TodoListTaskEditedData> eds = new ArrayList<>();
			if(this.todoTasks != null) {
				for (TodoListTaskData task : this.todoTasks) {
					if (task == null)
						continue;
					TodoListTaskEditedData ed = this.editedTasks.get(task.id);
					if (ed == null)
						continue;
					if (ed.compareTo(task) == 0)// Not changed.
						continue;

					eds.add(new TodoListTaskEditedData(task));
				}
			}
			if(this.doneTasks != null) {
				for (TodoListTaskData task : this.doneTasks) {
					if (task == null)
						continue;
					TodoListTaskEditedData ed = this.editedTasks.get(task.id);
					if (ed == null)
						continue;
					if (ed.compareTo(task) == 0)// Not changed.
						continue;

					eds.add(new TodoListTaskEditedData(task));
				}
			}
			if (eds.size() > 0)
				res.taskEditedData = eds;
		}
		
		return res;
	}
	
	/**
	 * Reads the done adapter's current list, not the doneTasks field.
	 */
	public List<TodoListTaskData> getmTaskDone() {
		return this.doneAdapter.getTasks();
	}
	
	public List<TodoListTaskData> getmTaskTodo() {
		return this.todoAdapter.getTasks();
	}

	@Override
	public void reset() {
	}

	@Override
	public void onCheckChanged(int pos, boolean checked) {
		if(checked) {
			this.todoAdapter.expandItem(-1);
			this.doneAdapter.expandItem(pos);
		} else {
			this.doneAdapter.expandItem(-1);
			this.todoAdapter.expandItem(pos);
		}
	}

	@Override
	public void onTaskEdited(TodoListTaskData task) {
		selectedTask = task;
		((TodoListFieldUnit)field).openChooser("image/*");
	}
	
	@Override
	public FillState getFillState() {
		// A view that is not visible returns NA. Otherwise at least one done task is needed for
		// Filled, so a list with only pending tasks is Empty.
		if (this.getVisibility() != View.VISIBLE)
			return FillState.NA;
		if (this.doneTasks.size() > 0)
			return FillState.Filled;
		return FillState.Empty;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == ResourceIds.todoListToggleDoneButton) {
			// The toggle reads the list's real visibility rather than showDoneTask. The initial
			// state comes from defaultShowDoneTask.
			if(this.doneRecycler.getVisibility() == VISIBLE) {
				this.doneRecycler.setVisibility(GONE);
				this.showDoneTask = false;
			} else {
				this.doneRecycler.setVisibility(VISIBLE);
				this.showDoneTask = true;
			}
			this.toggleButton.setText(this.showDoneTask ? StringRes.doneTasksShownLabel : StringRes.doneTasksHiddenLabel);
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable is) {
		if(is instanceof Bundle) {
			Bundle bundle = (Bundle) is;
			// If the key is missing, the show-done flag defaults to false, and the done list's
			// visibility and the button text are set again from the restored flag.
			this.selectedTask = (TodoListTaskData) bundle.getParcelable("BUNDLE_SELECTED_TASK");
			this.showDoneTask = bundle.getBoolean("BUNDLE_SHOW_DONE_TASK", false);
			this.doneRecycler.setVisibility(this.showDoneTask ? VISIBLE : GONE);
			this.toggleButton.setText(this.showDoneTask ? StringRes.doneTasksShownLabel : StringRes.doneTasksHiddenLabel);
			is = bundle.getParcelable("superState");
		}
		super.onRestoreInstanceState(is);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(
				"superState",
				super.onSaveInstanceState());
		bundle.putBoolean("BUNDLE_SHOW_DONE_TASK", this.showDoneTask);
		bundle.putParcelable("BUNDLE_SELECTED_TASK", this.selectedTask);

		return bundle;
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {
		switch(me.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Disallow RecyclerView parent view to intercept touch events.
				view.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				// Allow RecyclerView parent view to intercept touch events.
				view.getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		// Handle RecyclerView touch events.
		view.onTouchEvent(me);
		// Returning true claims every event for this listener once the RecyclerView has handled it
		// through its own onTouchEvent.
		return true;
	}

	@Override
	public void onTaskCommentChanged(TodoListTaskData task, String comment) {
		// The task's prior state is stored before the comment is written, as in setTaskAttachment.
		if (this.editedTasks == null) {
			this.editedTasks = new HashMap<>();
		}

		TodoListTaskEditedData ed = this.editedTasks.get(task.id);
		if (ed == null) {
			ed = new TodoListTaskEditedData(task);
			this.editedTasks.put(task.id, ed);
		}

		task.comment = comment;
	}

	@Override
	public void validate() {
		// Shakes the whole view. repeatsLeft is tested before it is decremented, so nothing
		// happens for the first five repeats and the sixth stops the animation.
		Animation shake = AnimationUtils.loadAnimation(this.getContext(), AnimRes.shake);
		shake.setAnimationListener(new Animation.AnimationListener() {
			private int repeatsLeft = 5;

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (repeatsLeft-- <= 0)
					clearAnimation();
			}
		});
		this.startAnimation(shake);
	}

	@Override
	public void onTaskToggled(TodoListTaskData task, boolean checked) {
		// The task's prior state is stored before its state changes. Checking moves the task from
		// the to-do adapter to the done adapter with state 100, and unchecking moves it back with
		// state 0.
		if (this.editedTasks == null) {
			this.editedTasks = new HashMap<>();
		}

		TodoListTaskEditedData ed = this.editedTasks.get(task.id);
		if (ed == null) {
			ed = new TodoListTaskEditedData(task);
			this.editedTasks.put(task.id, ed);
		}

		if (checked) {
			this.todoAdapter.removeTask(task);
			task.state = 100;
			this.doneAdapter.addTask(task);
		} else {
			this.doneAdapter.removeTask(task);
			task.state = 0;
			this.todoAdapter.addTask(task);
		}
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Read-only is only passed on to the two adapters; the show-done toggle keeps working
		// either way.
		this.doneAdapter.setReadOnly(readOnly);
		this.todoAdapter.setReadOnly(readOnly);
	}
}
