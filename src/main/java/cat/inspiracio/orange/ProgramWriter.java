package cat.inspiracio.orange;

import cat.inspiracio.html.DocumentWriter;

import java.io.IOException;
import java.io.Writer;

/** ProgramWriter. */
abstract class ProgramWriter
extends DocumentWriter
{

    /**
     * True at the start of a line, so dent writes the tabs only once per line.
     */
    private boolean newline = true;

    private int indentation = 0;

    private final StringBuilder builder = new StringBuilder();

    /** @param w
        Writer. */
    protected ProgramWriter(final Writer w)
    {
        super(w);
    }

    /** Is a string composed of whitespace characters?
        @param s
        String.
        @return {@code boolean}. */
    protected boolean whitespace(final String s)
    {
        return s.trim().isEmpty();
    }

    /** @param s
        String.
        @return String. */
    protected String escape(final String s)
    {
        // Quote characters are left as they are.
        if (s == null) return "";
        // Only & and < are escaped. That is enough for text content, and attribute values go
        // through quote instead.
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    /** @param value
        Value.
        @return String. */
    protected String quote(String value)
    {
        if (contains(value, '"'))
        {
            value = value.replaceAll("\"", "&quot;");
        }
        return '"' + value + '"';
    }

    /** @param value
        String.
        @param c
        char.
        @return boolean. */
    protected boolean contains(final String value, final char c)
    {
        return 0 <= value.indexOf(c);
    }

    /** @return ProgramWriter
        @throws IOException */
    protected ProgramWriter indent()
    throws IOException
    {
        // Pending text is flushed at the old indentation first, so its write(...) call lands
        // inside the block it belongs to.
        flush();
        ++indentation;
        return this;
    }

    /** @return ProgramWriter
        @throws IOException */
    protected ProgramWriter outdent()
    throws IOException
    {
        flush();
        --indentation;
        return this;
    }

    /** @throws IOException */
    private void dent()
    throws IOException
    {
        if (newline)
        {
            for (int i = 0; i < indentation; ++i)
            {
                super.write('\t');
            }
        }
        newline = false;
    }

    /** @param c
        char.
        @return ProgramWriter
        @throws IOException */
    public ProgramWriter write(final char c)
    throws IOException
    {
        // Every direct write flushes the accumulated text first, so template text and generated
        // code keep their source order.
        flush();
        dent();
        super.write(c);
        return this;
    }

    /** @param s
        String.
        @return ProgramWriter
        @throws IOException */
    public ProgramWriter write(final String s)
    throws IOException
    {
        if (empty(s))
        {
            return this;
        }
        // flush itself calls write, which is reentrant. It works because builder is emptied before
        // that call, so the inner flush returns at once.
        flush();
        dent();
        super.write(s);
        return this;
    }

    /** @return ProgramWriter
        @throws IOException */
    protected ProgramWriter writeln()
    throws IOException
    {
        flush();
        super.writeln();
        newline = true;
        return this;
    }

    /** @param c
        char.
        @return ProgramWriter
        @throws IOException */
    public ProgramWriter writeln(final char c)
    throws IOException
    {
        flush();
        dent();
        super.writeln(c);
        return this;
    }

    /** @param s
        String.
        @return ProgramWriter
        @throws IOException */
    public ProgramWriter writeln(final String s)
    throws IOException
    {
        flush();
        dent();
        super.writeln(s);
        return this;
    }

    /** @param s
        String.
        @return ProgramWriter */
    private ProgramWriter accumulate(final String s)
    {
        // Text gathered here becomes one write(...) statement on the next flush, so adjacent
        // static fragments merge into a single call.
        builder.append(s);
        return this;
    }

    /** Write out accumulated string.
        @return ProgramWriter.
        @throws IOException */
    protected ProgramWriter flush()
    throws IOException
    {
        if (builder.length() == 0)
        {
            return this;
        }
        final String s = builder.toString();
        builder.setLength(0);
        return write("write(").literal(s).writeln(");");
    }

    /** Accumulates a string to be written later.
        @param s
        String.
        @return ProgramWriter
        @throws IOException */
    protected ProgramWriter ww(final String s)
    throws IOException
    {
        if (empty(s))
        {
            return this;
        }
        return accumulate(s);
    }

    /** Writes a string as a Java string literal.
        @param s
        String.
        @return ProgramWriter
        @throws IOException */
    protected ProgramWriter literal(final String s)
    throws IOException
    {
        // Only newline, carriage return, quote and backslash are escaped. Other characters,
        // including other control characters, pass through unchanged.
        write('"');
        char c;
        for (int i = 0; i < s.length(); ++i)
        {
            c = s.charAt(i);
            switch (c)
            {
            case '\n':
                write("\\n");
                break;
            case '\r':
                write("\\r");
                break;
            case '"':
                write("\\\"");
                break;
            case '\\':
                write("\\\\");
                break;
            default:
                write(c);
            }
        }
        return write('"');
    }

    /** @param value
        String.
        @return boolean. */
    protected boolean empty(final String value)
    {
        return value == null || value.isEmpty();
    }

}
