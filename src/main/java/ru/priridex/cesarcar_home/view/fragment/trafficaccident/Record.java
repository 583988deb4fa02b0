/*
 * A list entry with text and one of three colour types; copy gives a new object with the same text
 * and type, which the adapter inserts as a duplicate row.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

public class Record {
    public enum Type {
        RED, GREEN, YELLOW
    }

    private String text;
    private Type type;

    public String getText() {
        return text;
    }

    public Type getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * The copy is a separate object, so the adapter's indexOf can tell it apart from the original,
     * since Record defines no equals.
     */
    public Record copy() {
        Record newRecord = new Record();
        newRecord.setType(this.type);
        newRecord.setText(text);
        return newRecord;
    }
}
