package items;

/**
 * One form that can be opened (form catalogue); path is its folder ("A\B").
 */
public class ChoiceItem {
    public String formId;
    public String formName;
    public int formType;
    public int scanMode;
    public String path;
}
