/*
 * Groups the data types that can be injected into a form: plain variables, labelled injects,
 * injects with a list of choices, edited field entries, and injected field data. Each injectable
 * kind reports its kind through getType using the Type enum. The outer class collects lists of
 * each kind along with a result set.
 */
package com.c2s.formlib.data;

import com.c2s.formlib.model.itemsdata.FieldData;

import java.util.List;

public class Data {

    public static enum Type {
        Unknown,
        Variable,
        Inject,
        InjectList,
        FieldData,
    }

    public static class Variable {
        public String id;
        public String value;

        public Type getType() {
            return Type.Variable;
        }
    }

    public static class Inject extends Variable {
        public String label;

        @Override
        public Type getType() {
            return Type.Inject;
        }
    }

    public static class Choice {
        public String value;
        public String label;
    }

    public static class ChoiceList {
        public List<Choice> choices;
    }

    /**
     * The id and value fields declared here hide the ones inherited from Variable. Code that reads
     * them through a Variable reference sees the inherited fields, not these.
     */
    public static class InjectList extends Variable {
        public ChoiceList list;
        public String label;
        public String id;
        public String value;


        @Override
        public Type getType() {
            return Type.InjectList;
        }
    }

    public static class EditedData {
        public String id;
        public String fieldType;
        public String value;
        public String label;
    }

    /**
     * Does not extend Variable, but still reports its kind through its own getType.
     */
    public static class InjectedFieldData {
        public FieldData value;

        public Type getType() {
            return Type.FieldData;
        }
    }

    public ResultSet resultSet;
    public List<Inject> injects;
    public List<InjectList> injectlists;
    public List<Variable> variables;
    public List<InjectedFieldData> fielddatainjects;
}
