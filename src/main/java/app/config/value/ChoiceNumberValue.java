/*
 * A NumberValue with an integer default and an optional array of choice titles.
 */
package app.config.value;

public class ChoiceNumberValue extends NumberValue {
    public ChoiceNumberValue(int i) {
        super(i);
    }
    public String[] choiceTitle;
}
