/*
 * Shows a full-screen dialog that collects action parameters in FormFieldView rows, sends them
 * through the ActionFormField listener, and pages through the SendActionDataResponse replies as
 * checkboxes, radio buttons or raw text. submit validates the rows, compares their display strings
 * with the last snapshot to decide whether the result pages must be reset, and calls sendAction
 * with the previous page's action token; addResponse appends each reply and shows it. currentIndex
 * picks the page on screen, and saveSelection folds checked choices into selectedChoices before
 * paging or OK, which buildResultData turns into the field's value. Pages, selections, the
 * parameter snapshot and the progress state are written to the saved Bundle and read back in
 * restoreState.
 */
package action.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.FormFieldView;
import com.c2s.formlib.data.SendActionDataResponse;
import com.c2s.formlib.model.items.ActionFieldDesc;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.UseType;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceListFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.widget.FlowRadioGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.core.BaseApplication;
import debug.DebugFlags;
import app.form.field.ActionFormField;
import keyboard.KeyboardUtils;
import app.crashlog.LoggerRegistry;
import notify.ErrorNotifier;
import app.resources3.ColorRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;
import app.resources3.StyleRes;
import util.StringHelper;

public class ActionDialogFragment extends BaseActionDialogFragment
{
    /**
     * Tag for the debug logger and ErrorNotifier, taken from the runtime class so a subclass logs
     * under its own name.
     */
    private final String logTag = getClass().getSimpleName();

    private TextView titleView;
    private TextView promptView;
    private TextView counterView;
    private Button prevButton;
    private Button nextButton;
    private ImageButton closeButton;

    private ViewGroup choicesGroup;
    private FlowRadioGroup radioGroup;
    private LinearLayout choicesContainer;
    private LinearLayout resultContainer;
    private ProgressBar progressBar;
    private LinearLayout rawResultContainer;

    private List<CheckBox> checkBoxes;
    private List<RadioButton> radioButtons;
    private List<FormFieldView> fieldViews;

    /**
     * One FormFieldView row is built per entry in onCreateView, in list order.
     */
    private List<FieldDesc> fieldDescs;
    /**
     * One entry per result page, in arrival order; currentIndex is the position of the page shown.
     */
    private List<SendActionDataResponse> responses;
    /**
     * Choices kept across pages; with single selection it holds only the choice from the last
     * checked radio button.
     */
    private ChoiceList selectedChoices;
    /**
     * Field Id to display string, as of the last snapshot; null means no snapshot has been taken
     * yet.
     */
    private HashMap<String, String> savedParamValues;

    /**
     * When true, validateFields returns true without checking any row.
     */
    private boolean skipValidation = false;
    private int currentIndex = 0;

    public ActionDialogFragment()
    {
    }

    /**
     * A recreated fragment uses the no-argument constructor, so these values come back only
     * through restoreState.
     */
    public ActionDialogFragment(String title, List<FieldDesc> fieldDescs, boolean skipValidation)
    {
        this.title = title;
        this.fieldDescs = fieldDescs;
        this.skipValidation = skipValidation;
    }

    /**
     * Paging calls this before showResult; without it the new page's rows would be appended after
     * the old ones.
     */
    private void clearViews()
    {
        choicesGroup.removeAllViews();
        radioGroup.removeAllViews();
        rawResultContainer.removeAllViews();
        resultContainer.setVisibility(View.GONE);
        choicesContainer.setVisibility(View.GONE);
    }

    /**
     * Keeps each row's FieldData in row order and skips rows that return null, so the list can be
     * shorter than fieldViews.
     */
    private FieldDataList collectFieldData(ActionFormField optionsProvider)
    {
        FieldDataList result = new FieldDataList();
        // collect data from the fieldsContainer.
        for (FormFieldView view : fieldViews)
        {
            FieldData currData = view.getFieldData();
            if (currData != null)
            {
                result.add(currData);
            }
        }

        return result;
    }

    /**
     * A null list is treated as empty and null entries are skipped; ids run 0, 1, 2 over the added
     * boxes.
     */
    private void showCheckBoxes(ChoiceList choices)
    {
        checkBoxes = new ArrayList<>();

        int index = 0;
        for (final Choice choice : choices != null ? choices : new ChoiceList())
        {
            if (choice != null)
            {
                CheckBox checkBox = (CheckBox) LayoutInflater.from(getContext())
                        .inflate(LayoutRes.CHECKBOX_ITEM, choicesGroup, false);

                checkBox.setText(choice.getLabel());
                checkBox.setTag(choice);
                checkBox.setId(index++);

                //Pre checked choices if any
                if (selectedChoices != null && !selectedChoices.isEmpty())
                {
                    if (selectedChoices.contains(choice))
                    {
                        checkBox.setChecked(true);
                    } else
                    {
                        checkBox.setChecked(false);
                    }
                }

                // Unchecking removes the choice from selectedChoices; saveSelection only adds, so
                // this is the only way a multi-selected choice leaves the selection.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton checkedBox, boolean isChecked)
                    {
                        int style = Typeface.NORMAL;
                        if (isChecked)
                        {
                            style = Typeface.BOLD;
                        } else if (selectedChoices != null)
                        {
                            if (selectedChoices.contains(choice))
                            {
                                selectedChoices.remove(choice);
                            }
                        }

                        checkedBox.setTypeface(null, style);
                    }
                });

                choicesGroup.addView(checkBox);
                checkBoxes.add(checkBox);
            }
        }

        choicesGroup.setVisibility(View.VISIBLE);
        choicesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * clearCheck drops the previous page's checked id, so no radio button is preselected unless
     * selectedChoices holds its choice.
     */
    private void showRadioButtons(final ChoiceList choices)
    {
        radioButtons = new ArrayList<>();
        radioGroup.clearCheck();

        if (choices != null)
        {
            int index = 0;
            for (final Choice choice : choices)
            {
                if (choice != null)
                {
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext())
                            .inflate(LayoutRes.RADIO_ITEM, radioGroup, false);

                    radioButton.setText(choice.getLabel());
                    radioButton.setTag(choice);
                    // Ids start at 1 because index is incremented before use.
                    radioButton.setId(++index);

                    //Pre checked choices if any
                    if (selectedChoices != null && !selectedChoices.isEmpty())
                    {
                        if (selectedChoices.contains(choice))
                        {
                            radioButton.setChecked(true);
                        }
                    }

                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean isChecked)
                        {
                            button.setTypeface(null, isChecked ? Typeface.BOLD : Typeface.NORMAL);
                        }
                    });

                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(getContext(), null);
                    // Margins are in pixels, not density-independent units.
                    layoutParams.setMargins(10, 3, 10, 10);

                    radioButton.setLayoutParams(layoutParams);

                    radioGroup.addView(radioButton);
                    radioButtons.add(radioButton);
                }
            }
        }

        radioGroup.setVisibility(View.VISIBLE);
        choicesContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Compares each parameter's display string with the stored snapshot, then replaces the
     * snapshot with the current values. Example: saved {a:"1"} and current a="2" returns true and
     * stores {a:"2"}; calling again with a="2" returns false. An Id present only in the old
     * snapshot does not count as a change. A null list returns false and leaves the snapshot as it
     * was.
     */
    private boolean snapshotChanged(FieldDataList fieldData)
    {
        boolean hasChanged = false;
        if (fieldData != null)
        {
            if (this.savedParamValues != null)
            {
                HashMap<String, String> currentParamValues = new HashMap<>();

                for (FieldData currParam : fieldData)
                {
                    String oldValue = null;
                    if (savedParamValues != null)
                    {
                        oldValue = savedParamValues.get(currParam.Id);
                    }

                    if (currParam != null)
                    {
                        String newValue = currParam.asDisplayString(null);
                        currentParamValues.put(currParam.Id, newValue);
                        // Once one parameter differs, hasChanged stays true, but the loop
                        // continues so every current value enters the new snapshot.
                        if (hasChanged || (StringHelper.compareStrings(oldValue, newValue) != 0))
                        {
                            hasChanged = true;
                        }
                    }
                }

                // Replacing instead of merging drops Ids that are no longer present.
                this.savedParamValues = currentParamValues;
            } else
            {
                // first snapshot always counts as a change
                hasChanged = true;
                this.savedParamValues = new HashMap<>();
                for (FieldData currParam : fieldData)
                {
                    this.savedParamValues.put(currParam.Id, currParam.asDisplayString(null));
                }
            }
        }

        return hasChanged;
    }

    /**
     * Reads the keys written by onSaveInstanceState here and in the base class, and must run after
     * onCreateView has looked up the views it writes to.
     */
    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            title = savedInstanceState.getString("base_dial_frag_title");
            titleView.setText(StringHelper.fromHtml(title));

            fieldDescs = savedInstanceState.getParcelableArrayList("key_items_param");
            selectedChoices = savedInstanceState.getParcelable("key_selected_values");

            // Left unchanged when the stored value is missing; if it is still null, the next
            // snapshot counts as a change.
            Serializable obj = savedInstanceState.getSerializable("key_saved_param_value");

            if (obj != null)
            {
                try
                {
                    savedParamValues = (HashMap<String, String>) obj;
                } catch (Exception ex)
                {
                    // pass
                }
            }

            responses = savedInstanceState.getParcelableArrayList("key_result");
            currentIndex = savedInstanceState.getInt("key_index_showing_result");

            // A page is shown only when currentIndex points at a stored response; otherwise the
            // debug counter can read, for example, "1 / 0".
            if (responses != null && responses.size() > currentIndex)
            {
                showResult();
            } else if (DebugFlags.getInstance().isDebugEnabled())
            {
                counterView.setText("" + (currentIndex + 1) + " / " + (responses != null ? responses.size() : 0));
            }

            boolean isQuerying = savedInstanceState.getBoolean("key_search_is_running", false);

            // A request that was running at save time shows the progress bar again; addResponse
            // hides it when the reply comes.
            if (isQuerying)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requires listener to be an ActionFormField. Multi selection adds each checked box's choice
     * once; single selection replaces the list with the checked radio's choice, and if none is
     * checked the earlier selection is kept.
     */
    private void saveSelection()
    {
        ActionFieldDesc fieldDesc = (ActionFieldDesc) ((ActionFormField) listener).getFieldDesc();
        if (selectedChoices == null)
        {
            selectedChoices = new ChoiceList();
        }

        //is multi selection
        if (fieldDesc.isMultiSelection)
        {
            if (checkBoxes != null)
            {
                for (CheckBox checkBox : checkBoxes)
                {
                    if (checkBox.isChecked())
                    {
                        Choice choice = (Choice) checkBox.getTag();
                        if (!selectedChoices.contains(choice))
                        {
                            selectedChoices.add(choice);
                        }
                    }
                }
            }
        } else
        {
            if (radioButtons != null)
            {
                for (RadioButton radioButton : radioButtons)
                {
                    if (radioButton.isChecked())
                    {
                        selectedChoices = new ChoiceList();
                        Choice choice = (Choice) radioButton.getTag();
                        selectedChoices.add(choice);
                    }
                }
            }
        }
    }

    /**
     * Returns early without a listener. For page currentIndex it shows the reply message, fills
     * checkboxes or radio buttons with the page's choices, and sets Next from hasMoreData and Prev
     * from whether this is the first page.
     */
    private void showResult()
    {
        ActionFormField optionsProvider = (ActionFormField) listener;
        if (optionsProvider == null)
        {
            return;
        }
        ActionFieldDesc fieldDesc = (ActionFieldDesc) optionsProvider.getFieldDesc();

        //has data
        if (responses != null && responses.size() > currentIndex)
        {
            if (DebugFlags.getInstance().isDebugEnabled())
            {
                // Counter is one-based: index 1 of 3 pages reads "2 / 3".
                counterView.setText("" + (currentIndex + 1) + " / " + responses.size());
            }

            SendActionDataResponse response = responses.get(currentIndex);

            if (response != null)
            {
                if (!TextUtils.isEmpty(response.message))
                {
                    ErrorNotifier.showMessage(optionsProvider.getFormManager().getActivity(), logTag, response.message);
                }

                if (fieldDesc.isMultiSelection)
                {
                    promptView.setText(BaseApplication.getInstance().getString(StringRes.SELECT_MULTIPLE_PROMPT));
                    showCheckBoxes(response.choicesResult);
                } else
                {
                    promptView.setText(BaseApplication.getInstance().getString(StringRes.SELECT_ONE_PROMPT));
                    showRadioButtons(response.choicesResult);
                }

                if (response.rawResult != null)
                {
                    // A raw result replaces the selection prompt set above, while the choice views
                    // stay filled.
                    promptView.setText(BaseApplication.getInstance().getString(StringRes.RAW_RESULT_PROMPT));
                    TextView view = new TextView(getContext());
                    view.setText(response.rawResult.toString());
                    rawResultContainer.addView(view);
                }

                if (response.hasMoreData)
                {
                    nextButton.setVisibility(View.VISIBLE);
                } else
                {
                    nextButton.setVisibility(View.GONE);
                }

                if (currentIndex == 0)
                {
                    prevButton.setVisibility(View.GONE);
                } else
                {
                    prevButton.setVisibility(View.VISIBLE);
                }

                choicesContainer.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends automatically only when callOnStart is set and no parameter is Required; otherwise
     * nothing is sent until a button calls submit.
     */
    private void submitOnStartIfNeeded()
    {
        ActionFieldDesc fieldDesc = (ActionFieldDesc) ((ActionFormField) listener).getFieldDesc();
        if (fieldDesc.callOnStart)
        {
            boolean canCall = true;

            // check for Required params
            List<FieldDesc> params = fieldDesc.actionData.params;

            if (params != null)
            {
                for (FieldDesc currParam : params)
                {
                    if (currParam.mandatory == UseType.Required)
                    {
                        canCall = false;
                        break;
                    }
                }
            }

            if (canCall)
            {
                submit();
            }
        }

    }

    /**
     * Stored selections take precedence: multi selection yields the whole list as a CheckBoxList
     * value, single selection the first choice as a RadioList value. With no selection it falls
     * back to the current page's rawResult, and returns null when neither exists.
     */
    @Override
    protected Object buildResultData()
    {
        FieldData fieldData = null;
        ActionFormField optionsProvider = (ActionFormField) listener;
        ActionFieldDesc actionFieldDesc = (ActionFieldDesc) optionsProvider.getFieldDesc();

        if (selectedChoices != null && !selectedChoices.isEmpty())
        {
            if (actionFieldDesc.isMultiSelection)
            {
                fieldData = new ChoiceListFieldData(actionFieldDesc.id, actionFieldDesc.label, ItemType.CheckBoxList, selectedChoices);
            } else
            {
                Choice choice = selectedChoices.get(0);
                fieldData = new ChoiceFieldData(actionFieldDesc.id, actionFieldDesc.label, ItemType.RadioList, choice);
            }
        } else if (responses != null && responses.size() > currentIndex)
        {
            SendActionDataResponse response = responses.get(currentIndex);

            if (response != null)
            {
                fieldData = FieldData.createFromValue(actionFieldDesc.id,
                        actionFieldDesc.label,
                        actionFieldDesc.getFieldType(),
                        response.rawResult);
            }
        }

        return fieldData;
    }

    /**
     * Validate the data of the field.
     *
     * @return - true if all the data on the field is valid
     */
    public boolean validateFields()
    {
        //Skip submit validation
        if (skipValidation)
        {
            return true;
        }

        // Stops at the first invalid row: it shakes it, shows an error naming its label when the
        // listener is an ActionFormField, and returns false; later rows are not checked.
        for (FormFieldView view : fieldViews)
        {
            if (!view.isValid())
            {
                view.shake();
                String messageStr = BaseApplication.getInstance().getString(StringRes.VALIDATION_ERROR_PREFIX)
                        + BaseApplication.getInstance().getString(StringRes.FIELD_REQUIRED_MESSAGE)
                        + ": " + view.getmActionParam().label;

                if (listener instanceof ActionFormField)
                {
                    ActionFormField actionFormField = (ActionFormField) listener;
                    Activity activity = actionFormField.getFormManager().getActivity();
                    ErrorNotifier.showError(activity, logTag, messageStr);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when validation fails. Otherwise it clears the page, shows progress, snapshots
     * the parameters and sends them; addResponse is where the reply is added and the progress bar
     * hidden.
     */
    public void submit()
    {
        // check validity
        if (validateFields())
        {
            KeyboardUtils.hideKeyboard(getContext(), resultContainer.getWindowToken());

            String actionToken = null;
            // Clearing first keeps the old page from staying on screen while the request runs.
            clearViews();
            FieldContainer field = listener;
            if (field instanceof ActionFormField)
            {
                ActionFormField optionsProvider = (ActionFormField) field;

                progressBar.setVisibility(View.VISIBLE);

                FieldDataList paramFieldData = collectFieldData(optionsProvider);
                boolean hasChanges = snapshotChanged(paramFieldData);

                // Changed parameters make earlier pages invalid, so paging restarts at 0 and no
                // token is sent.
                if (hasChanges)
                {
                    // Reset current result page and result array
                    currentIndex = 0;
                    responses = new ArrayList<>();
                } else
                {
                    if (currentIndex > 0)
                    {
                        // size >= currentIndex makes index currentIndex - 1 valid. Example: on
                        // page 0 Next sets currentIndex to 1, and with one stored response the
                        // token comes from responses[0].
                        if (responses != null && responses.size() >= currentIndex)
                        {
                            //always use the previous action token
                            SendActionDataResponse response = responses.get(currentIndex - 1);
                            if (response != null)
                            {
                                actionToken = response.actionToken;
                            }
                        }
                    }
                }

                optionsProvider.sendAction(paramFieldData, actionToken);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Always hides the progress bar; a null response adds nothing. A bad action token discards all
     * pages and selections, so this response becomes page 0.
     */
    public void addResponse(SendActionDataResponse response)
    {
        progressBar.setVisibility(View.GONE);

        if (response != null)
        {
            if (response.badActionToken)
            {
                currentIndex = 0;
                if (this.selectedChoices != null)
                {
                    this.selectedChoices.clear();
                } else
                {
                    this.selectedChoices = new ChoiceList();
                }

                this.responses = new ArrayList<SendActionDataResponse>();
            }

            if (this.responses == null)
            {
                this.responses = new ArrayList<>();
            }

            this.responses.add(response);

            // A response that comes while the fragment is not added is only stored, since
            // showResult writes to views.
            if (this.isAdded())
            {
                showResult();
            }
        }
    }

    /**
     * Order matters: views are looked up first, restoreState writes to them, the dialog then
     * registers with the provider and builds rows, and auto-submit runs only on a fresh start so
     * recreation doesn't send again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(LayoutRes.ACTION_DIALOG, null, false);
        ViewGroup fieldsContainer = root.findViewById(ResourceIds.FIELDS_CONTAINER);

        LoggerRegistry.getLogger().debug(logTag, "Inflated view - send message to listener");

        //Add title
        titleView = root.findViewById(ResourceIds.TITLE_TEXT);

        // closeButton is bound to the SEARCH_BUTTON id, whose click in onClick resets the pages
        // and submits.
        closeButton = root.findViewById(ResourceIds.SEARCH_BUTTON);

        prevButton = root.findViewById(ResourceIds.PREV_BUTTON);

        nextButton = root.findViewById(ResourceIds.NEXT_BUTTON);

        progressBar = root.findViewById(ResourceIds.PROGRESS_BAR);

        choicesContainer = root.findViewById(ResourceIds.CHOICES_CONTAINER);

        resultContainer = root.findViewById(ResourceIds.RESULT_CONTAINER);

        choicesGroup = root.findViewById(ResourceIds.CHECK_BOX_GROUP);

        radioGroup = root.findViewById(ResourceIds.RADIO_GROUP);

        rawResultContainer = root.findViewById(ResourceIds.RAW_RESULT_CONTAINER);

        promptView = root.findViewById(ResourceIds.PROMPT_TEXT);

        counterView = root.findViewById(ResourceIds.COUNTER_TEXT);
        // The page counter is only visible in debug mode.
        counterView.setVisibility(DebugFlags.getInstance().isDebugEnabled() ? View.VISIBLE : View.GONE);

        titleView.setText(StringHelper.fromHtml(title));

        closeButton.setOnClickListener(this);

        nextButton.setOnClickListener(this);

        prevButton.setOnClickListener(this);

        restoreState(savedInstanceState);
        FieldContainer field = listener;
        if (field instanceof ActionFormField)
        {
            ActionFormField optionsProvider = (ActionFormField) field;
            optionsProvider.setListener(this);
            // Rows are built only when the listener is an ActionFormField; otherwise fieldViews
            // stays null.
            fieldViews = new ArrayList<>();

            // add all field to the container
            if (fieldDescs != null && !fieldDescs.isEmpty())
            {
                for (FieldDesc currDesc : fieldDescs)
                {
                    FormFieldView view = new FormFieldView(getContext(), currDesc, this);
                    fieldsContainer.addView(view);
                    fieldViews.add(view);
                }
            }
        }

        bindCommonButtons(root);

        if (savedInstanceState == null)
        {
            submitOnStartIfNeeded();
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The casts assume both lists are ArrayLists.
        outState.putParcelableArrayList("key_items_param", (ArrayList<? extends Parcelable>) fieldDescs);
        outState.putInt("key_index_showing_result", currentIndex);
        if (this.selectedChoices != null)
        {
            outState.putParcelable("key_selected_values", selectedChoices);
        }
        outState.putParcelableArrayList("key_result", (ArrayList<? extends Parcelable>) responses);

        FieldContainer field = listener;
        FieldDataList fieldData = collectFieldData((ActionFormField) field);
        // Takes a first snapshot from the current views only when none exists; a submitted
        // snapshot is kept as is, so unsubmitted edits still count as changes after restore.
        if (savedParamValues == null)
        {
            snapshotChanged(fieldData);
        }
        outState.putSerializable("key_saved_param_value", savedParamValues);
        // A visible progress bar is saved as a running request and restored by restoreState.
        outState.putBoolean("key_search_is_running", progressBar.getVisibility() == View.VISIBLE);
    }

    /**
     * Does not call the base version, so its WRAP_CONTENT sizing never runs and the window fills
     * the screen.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        //Apply dialog size
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = requireDialog().getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(layoutParams);
        // Pan mode moves the window to keep the focused field visible instead of resizing it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Search resets paging and submits. Next saves the selection, then shows a stored page or
     * requests it; example: with two stored pages, moving from 0 to 1 shows responses[1], and
     * moving from 1 to 2 submits with responses[1]'s token. Prev works only above page 0. Any
     * other click goes to the base class, with OK first saving the selection so buildResultData
     * sees it.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == ResourceIds.SEARCH_BUTTON)
        {
            responses = new ArrayList<>();
            currentIndex = 0;
            submit();
        } else if (v.getId() == ResourceIds.NEXT_BUTTON)
        {
            saveSelection();
            currentIndex++;

            if (responses.size() > currentIndex)
            {
                clearViews();
                showResult();
            } else
            {
                submit();
            }
        } else if (v.getId() == ResourceIds.PREV_BUTTON)
        {
            if (currentIndex > 0)
            {
                saveSelection();
                currentIndex--;
                clearViews();
                showResult();
            }
        } else
        {
            if (v.getId() == ResourceIds.OK_BUTTON)
            {
                saveSelection();
            }

            super.onClick(v);
        }
    }

    /**
     * Builds its own themed dialog without calling the base version, so the base's title handling
     * does not run for this class.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        RelativeLayout fullScreenDialog = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams lparams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenDialog.setLayoutParams(lparams);

        Dialog dialog = new Dialog(getActivity(), StyleRes.DIALOG_THEME);
        dialog.setContentView(fullScreenDialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.BACKGROUND)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return dialog;
    }
}
