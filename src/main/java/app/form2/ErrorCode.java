/*
 * Lists the failure kinds that FormException carries and switches on to build its message.
 */
package app.form2;

public enum ErrorCode {
    Unknown,
    DuplicateId,
    ListNotFound,
    FormNotFound,
    ActionDataNotFound,
    DuplicateForm,
    Script,
    FormParsingError,
    ListParsingError,
    FormError,
    ListError,
    ActionDataError,
    TodoListError,
    InboxTodoListError,
    ActionDataDuplicateName,
}
