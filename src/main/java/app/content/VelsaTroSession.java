package app.content;

import com.c2s.formlib.data.TodoListData;

import app.formdata.FormDefinition;
import app.formdata.PrefilledInboxItem;
import app.formdata.TranslatedEntity;

/**
 * Form definition handed to the form screen with its prefilled inbox item, its translation and
 * the to-do list of the inbox item it comes from, each of them optional.
 */
public class VelsaTroSession {
    public FormDefinition formDefinition;
    public PrefilledInboxItem prefilledItem;
    public TranslatedEntity translatedEntity;
    public String fromInboxId;
    public TodoListData todoListData;
}
