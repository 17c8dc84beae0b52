/*
 * Unchecked exception that pairs an ErrorCode with an id and an optional detail text, and builds
 * its message from them on demand. The constructor that takes an exception turns its stack trace
 * into the detail. The one that takes a string stores it with null replaced by empty, and the
 * two-argument one leaves the detail null. getMessage switches on the code and picks which of id
 * and detail to include.
 */
package app.form2;

import android.text.TextUtils;

import util.ErrorUtils;

/**
 * Stores the cause in its own field, so getInnerException returns it while getCause stays null.
 */
public class FormException extends RuntimeException {
    private String detail;          // stack trace or error detail
    private String id;
    private ErrorCode code;
    private Exception cause;

    public FormException(ErrorCode code, String id) {
        this.code = code;
        this.id = id;
    }

    public FormException(ErrorCode code, String id, Exception e) {
        this(code, id);
        this.cause = e;
        // The detail is the text ErrorUtils.getStackTraceString produces for the wrapped
        // exception.
        this.detail = ErrorUtils.getStackTraceString(e);
    }

    public FormException(ErrorCode code, String id, String detail) {
        this(code, id);
        // Null becomes empty so that messages which append the detail do not show the word null.
        this.detail = (detail != null) ? detail : "";
    }

    public String getDetailMessage() {
        return detail;
    }

    public ErrorCode getErrorCode() {
        return code;
    }

    public Exception getInnerException() {
        return cause;
    }

    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        // Codes with no case here, such as InboxTodoListError and ActionDataDuplicateName, leave
        // the builder empty, so the message is an empty string. A null detail is appended as the
        // text null, e.g. a Script exception built from only a code and id gives "script error :
        // null".
        switch (code) {
            case DuplicateId:
                // Shows the detail, not the id.
                sb.append("duplicate id : [");
                sb.append(detail);
                sb.append("]");
                break;
            case ListNotFound:
                sb.append("This list was not found : [");
                sb.append(id);
                sb.append("]");
                break;
            case Unknown:
                sb.append("unknown error");
                break;
            case FormNotFound:
                sb.append("form not found for id [");
                sb.append(id);
                sb.append("]");
                break;
            case DuplicateForm:
                sb.append("duplicate form for id [");
                sb.append(id);
                sb.append("]");
                break;
            case Script:
                sb.append("script error : ");
                sb.append(detail);
                break;
            case FormParsingError:
                sb.append("form parsing error for id [");
                sb.append(id);
                sb.append("]");
                // No separator comes before the detail, so id x with detail y gives "form parsing
                // error for id [x]y".
                sb.append(detail);
                break;
            case FormError:
                sb.append("form error for id [");
                sb.append(id);
                sb.append("]");
                sb.append(" : ");
                sb.append(detail);
                break;
            case ListError:
                sb.append("list error for id [");
                sb.append(id);
                sb.append("]");
                sb.append(" : ");
                sb.append(detail);
                break;
            case ListParsingError:
                sb.append("list parsing error for id [");
                sb.append(id);
                sb.append("]");
                sb.append(" : ");
                sb.append(detail);
                break;
            case ActionDataNotFound:
                sb.append("This action was not found : [");
                sb.append(id);
                sb.append("]");
                break;
            case ActionDataError:
                sb.append("action error for id [");
                sb.append(id);
                sb.append("]");
                break;
            case TodoListError:
                // TextUtils.isEmpty treats null and the empty string alike, so both the id part
                // and the detail part are optional for this code.
                if (TextUtils.isEmpty(id)) {
                    sb.append("todolist error with no id");
                } else {
                    sb.append("todolist error for id [");
                    sb.append(id);
                    sb.append("]");
                }
                if (!TextUtils.isEmpty(detail)) {
                    sb.append(" : ");
                    sb.append(detail);
                }
                break;
        }
        return sb.toString();
    }
}
