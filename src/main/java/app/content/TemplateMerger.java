package app.content;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;

import java.util.Map;

/**
 * Turns a list translation (choice value to translated label) into choices that
 * ChoiceList.mergeWith applies to the stored list.
 */
public class TemplateMerger {
    private final String translatedData;

    public TemplateMerger(String p_translatedData) {
        this.translatedData = p_translatedData;
    }

    public ChoiceList merge() {
        ChoiceList result = new ChoiceList();
        for (Map.Entry<String, String> entry : TranslationMapParser.parse(translatedData).map.entrySet()) {
            Choice choice = new Choice();
            choice.setValue(entry.getKey());
            choice.setLabel(entry.getValue());
            result.add(choice);
        }
        return result;
    }
}
