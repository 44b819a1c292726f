/*
 * Holds the text from inside a ${...} marker, so Part.parse results can be told apart from literal
 * text.
 */
package cat.inspiracio.orange;

/** Expression. */
class Expression
extends Part
{

    /** @param s
        String. */
    Expression(String s)
    {
        super(s);
    }

    boolean isLiteral()
    {
        return false;
    }

    public String toString()
    {
        return "Expression " + s;
    }

}
