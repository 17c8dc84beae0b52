package app.form.value;

public class CharValue extends TypedValue2<Character> {

    /**
     * Only another CharValue can match. Unlike BooleanValue, numbers never equal a character.
     */
    @Override
    public boolean equalTo(final Value other) {

        // NULL is equal to NULL
        if (this == NULL) {
            return other == NULL;
        }
        if (other == NULL) {
            return false;
        }

        // Char values must be of the same type:
        if (other instanceof CharValue) {
            if (((CharValue)other).value == null) {
                return false;
            }
            return this.value.equals(((CharValue)other).value);
        }

        return false;
    }
}
