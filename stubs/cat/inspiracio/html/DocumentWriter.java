/* A small replacement of DocumentWriter from cat.inspiracio.html, another library of the maker of
 * this plugin, which no registry serves. Only the members that the plugin calls. */
package cat.inspiracio.html;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Walks a DOM and hands each node to the hook that a subclass fills. */
public abstract class DocumentWriter
{

    /** HTML's void elements, which have no closing tag. */
    private static final Set<String> VOID = new HashSet<String>(Arrays.asList("area", "base", "br",
        "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));

    private final Writer writer;

    /** @param w
        Writer. */
    protected DocumentWriter(final Writer w)
    {
        writer = w;
    }

    /** @param c
        char.
        @return DocumentWriter
        @throws IOException */
    protected DocumentWriter write(final char c)
    throws IOException
    {
        writer.write(c);
        return this;
    }

    /** @param s
        String.
        @return DocumentWriter
        @throws IOException */
    protected DocumentWriter write(final String s)
    throws IOException
    {
        writer.write(s);
        return this;
    }

    /** @return DocumentWriter
        @throws IOException */
    protected DocumentWriter writeln()
    throws IOException
    {
        writer.write('\n');
        return this;
    }

    /** Through the overridable methods, so that a subclass sees the line end.
        @param c
        char.
        @return DocumentWriter
        @throws IOException */
    protected DocumentWriter writeln(final char c)
    throws IOException
    {
        write(c);
        return writeln();
    }

    /** @param s
        String.
        @return DocumentWriter
        @throws IOException */
    protected DocumentWriter writeln(final String s)
    throws IOException
    {
        write(s);
        return writeln();
    }

    /** @param n
        Node.
        @return DocumentWriter
        @throws Exception */
    protected DocumentWriter node(final Node n)
    throws Exception
    {
        switch (n.getNodeType())
        {
        case Node.DOCUMENT_NODE:
            return children(n);
        case Node.DOCUMENT_TYPE_NODE:
            return doctype((DocumentType) n);
        case Node.ELEMENT_NODE:
            return element((Element) n);
        case Node.TEXT_NODE:
            return text(n.getNodeValue());
        case Node.CDATA_SECTION_NODE:
            return cdata(n.getNodeValue());
        case Node.COMMENT_NODE:
            return comment(n.getNodeValue());
        default:
            return this;
        }
    }

    private DocumentWriter children(final Node n)
    throws Exception
    {
        for (Node c = n.getFirstChild(); null != c; c = c.getNextSibling())
        {
            node(c);
        }
        return this;
    }

    /** A script goes to script(), any other element to open(), its children and close().
        @param e
        Element.
        @return DocumentWriter
        @throws Exception */
    protected DocumentWriter element(final Element e)
    throws Exception
    {
        if ("script".equals(e.getTagName()))
        {
            script(e);
            return this;
        }
        open(e);
        children(e);
        return close(e);
    }

    /** @param e
        Element.
        @return DocumentWriter
        @throws Exception */
    protected DocumentWriter attributes(final Element e)
    throws Exception
    {
        final NamedNodeMap map = e.getAttributes();
        for (int i = 0; i < map.getLength(); ++i)
        {
            final Node a = map.item(i);
            attribute(a.getNodeName(), a.getNodeValue());
        }
        return this;
    }

    /** @param tag
        String.
        @return False only for HTML's void elements. */
    protected boolean needClosingTag(final String tag)
    {
        return ! VOID.contains(tag);
    }

    protected abstract DocumentWriter doctype(final DocumentType type)
    throws Exception;

    protected abstract DocumentWriter open(final Element e)
    throws Exception;

    protected abstract DocumentWriter attribute(final String key, final String value)
    throws Exception;

    protected abstract DocumentWriter close(final Element e)
    throws Exception;

    protected abstract DocumentWriter text(final String s)
    throws Exception;

    protected abstract DocumentWriter cdata(final String s)
    throws Exception;

    protected abstract DocumentWriter comment(final String s)
    throws Exception;

    protected abstract void script(final Element e)
    throws Exception;

}
