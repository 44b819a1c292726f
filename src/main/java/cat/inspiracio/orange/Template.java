package cat.inspiracio.orange;

import java.io.IOException;

import javax.servlet.jsp.PageContext;

/** Template: the base class of every generated page, which renders it to the JSP out. */
public abstract class Template
{

    /** Generated code reads it under this name, e.g. data-substitute's
        "new X(pageContext).render()". */
    protected final PageContext pageContext;

    /** @param pc
        PageContext. */
    protected Template(final PageContext pc)
    {
        pageContext = pc;
    }

    /** Writes the page.
        @throws Exception */
    public abstract void render()
    throws Exception;

    /** @param s
        String.
        @throws IOException */
    protected void write(final String s)
    throws IOException
    {
        pageContext.getOut().write(s);
    }

    /** At render time the rule that ProgramWriter.escape applies at build time.
        @param o
        Object.
        @return String. */
    protected String escape(final Object o)
    {
        if (null == o)
        {
            return "";
        }
        // Only & and < are replaced, as text content needs. Quotes are left alone, so attribute
        // values go through unquote instead.
        return o.toString().replace("&", "&amp;").replace("<", "&lt;");
    }

    /** For a value inside an attribute's quotes.
        @param o
        Object.
        @return String. */
    protected String unquote(final Object o)
    {
        if (null == o)
        {
            return "";
        }
        // Only the double quote is replaced, so the value must stand inside double quotes, as
        // attribute writes it.
        return o.toString().replace("\"", "&quot;");
    }

    /** Programmer.attribute's rule at render time: null or "false" writes nothing, "" or "true" a
        bare attribute.
        @param key
        String.
        @param value
        Object.
        @throws IOException */
    protected void attribute(final String key, final Object value)
    throws IOException
    {
        // Null counts as "false", so the attribute is left out.
        final String s = null == value ? "false" : value.toString();
        if ("false".equals(s))
        {
            return;
        }
        // Any other value, "0" included, is written in quotes: 2 gives ' h="2"'.
        if (s.isEmpty() || "true".equals(s))
        {
            write(" " + key);
        }
        else
        {
            write(" " + key + "=\"" + unquote(s) + "\"");
        }
    }

}
