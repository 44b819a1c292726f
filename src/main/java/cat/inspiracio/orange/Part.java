/*
 * Base for the pieces that Part.parse cuts a string into: literal text, and the contents of ${...}
 * expressions, both kept in s. getLiteral and getExpression return the same field, and callers
 * choose between them by isLiteral. equals compares kind and text, so a literal and an expression
 * with the same text are unequal.
 */
package cat.inspiracio.orange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Expression or literal. */
abstract class Part
{

    String s;

    /** @param s
        String. */
    Part(final String s)
    {
        this.s = s;
    }

    abstract boolean isLiteral();

    String getLiteral()
    {
        return s;
    }

    String getExpression()
    {
        return s;
    }

    /** @param o
        Object.
        @return boolean. */
    public boolean equals(final Object o)
    {
        if (null == o)
        {
            return false;
        }
        if (! (o instanceof Part))
        {
            return false;
        }
        final Part p = (Part) o;
        return isLiteral() == p.isLiteral() && s.equals(p.s);
    }

    /** @param s
        String.
        @return List<Part>
        @throws IOException */
    static List<Part> parse(String s)
    throws IOException
    {
        final List<Part> parts = new ArrayList<Part>();
        // Example: "a${x}b" yields Literal a, Expression x, Literal b; a string without ${ yields
        // one literal, and an empty string yields an empty list.
        int start = s.indexOf("${");
        while (0 <= start)
        {
            // A backslash just before ${ escapes it. The backslash is removed, and the search
            // restarts at the old index, one past the shifted ${. So "a\${x}" becomes the single
            // literal "a${x}".
            final boolean escaped = 1 <= start &&
                s.charAt(start - 1) == '\\';
            if (escaped)
            {
                s = s.substring(0, start - 1) + s.substring(start);
                start = s.indexOf("${", start);
                continue;
            }
            // The first } after ${ ends the expression, so an expression cannot itself contain }.
            final int end = s.indexOf("}", start);
            if (-1 == end)
            {
                throw new IOException("Unterminated expression: " + s);
            }
            final String prefix = s.substring(0, start);
            if (! prefix.isEmpty())
            {
                parts.add(new Literal(prefix));
            }
            final String expression = s.substring(start + 2, end);
            parts.add(new Expression(expression));
            // Only the rest after the closing brace is scanned next, and the escape check applies
            // to it afresh.
            s = s.substring(end + 1);
            start = s.indexOf("${");
        }
        if (! s.isEmpty())
        {
            parts.add(new Literal(s));
        }
        return parts;
    }

}
