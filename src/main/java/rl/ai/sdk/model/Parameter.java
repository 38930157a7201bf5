/*
 * A named command argument whose values list is created on the first add and keeps insertion
 * order. The public sentenceIndex and valueInSentence mark the document sentence and the text in
 * it that the argument matched.
 */
package rl.ai.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Parameter {
    private List<String> values;
    private String name;
    public Integer sentenceIndex;
    public String valueInSentence;

    public Parameter(String name) {
        this.name = name;
    }

    /**
     * False both before any addValue and when the list is empty.
     */
    public boolean hasValues() {
        return values != null && !values.isEmpty();
    }

    public String getName() {
        return name;
    }

    public void addValue(String value) {
        if (values == null) {
            values = new ArrayList<>();
        }
        values.add(value);
    }

    public List<String> getValues() {
        // Null until the first addValue.
        return values;
    }

    @Override
    public String toString() {
        return "Parameter{" +
                "name='" + name + '\'' +
                ", sentenceIndex=" + sentenceIndex +
                ", valueInSentence='" + valueInSentence + '\'' +
                ", values=" + values +
                '}';
    }
}
