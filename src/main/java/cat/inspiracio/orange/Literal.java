/*
 * Holds the plain text between expressions; isLiteral returning true is how Part.equals and
 * Programmer tell it from an expression.
 */
package cat.inspiracio.orange;

/** Literal. */
class Literal
extends Part
{

    /** @param s
        String. */
    Literal(String s)
    {
        super(s);
    }

    boolean isLiteral()
    {
        return true;
    }

    public String toString()
    {
        return "Literal " + s;
    }

}
