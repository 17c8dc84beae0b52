package app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.crashlog.CrashLogger;
import thumbnail.ThumbnailCodec;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.ui.ExpandHelper;

import com.c2s.formlib.core.TodoTaskListener;
import com.c2s.formlib.core.controls.AutoCompleteTextView;
import com.c2s.formlib.core.view.FieldActionListener;
import com.c2s.formlib.data.AttachmentItemData;
import com.c2s.formlib.data.TodoListTaskData;

import java.util.ArrayList;
import java.util.List;

public class TodoListAdapter extends RecyclerView.Adapter<TodoListAdapter.TaskViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Kept sorted by taskOrder only by addTask; setTasks stores the caller's list as given, and a
     * null list counts as zero rows.
     */
    List<TodoListTaskData> tasks = new ArrayList<>();
    private boolean readOnly = false;
    /**
     * Adapter index of the row whose details block is open, or -1 when none is; bindExpandButton
     * compares it with each row's bind-time index.
     */
    private int expandedPosition = -1;
    private TodoTaskListener listener;
    private boolean showExpandButton;
    /**
     * 0 shows every box unchecked and 1 shows every box checked; any other value checks a box only
     * when the task's state equals 100.
     */
    private int checkMode = 0;
    private Resources resources;

    public TodoListAdapter(LinearLayout parent, boolean expand_allowed, int mode) {
        context = parent.getContext();
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        showExpandButton = expand_allowed;

        // Otherwise listener stays null and every listener callback below is skipped.
        if (parent instanceof TodoTaskListener)
            listener = (TodoTaskListener)parent;

        checkMode = mode;
    }

    private static boolean debugLogging = true;
    protected String tag = CrashLogger.classTag(this.getClass());

    public void addTask(TodoListTaskData task) {

        // task must not be null while debugLogging is on, because the log line reads task.name.
        if (debugLogging)
            CrashLogger.getInstance().logNotice(tag, String.format("addTask %1$s ", task.name));

        if (tasks == null)
            tasks = new ArrayList<>();

        // indexOf uses equals, so a task equal to one already present is ignored and nothing is
        // notified.
        if (tasks.indexOf(task) == -1) {
            // The new task goes before the first task whose taskOrder is at least its own: with
            // orders 1, 3, 5, a task of order 4 lands at index 2, and one of order 3 lands at
            // index 1, ahead of the existing 3.
            int index = 0;
            for (TodoListTaskData data : tasks) {
                if (data.taskOrder >= task.taskOrder) {
                    break;
                }
                index++;
            }

            // Reaching the end means every stored taskOrder is lower, so the task is appended.
            if (index == tasks.size())
                tasks.add(task);
            else
                tasks.add(index, task);

            notifyItemInserted(index);
        }
    }

    public void expandItem(int position) {
        if (debugLogging)
            CrashLogger.getInstance().logNotice(tag, String.format("expandItem %1$d", position));

        // Called on every request, even when the expanded row does not change.
        ExpandHelper.onExpandChanged();

        // A redraw is needed only if some row was open or will be; expandItem(-1) with nothing
        // open leaves the list alone. The whole set is refreshed because both the old row and the
        // new row change.
        boolean refresh = (expandedPosition != -1 || position != -1);
        expandedPosition = position;
        if (refresh)
            notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it must notify the adapter itself.
     */
    public List<TodoListTaskData> getTasks() {
        return tasks;
    }

    @Override
    public int getItemCount() {
        if (tasks != null)
            return tasks.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
        if (debugLogging)
            CrashLogger.getInstance().logNotice(tag, String.format("onBindViewHolder %1$d ", position));

        // A null entry binds nothing, so a recycled holder keeps the views of its previous bind.
        if (tasks != null) {
            TodoListTaskData task = tasks.get(position);

            if (task != null) {
                holder.bind(task, listener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so its id is the single view type and all holders share
        // one pool.
        return LayoutRes.todo_list_task_item;
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (debugLogging)
            CrashLogger.getInstance().logNotice(tag, String.format("onCreateViewHolder %1$d ", viewType));

        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = inflater.inflate(LayoutRes.todo_list_task_item, parent, false);
        return new TaskViewHolder(view);
    }

    public boolean removeTask(TodoListTaskData item) {

        if (debugLogging)
            CrashLogger.getInstance().logNotice(tag, String.format("removeTask %1$s ", item.name));

        if (tasks != null) {
            // Removes the first element equal to item and notifies that one index; returns false
            // if no element matches or the list is null.
            int pos2 = tasks.indexOf(item);
            if (pos2 == -1)
                return false;

            tasks.remove(pos2);
            notifyItemRemoved(pos2);
            return true;
        }

        return false;
    }

    public void setTasks(List<TodoListTaskData> data) {
        if (debugLogging)
            CrashLogger.getInstance().logNotice(tag, "setData");

        // The list is kept by reference, so later addTask and removeTask calls change the caller's
        // list.
        tasks = data;
        notifyDataSetChanged();
    }

    public void setReadOnly(boolean value) {
        // Redraws only when the flag actually changes, since every row reads it during bind.
        if (value != readOnly) {
            readOnly = value;
            notifyDataSetChanged();
        }
    }

    public boolean updateTask(TodoListTaskData item, AttachmentItemData attachment) {

        if (debugLogging)
            CrashLogger.getInstance().logNotice(tag, String.format("updateTask %1$s ", item.name));

        // The attachment is written onto the passed object, then the row at the index of the first
        // equal element is redrawn.
        if (tasks != null && tasks.contains(item))
        {
            int pos2 = tasks.indexOf(item);
            item.attachment = attachment;

            notifyItemChanged(pos2);
            return true;
        }

        return false;
    }

    class TaskViewHolder extends RecyclerView.ViewHolder implements FieldActionListener, View.OnClickListener {

        ImageView thumbnailView;
        CheckBox checkBox;
        ImageButton attachButton;
        TextView nameView;
        ImageView expandIcon;
        AutoCompleteTextView commentView;
        LinearLayout thumbnailLayout;
        ConstraintLayout detailsLayout;
        ConstraintLayout footerLayout;
        ImageButton removeAttachmentButton;
        ImageButton expandButton;
        ImageButton selectButton;

        /**
         * Set on each bind, so onClick reports to the parent given in the latest bind.
         */
        TodoTaskListener listener;
        /**
         * The watcher added by the last bindComment, kept so the next bind can detach it.
         */
        TextWatcher commentWatcher;

        public TaskViewHolder(View view) {
            super(view);

            checkBox = view.findViewById(ResourceIds.task_checkbox);

            expandButton = view.findViewById(ResourceIds.task_expand_button);

            nameView = view.findViewById(ResourceIds.task_name);

            detailsLayout = view.findViewById(ResourceIds.task_details_layout);

            commentView = view.findViewById(ResourceIds.task_comment);

            footerLayout = view.findViewById(ResourceIds.task_footer_layout);

            attachButton = view.findViewById(ResourceIds.task_attach_button);

            selectButton = view.findViewById(ResourceIds.task_select_button);

            removeAttachmentButton = view.findViewById(ResourceIds.task_remove_attachment_button);

            expandIcon = view.findViewById(ResourceIds.task_expand_icon);

            thumbnailLayout = view.findViewById(ResourceIds.task_thumbnail_layout);

            thumbnailView = view.findViewById(ResourceIds.task_thumbnail);

            if (debugLogging)
                CrashLogger.getInstance().logNotice(tag, "MyViewHolder");
        }

        private void bindAttachment() {

            // The task is read at the holder's current adapter position, not passed in as a
            // parameter.
            TodoListTaskData item = tasks.get(getBindingAdapterPosition());

            //check if attach button can be displayed
            if (item.attachment != null && !TextUtils.isEmpty(item.attachment.Thumbnail)) {

                // With a thumbnail, the decoded image takes the place of the attach and select
                // buttons; the remove button shows only when the list is editable.
                thumbnailLayout.setVisibility(View.VISIBLE);
                Bitmap bm = ThumbnailCodec.decode(item.attachment.Thumbnail);
                thumbnailView.setImageBitmap(bm);

                attachButton.setVisibility(View.GONE);
                selectButton.setVisibility(View.GONE);
                removeAttachmentButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
                removeAttachmentButton.setOnClickListener(this);

            } else {

                // Without a thumbnail, attach and select are shown only when the list is editable.
                thumbnailLayout.setVisibility(View.GONE);

                attachButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
                selectButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);

                attachButton.setOnClickListener(this);
                selectButton.setOnClickListener(this);
            }
        }

        private void bindExpandButton(TodoListTaskData item, TodoTaskListener parent, int position) {

            if (showExpandButton) {

                // position is the bind-time index from tasks.indexOf, so only the open row shows
                // its details block and the collapse icon.
                if (position == expandedPosition) {
                    detailsLayout.setVisibility(View.VISIBLE);
                    expandButton.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableRes.ic_collapse, null));
                }
                else {
                    detailsLayout.setVisibility(View.GONE);
                    expandButton.setImageDrawable(ResourcesCompat.getDrawable(resources, DrawableRes.ic_expand, null));
                }
                expandButton.setVisibility(View.VISIBLE);
                expandButton.setOnClickListener(this);
            }
            else {
                expandButton.setVisibility(View.GONE);
            }
        }

        private void bindComment(TodoTaskListener parent) {

            TodoListTaskData task = tasks.get(getBindingAdapterPosition());
            // The watcher of an earlier bind of this row goes first, so the text set here is not
            // reported and each edit is reported once.
            commentView.removeTextChangedListener(commentWatcher);
            commentView.setText(task.comment);
            // A new watcher is made on each bind. It looks up the task again on every change, so
            // edits are reported for the task the row shows now.
            commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    TodoListTaskData item = tasks.get(getBindingAdapterPosition());
                    if (parent != null)
                        parent.onTaskCommentChanged(item, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            commentView.addTextChangedListener(commentWatcher);

            // When the field gains focus, a check runs 200 ms later and asks for focus again if
            // the field has lost it by then.
            commentView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        view.postDelayed( new Runnable() {
                            public void run() {
                                if (!view.hasFocus())
                                    view.requestFocus();
                            }
                        }, 200 );
                    }
                }
            });
            // Taps on the field go through onClick, which leaves the field's focus alone.
            commentView.setOnClickListener(this);
        }

        public void bind(TodoListTaskData item, TodoTaskListener parent)
        {
            if (debugLogging)
                CrashLogger.getInstance().logNotice(tag, String.format("bind %1$s ", item.name));

            // Stored first so that clicks after this bind report to the current parent.
            listener = parent;
            // Index of the first element equal to item, used only to decide whether this row is
            // the open one.
            int pos = tasks.indexOf(item);

            //bind task
            nameView.setText(item.name);

            //setup task
            if (checkMode == 0)
                checkBox.setChecked(false);
            else if (checkMode == 1)
                checkBox.setChecked(true);
            else
                checkBox.setChecked(item.state == 100);

            // Read-only disables both controls. A disabled checkbox gets no clicks, so a listener
            // left from an earlier bind has no effect.
            if (readOnly) {
                checkBox.setEnabled(false);
                commentView.setEnabled(false);
            }
            else {
                commentView.setEnabled(true);
                checkBox.setEnabled(true);

                checkBox.setOnClickListener(this);
            }

            //expand binding depends on expand_allowed attribute
            bindExpandButton(item, parent, pos);
            // bindAttachment and bindComment read the task by getBindingAdapterPosition instead of
            // using item.
            bindAttachment();
            bindComment(parent);
        }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // The clicked row's current adapter position and its task serve every branch below.
        int pos = getBindingAdapterPosition();
        TodoListTaskData item = tasks.get(pos);

        // Any other handled click first takes focus away from the comment field.
        if (commentView.hasFocus() && view != commentView)
            commentView.clearFocus();

        // Toggling the open row only clears the open index; no redraw is requested here. The new
        // check state goes to the listener.
        if (id == ResourceIds.task_checkbox)
        {
            if (expandedPosition == pos)
                expandedPosition = -1;
            if (listener != null)
                listener.onTaskToggled(item, checkBox.isChecked());
        }
        else if (id == ResourceIds.task_attach_button)
        {
            if (listener != null)
                listener.onTaskEdited(item);
        }
        else if (id == ResourceIds.task_select_button)
        {
            if (listener != null)
                listener.onTaskSelected(item);
        }
        else if (id ==  ResourceIds.task_expand_button)
        {
            // An open row is collapsed in place: the open index is cleared and only this row is
            // redrawn. Opening is not done here; it is passed to listener.onCheckChanged with the
            // position and whether checkMode is 1.
            if (detailsLayout.getVisibility() == View.VISIBLE) {

                ExpandHelper.onExpandChanged();

                expandIcon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_icon_default));
                expandedPosition = -1;
                notifyItemChanged(pos);
            }
            else if (listener != null)
                listener.onCheckChanged(pos, checkMode == 1);
        }
        else if (id == ResourceIds.task_remove_attachment_button)
        {
            // The attachment is cleared before the listener is told of the deletion, so the redraw
            // that follows shows no thumbnail.
            item.attachment = null;
            if (listener != null)
                listener.onTaskDeleted(item);

            notifyItemChanged(getBindingAdapterPosition());
        }
    }

        /**
         * FieldActionListener callbacks: bound text is copied into the given field, and each icon
         * click swaps the icon for the default drawable, or for the alternate one in the tertiary
         * case.
         */
        @Override
        public void onTextBound(String value, EditText editText) {

            editText.setText(value);
        }

        @Override
        public void onPrimaryIconClick(ImageView icon) {

            icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_icon_default));
        }

        @Override
        public void onSecondaryIconClick(ImageView icon) {

            icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_icon_default));
        }

        @Override
        public void onTertiaryIconClick(ImageView icon) {
            icon.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_icon_alternate));
        }
    }
}
